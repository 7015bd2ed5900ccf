package cn.com.belterix.clover.manager.dto;

/**
 * A student who took an exam: user id and name.
 */
public class ExamStd {

	private long uid;
	private String name;

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
