package cn.com.belterix.clover.entity;

/**
 * Support (activeness) of one class: the share of its members who supported it this week.
 */
public class ActivenessClassItem {

	private boolean success;
	private String msg;
	private long classId;
	private String className;
	private String percent;
	private String precent;

	public boolean getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public long getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getPercent() {
		return percent;
	}

	public String getPrecent() {
		return precent;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public void setPrecent(String precent) {
		this.precent = precent;
	}
}
