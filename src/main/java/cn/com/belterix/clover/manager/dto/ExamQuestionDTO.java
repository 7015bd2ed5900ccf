package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of an exam paper, as the exam question pages show it: its kind (questionType, one
 * of the TYPE_ constants; type is the label shown), title, options, the right answer, the
 * student's answer and result, class statistics, analysis and an optional audio attachment.
 * options is a list of maps (keys "text" and "resource") for choice and matching questions, or
 * plain text for judge and essay questions.
 */
public class ExamQuestionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_JUDGE = "judge";
	public static final String TYPE_BLANK = "blank";
	public static final String TYPE_ESSAY = "essay";
	public static final String TYPE_MATCHING = "matching";

	private String id;
	private String questionType;
	private String type;
	private String questionTitle;
	private Object options;
	private String answer;
	private String stdAnswer;
	private Integer success;
	private Integer correctPercent;
	private Integer faultCount;
	private String analysis;
	private String fileType;
	private String resourceModuleId;
	private String resourceName;
	private String suffix;
	private String transPath;
	private ArrayList<HomeWorkAttachDTO> stdAnswerAttach;

	public String getId() {
		return id;
	}

	public String getQuestionType() {
		return questionType;
	}

	public String getType() {
		return type;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public Object getOptions() {
		return options;
	}

	public String getAnswer() {
		return answer;
	}

	public String getStdAnswer() {
		return stdAnswer;
	}

	public Integer getSuccess() {
		return success;
	}

	public Integer getCorrectPercent() {
		return correctPercent;
	}

	public Integer getFaultCount() {
		return faultCount;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getFileType() {
		return fileType;
	}

	public String getResourceModuleId() {
		return resourceModuleId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getTransPath() {
		return transPath;
	}

	public ArrayList<HomeWorkAttachDTO> getStdAnswerAttach() {
		return stdAnswerAttach;
	}
}
