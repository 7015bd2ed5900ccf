package cn.com.belterix.clover.album.model;

/**
 * Reply of the growth record of one year: counts per kind of activity.
 */
public class GrowthRecordModel {

	private boolean success;
	private String msg;
	private int exam;
	private int homework;
	private int micro;
	private int activity;
	private int essay;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getExam() {
		return exam;
	}

	public int getHomework() {
		return homework;
	}

	public int getMicro() {
		return micro;
	}

	public int getActivity() {
		return activity;
	}

	public int getEssay() {
		return essay;
	}
}
