package cn.com.belterix.clover.manager.homeworkdto;

import java.util.List;

/**
 * A page of the students' works on a homework, and the homework's full score.
 */
public class HWStudentWorksList {

	private List<HWStudentWorksDTO> list;
	private String homeworkScore;

	public List<HWStudentWorksDTO> getList() {
		return list;
	}

	public String getHomeworkScore() {
		return homeworkScore;
	}
}
