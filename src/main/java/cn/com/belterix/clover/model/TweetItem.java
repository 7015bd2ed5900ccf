package cn.com.belterix.clover.model;

import cn.com.belterix.clover.media.MediaSource;
import cn.com.belterix.tweet.entity.Attachment;

import com.media.FoxAudio;
import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A notice (or a homework being published) as lists and the detail screen show it: text,
 * pictures, voice and attachments, who sent it and when, how many have read it and the
 * reader's read and receipt state. Two items are equal when their ids are.
 */
public class TweetItem implements Serializable, MediaSource {

	private static final long serialVersionUID = 1L;

	private String id;
	private String noticeId;
	private String uid;
	private String owenerName;
	private Date createDate;
	private String title;
	private String words;
	/** "school" for a school notice, otherwise a class notice */
	private String type;
	private int readCount;
	private int notReadCount;
	/** 1 unread, 2 read */
	private int readStatus;
	private boolean hasSent;
	/** 1 when the sender asks for a receipt */
	private int receipt;
	/** 1 not yet confirmed, 2 confirmed */
	private int receiptStatus;
	private List<FoxBitmap> pictures;
	private FoxAudio voice;
	private int voicePlayCount;
	private List<Attachment> attachments;
	/** playing state of the voice on this device; not sent */
	private transient MediaState voiceState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOwenerName() {
		return owenerName;
	}

	public void setOwenerName(String owenerName) {
		this.owenerName = owenerName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public boolean isHasSent() {
		return hasSent;
	}

	public void setHasSent(boolean hasSent) {
		this.hasSent = hasSent;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getReceiptStatus() {
		return receiptStatus;
	}

	public void setReceiptStatus(int receiptStatus) {
		this.receiptStatus = receiptStatus;
	}

	public List<FoxBitmap> getPictures() {
		return pictures;
	}

	public void setPictures(List<FoxBitmap> pictures) {
		this.pictures = pictures;
	}

	public FoxAudio getVoice() {
		return voice;
	}

	public void setVoice(FoxAudio voice) {
		this.voice = voice;
	}

	public int getVoicePlayCount() {
		return voicePlayCount;
	}

	public void setVoicePlayCount(int voicePlayCount) {
		this.voicePlayCount = voicePlayCount;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/** READY until the voice is being loaded or played. */
	public MediaState getVoiceState() {
		return voiceState == null ? MediaState.READY : voiceState;
	}

	public void setVoiceState(MediaState voiceState) {
		this.voiceState = voiceState;
	}

	/** The voice, for the media player. */
	@Override
	public FoxAudio getAudioSource() {
		return voice;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TweetItem))
			return false;
		String other = ((TweetItem) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
