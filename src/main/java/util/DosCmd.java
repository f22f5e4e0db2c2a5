package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DosCmd {
	private String stdout = "";
	private String stderr = "";

	/**
	 * Returns the exit code, or -1 if launching or reading failed, in which case both outputs hold
	 * the exception message.
	 */
	public int runCommand(String cmd) {
		int ret = -1;

		stdout = "";
		stderr = "";

		/* drain the output streams before waiting, so a full pipe buffer
		 * can't block the process */
		try {
			final Process p = Runtime.getRuntime().exec(
					new StringBuilder("cmd /c ").append(cmd).toString());

			// stderr is read on its own thread while stdout is read here, so a process that fills
			// either pipe first can't stall.
			final StringBuilder err = new StringBuilder();
			final IOException[] errFailure = new IOException[1];
			Thread errReader = new Thread() {
				public void run() {
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
						String line = reader.readLine();
						while (line != null) {
							err.append(line + "\n");
							line = reader.readLine();
						}
						reader.close();
					} catch (IOException e) {
						errFailure[0] = e;
					}
				}
			};
			errReader.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				stdout += (line + "\n");
				line = reader.readLine();
			}
			reader.close();

			errReader.join();
			if (errFailure[0] != null)
				throw errFailure[0];
			stderr = err.toString();
			ret = p.waitFor();

		} catch (Exception e) {
			stdout = e.getMessage();
			stderr = e.getMessage();
		}

		return ret;
	}

	public String getStdout() {
		return stdout;
	}

	public String getStderr() {
		return stderr;
	}
}
