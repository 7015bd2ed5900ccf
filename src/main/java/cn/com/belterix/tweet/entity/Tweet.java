package cn.com.belterix.tweet.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A class note written on this device, waiting to be uploaded: its text, pictures and voice (as
 * JSON), mood (emotionId, -1 for none), the people it mentions (relative), the author's role
 * (relation) and, for a teacher, who may see it (visual).
 */
public class Tweet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private Date createDate;
	private String owenerName;
	private int emotionId;
	private String relation;
	private String relative;
	/** the text is longer than a list shows */
	private boolean more;
	private String words;
	private int visual;
	private String picturesJson;
	private String voiceJson;

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setOwenerName(String owenerName) {
		this.owenerName = owenerName;
	}

	public int getEmotionId() {
		return emotionId;
	}

	public void setEmotionId(int emotionId) {
		this.emotionId = emotionId;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setRelative(String relative) {
		this.relative = relative;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public void setVisual(int visual) {
		this.visual = visual;
	}

	public String getPicturesJson() {
		return picturesJson;
	}

	public void setPicturesJson(String picturesJson) {
		this.picturesJson = picturesJson;
	}

	public String getVoiceJson() {
		return voiceJson;
	}

	public void setVoiceJson(String voiceJson) {
		this.voiceJson = voiceJson;
	}
}
