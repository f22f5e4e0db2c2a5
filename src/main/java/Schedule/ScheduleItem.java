/*
 * Holds one scheduled task's settings and run state, reads them from a config XML node and writes
 * them back field by field. A task read from config takes its uuid from the element's node name.
 * Both saveToConfig and removeFromConfig find the config entry through "Task" and that uuid, so
 * setUUID changes which entry later saves and removals touch. The password goes through
 * TripleDES.decryptText on load and encryptText on save, so the field holds the decrypted text.
 * Schedule days and actions are bit masks built from the public constants below.
 */
package Schedule;

import app.App;
import app.Config;

import java.util.UUID;

import org.w3c.dom.Node;

import util.TripleDES;

public class ScheduleItem {
	
	/**
	 * One of the STATUS_ values; an item built with the no-argument constructor starts at 0, which
	 * getStatusText shows as an empty string.
	 */
	private int status_;
	private String statusMessage_ = "";
	private String name_;
	private int frequency_;
	private int frequencyInterval_;
	/**
	 * Bit mask of the day constants; for example MONDAY | FRIDAY gives 2 + 32 = 34.
	 */
	private int days_;
	/**
	 * Semicolon-separated list, grown by addPath or replaced whole by setPaths.
	 */
	private String paths_ = "";
	/**
	 * Bit mask of the ACTION_ constants; 3 means both owner and duplicates.
	 */
	private int actions_;

	/**
	 * TaskTable passes these values to java.util.Date, so they are milliseconds since the epoch;
	 * loading falls back to 0 for each.
	 */
	private long dateCompleted_;
	private long dateScheduled_;
	private long dateEnd_;
	private String uuid_;
	private String scanFilePath_;
	private String scanFile_;
	private boolean fEmail_ = false;
	private boolean fServiceCredentials_ = true;
	private String emailAddress_;
	private String domain_;
	private String user_;
	private String pwd_;

	public static int STATUS_SCHEDULED = 1;
	public static int STATUS_COMPLETED = 2;
	public static int STATUS_STARTED = 3;
	public static int STATUS_FAILED = 4;
	public static int STATUS_INVALID = 5;

	public static int ACTION_OWNER = 1;
	public static int ACTION_DUPLICATES = 2;

	public static int FREQUENCY_ONCE = 0;
	public static int FREQUENCY_DAILY = 1;
	public static int FREQUENCY_WEEKLY = 2;
	public static int FREQUENCY_MONTHLY = 3;
	/**
	 * Indexed by the FREQUENCY_ values, so only frequencies 0 to 3 have a name; TaskTable indexes
	 * it directly, and any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] frequencyName = {"Once", "Daily", "Weekly", "Monthly"};

	/**
	 * Powers of two, so several days fit in one int without overlapping.
	 */
	public static int SUNDAY = 1;
	public static int MONDAY = 2;
	public static int TUESDAY = 4;
	public static int WEDNESDAY = 8;
	public static int THURSDAY = 16;
	public static int FRIDAY = 32;
	public static int SATURDAY = 64;
	
	public boolean fSaved = false;
	
	public ScheduleItem () {
		
		// The prefix and random UUID give each new item its own key for the Task entries written
		// by saveToConfig; frequencyInterval_ stays 0 here, while loading from config falls back
		// to 1.
		uuid_ = "UID-" + UUID.randomUUID().toString();
	}

