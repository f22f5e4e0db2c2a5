/*
 * Thread body that halts the JVM immediately with status 10 when run.
 */
package util;

/* shutdown thread */
public class ShutdownInterceptor extends Thread {
	public void run() {
		Runtime.getRuntime().halt(10);
	}
}
