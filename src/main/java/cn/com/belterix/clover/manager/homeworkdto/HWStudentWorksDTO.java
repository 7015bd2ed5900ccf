package cn.com.belterix.clover.manager.homeworkdto;

import com.media.FoxAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * One student's work on a homework: who and which class, how many files were handed in (empty
 * when nothing was), when (dateline, in seconds as the server sends it), the text and files, and
 * the correction (scores, comment, voice comments).
 */
public class HWStudentWorksDTO {

	private String uid;
	private String name;
	private String className;
	private String count;
	/** seconds */
	private long dateline;
	private boolean correct;
	private String content;
	private ArrayList<HomeWorkAttachDTO> answers;
	private String homeworkScore;
	private String studentScore;
	private String myScore;
	private String comment;
	private List<FoxAudio> audioComment;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/** The hand-in time in milliseconds. */
	public long getDateline() {
		return dateline * 1000L;
	}

	/** Sets the hand-in time, given in milliseconds. */
	public void setDateline(long millis) {
		this.dateline = millis / 1000L;
	}

	/** The hand-in time in seconds, as the server sends it. */
	public long getOrgiDateline() {
		return dateline;
	}

	public boolean isCorrect() {
		return correct;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<HomeWorkAttachDTO> getAnswers() {
		return answers;
	}

	/** The same as {@link #getAnswers()}. */
	public ArrayList<HomeWorkAttachDTO> getAnswer() {
		return answers;
	}

	public void setAnswers(ArrayList<HomeWorkAttachDTO> answers) {
		this.answers = answers;
	}

	public void setHomeworkScore(String homeworkScore) {
		this.homeworkScore = homeworkScore;
	}

	public String getStudentScore() {
		return studentScore;
	}

	public void setStudentScore(String studentScore) {
		this.studentScore = studentScore;
	}

	/** The signed-in student's (or child's) own score. */
	public String getMyScore() {
		return myScore;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<FoxAudio> getAudioComment() {
		return audioComment;
	}
}
