package cn.com.belterix.clover.manager.dto;

import java.util.List;

/**
 * The server's list of the students who took an exam.
 */
public class ExamStds {

	private boolean success;
	private List<ExamStd> list;

	public boolean isSuccess() {
		return success;
	}

	public List<ExamStd> getList() {
		return list;
	}
}