	/**
	 * Each int, long, boolean and defaulted text read passes its fallback as the first argument:
	 * interval 1, service credentials true, email false, other numbers and dates 0, domain, user
	 * and password "".
	 */
	public ScheduleItem (Node item) {
		
		Config cfg = App.get().getConfig();
		// The element name itself is taken as the uuid, so the node passed in must be the task's
		// own element and not one of its children.
		uuid_ = item.getNodeName();
		name_ = cfg.getNodeTextContent(item, "Name");
		paths_ = cfg.getNodeTextContent(item, "Paths");
		status_ = cfg.getNodeIntContent(0, item, "Status");
		statusMessage_ = cfg.getNodeTextContent(item, "StatusMessage");
		frequency_ = cfg.getNodeIntContent(0, item, "Frequency");
		frequencyInterval_ = cfg.getNodeIntContent(1, item, "FrequencyInterval");
		days_ = cfg.getNodeIntContent(0, item, "Days");
		actions_ = cfg.getNodeIntContent(0, item, "Actions");
		dateCompleted_ = cfg.getNodeLongContent(0L, item, "DateCompleted");
		dateScheduled_ = cfg.getNodeLongContent(0L, item, "DateScheduled");
		dateEnd_ = cfg.getNodeLongContent(0L, item, "DateEnd");
		scanFilePath_ = cfg.getNodeTextContent(item, "ScanFilePath");
		scanFile_ = cfg.getNodeTextContent(item, "ScanFile");
		fEmail_ = cfg.getNodeBooleanContent(false, item, "Email");
		emailAddress_ = cfg.getNodeTextContent(item, "EmailAddress");
		fServiceCredentials_ = cfg.getNodeBooleanContent(true, item, "UseServiceCredentials");
		domain_ = cfg.getNodeTextContent("", item, "Domain");
		user_ = cfg.getNodeTextContent("", item, "User");
		TripleDES tdes = new TripleDES();
		// Decrypted here and encrypted again in saveToConfig, so what this class writes to Pwd is
		// always the encrypted form of the text held in pwd_.
		pwd_ = tdes.decryptText(cfg.getNodeTextContent("", item, "Pwd"));
		
	}
	
	public void removeFromConfig() {
		Config cfg = App.get().getConfig();
		// Looks the task up under the root by "Task" and the current uuid; if nothing matches, no
		// node is removed.
		Node item  = cfg.getNodeByName(cfg.getRootNode(), "Task", uuid_);
		if(item != null) {
			// Detaching from the parent drops the node and all its children from the in-memory
			// document; this method writes nothing to disk.
			item.getParentNode().removeChild(item);
		}
	}
	
	public void saveToConfig() {

		// Each field goes to its own child under the task's uuid, using the same child names the
		// Node constructor reads, so a saved item can be loaded back.
		Config cfg = App.get().getConfig();
		cfg.setNodeTextContent(name_,"Task", uuid_, "Name");
		cfg.setNodeTextContent(paths_,"Task", uuid_, "Paths");
		cfg.setNodeIntContent(status_,"Task", uuid_, "Status");
		cfg.setNodeTextContent(statusMessage_,"Task", uuid_, "StatusMessage");
		cfg.setNodeIntContent(frequency_,"Task", uuid_, "Frequency");
		cfg.setNodeIntContent(frequencyInterval_,"Task", uuid_, "FrequencyInterval");
		cfg.setNodeIntContent(days_,"Task", uuid_, "Days");
		cfg.setNodeIntContent(actions_,"Task", uuid_, "Actions");
		cfg.setNodeLongContent(dateCompleted_,"Task", uuid_, "DateCompleted");
		cfg.setNodeLongContent(dateScheduled_,"Task", uuid_, "DateScheduled");
		cfg.setNodeLongContent(dateEnd_,"Task", uuid_, "DateEnd");
		cfg.setNodeTextContent(scanFilePath_,"Task", uuid_, "ScanFilePath");
		cfg.setNodeTextContent(scanFile_,"Task", uuid_, "ScanFile");
		cfg.setNodeBooleanContent(fEmail_,"Task", uuid_, "Email");
		cfg.setNodeTextContent(emailAddress_,"Task", uuid_, "EmailAddress");
		cfg.setNodeBooleanContent(fServiceCredentials_,"Task", uuid_, "UseServiceCredentials");
		cfg.setNodeTextContent(domain_,"Task", uuid_, "Domain");
		cfg.setNodeTextContent(user_,"Task", uuid_, "User");
		TripleDES tdes = new TripleDES();
		cfg.setNodeTextContent(tdes.encryptText(pwd_),"Task", uuid_, "Pwd");
	}
	
