/*
 * Measures heap in use as total minus free memory after repeated garbage collection, and shows the
 * result in the main frame's status text.
 */
package util;

import app.App;

import appGUI.Frame;

import java.text.NumberFormat;

public class Memory {
	/* singleton pattern */
	private static Memory memory_ = null;

	public final static Memory get() {
		if (memory_ == null)
			memory_ = new Memory();
		return memory_;
	}

	/**
	 * Runs up to n collection rounds and stops early once a round frees nothing; e.g. usage that
	 * drops in round one and then stays flat stops after round two.
	 */
	public long getUsed(int n) {
		long usedMem1 = usedMemory(), usedMem2 = Long.MAX_VALUE;
		for (int i = 0; ((usedMem1 < usedMem2) && (i < n)); i++) {
			s_runtime.runFinalization();
			s_runtime.gc();
			Thread.currentThread();
			Thread.yield();

			usedMem2 = usedMem1;
			usedMem1 = usedMemory();
		}

		/* update the display, memory may have been freed */
		App.get();
		Frame.get().displayMemory(new StringBuilder(" Memory: ").append(App.FormatSize(usedMemory())).toString());
		return usedMemory();
	}

	public void showUsed() {
		NumberFormat nf_ = NumberFormat.getInstance();
		System.out.println(new StringBuilder("Used memory = ").append(nf_.format(getUsed(500)))
				.toString());
	}

	private static long usedMemory() {
		return s_runtime.totalMemory() - s_runtime.freeMemory();
	}

	private static final Runtime s_runtime = Runtime.getRuntime();
}
