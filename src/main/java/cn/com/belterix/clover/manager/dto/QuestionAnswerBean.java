package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A student's answer to one exam question, and whether it is right (1), wrong (0) or waits for
 * the teacher (2).
 */
public class QuestionAnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String questionId;
	private String answer;
	private Integer success;

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setSuccess(Integer success) {
		this.success = success;
	}
}
