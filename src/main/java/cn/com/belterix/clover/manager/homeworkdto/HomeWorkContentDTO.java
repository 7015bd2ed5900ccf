package cn.com.belterix.clover.manager.homeworkdto;

import java.util.ArrayList;

/**
 * A homework's content as the server sends it: text and files, the deadline (end; "-1" when it
 * has passed) and whether work may still be handed in after it (canEndUp), whether the user has
 * answered (1) or not (0), how many handed in, the full score and the reference answer. A message
 * is set when the homework was deleted.
 */
public class HomeWorkContentDTO {

	private String message;
	private String content;
	private ArrayList<HomeWorkAttachDTO> resList;
	private String end;
	private boolean canEndUp;
	private int isAnswered;
	private int submitCount;
	private String score;
	private String referenceAnswer;
	private ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;

	public String getMessage() {
		return message;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<HomeWorkAttachDTO> getResList() {
		return resList;
	}

	public String getEnd() {
		return end;
	}

	public boolean isCanEndUp() {
		return canEndUp;
	}

	public int getIsAnswered() {
		return isAnswered;
	}

	public int getSubmitCount() {
		return submitCount;
	}

	public String getScore() {
		return score;
	}

	public String getReferenceAnswer() {
		return referenceAnswer;
	}

	public ArrayList<HomeWorkAttachDTO> getReferenceAnswerAttachs() {
		return referenceAnswerAttachs;
	}
}