	public void addPath(String path) {
		
		// Adds a separator only when the list is non-empty and does not already end with one: ""
		// plus "a" gives "a", "a" plus "b" gives "a;b", and "a;" plus "b" gives "a;b".
		paths_ += (paths_.length() == 0 ? "" : (paths_.endsWith(";") ? "" : ";")) + path;
	}
	
	public void setStatus(int status) {
		
		status_ = status;
	}
	
	public void setStatusMessage(String status) {
		
		statusMessage_ = status;
	}
	
	public void setName(String name) {
		
		name_ = name;
	}
	
	public void setFrequency(int freq) {
		
		frequency_ = freq;
	}
	
	public void setFrequencyInterval(int freq) {
		
		frequencyInterval_ = freq;
	}
	
	public void setPaths(String paths) {
		
		paths_ = paths;
	}
	
	public void setScanFile(String file) {
		
		scanFile_ = file;
	}
	
	public void setScanFilePath(String file) {
		
		scanFilePath_ = file;
	}
	
	public void setActions(int actions) {
		
		actions_ = actions;
	}
	
	public void setDateCompleted(long date) {
		
		dateCompleted_ = date;
	}

	public void setDateEnd(long date) {
		
		dateEnd_ = date;
	}
	
	public void setDateScheduled(long date) {
		
		dateScheduled_ = date;
	}
	
	public void setDays(int days) {
		
		days_ = days;
	}
	
	public void setUUID(String uuid) {
		
		// Later saveToConfig and removeFromConfig calls then use the new uuid, and the entry under
		// the old uuid is left as it was.
		uuid_ = uuid;
	}

	public void setEmail(boolean fEmail) {
		
		fEmail_ = fEmail;
	}
	
	public void setEmailAddress(String email) {
		
		emailAddress_ = email;
	}

	public void setServiceCredentials(boolean fService) {
		
		fServiceCredentials_ = fService;
	}
	
	public void setDomain(String domain) {
		
		domain_ = domain;
	}
	
	public void setUser(String user) {
		
		user_ = user;
	}

	public void setPwd(String pwd) {
		
		pwd_ = pwd;
	}
	
	public int getStatus() {
		
		return status_;
	}
	
	public String getStatusText() {
		
		// Any status outside the five constants, such as the 0 of a new item, falls through to an
		// empty string.
		if(status_ == STATUS_COMPLETED) {
			return "Completed";
		}
		if(status_ == STATUS_SCHEDULED) {
			return "Scheduled";
		}
		if(status_ == STATUS_FAILED) {
			return "Failed";
		}
		if(status_ == STATUS_INVALID) {
			return "Invalid";
		}
		if(status_ == STATUS_STARTED) {
			return "Started";
		}
		return "";
	}
	
	public String getStatusMessage() {
		
		return statusMessage_;
	}
	
	public String getName() {
		
		return name_;
	}
	
	public int getFrequency() {
		
		return frequency_;
	}
	
	public int getFrequencyInterval() {
		
		return frequencyInterval_;
	}
	
	public String getPaths() {
		
		return paths_;
	}
	
	public String getScanFile() {
		
		return scanFile_;
	}
	
	public String getScanFilePath() {
		
		return scanFilePath_;
	}
	
	public int getActions() {
		
		return actions_;
	}
	
	public long getDateCompleted() {
		
		return dateCompleted_;
	}

	public long getDateEnd() {
		
		return dateEnd_;
	}

	public long getDateScheduled() {
		
		return dateScheduled_;
	}
	
	public int getDays() {
		
		return days_;
	}
	
	public String getUUID() {
		
		return uuid_;
	}
	
	public boolean getEmail() {
	
		return fEmail_;
	}
	
	public String getEmailAddress() {
		
		return emailAddress_;
	}

	public boolean getServiceCredentials() {
		
		return fServiceCredentials_;
	}
	
	public String getDomain() {
		
		return domain_;
	}
	
	public String getUser() {
		
		return user_;
	}

	public String getPwd() {
		
		return pwd_;
	}
	
}
