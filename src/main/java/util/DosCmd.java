package util;

import java.io.BufferedReader;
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
			Process p = Runtime.getRuntime().exec(
					new StringBuilder("cmd /c ").append(cmd).toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				stdout += (line + "\n");
				line = reader.readLine();
			}
			reader.close();

			// stderr is read only after stdout hits end of stream, so a process filling the stderr
			// pipe first can still stall.
			reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			line = reader.readLine();
			while (line != null) {
				stderr += (line + "\n");
				line = reader.readLine();
			}
			reader.close();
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
