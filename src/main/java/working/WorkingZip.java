package working;

/**
 * The animation shown while files are zipped; one for the program.
 */
@SuppressWarnings("serial")
public class WorkingZip extends Working {
	private static WorkingZip workingZip_;

	/**
	 * Synchronized so two threads asking at once share one instance, made on first use.
	 */
	public static synchronized WorkingZip get() {
		if (workingZip_ == null)
			workingZip_ = new WorkingZip();
		return workingZip_;
	}

	private WorkingZip() {
		super(null, "Zipping");
	}
}
