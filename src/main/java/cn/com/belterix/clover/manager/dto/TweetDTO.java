/*
 * Holds one notice's fields as the server's reply gives them and turns them into the TweetItem the
 * screens use. Only success, msg, noticeId and uid can be read directly. Every other field reaches
 * callers only through toTweetItem, which passes each value to the matching TweetItem setter. A
 * new field therefore needs both a declaration here and a line in toTweetItem.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.tweet.entity.Attachment;

import com.media.FoxAudio;
import com.media.FoxBitmap;

import java.util.Date;
import java.util.List;

/**
 * The server's reply with one notice's details. createDate is in milliseconds.
 */
public class TweetDTO {

	private boolean success;
	private String msg;
	private String id;
	private String noticeId;
	private String uid;
	private String owenerName;
	private long createDate;
	private String title;
	private String words;
	private String type;
	private int readCount;
	private int notReadCount;
	private int readStatus;
	private boolean hasSent;
	private int receipt;
	private int receiptStatus;
	private List<FoxBitmap> pictures;
	private FoxAudio voice;
	private List<Attachment> attachments;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getUid() {
		return uid;
	}

	/** The notice as the screens show it. */
	public TweetItem toTweetItem() {
		TweetItem item = new TweetItem();
		item.setId(id);
		item.setNoticeId(noticeId);
		item.setUid(uid);
		item.setOwenerName(owenerName);
		// createDate counts milliseconds since the epoch, so it goes straight into Date. A reply
		// without it leaves 0, which becomes the start of the epoch.
		item.setCreateDate(new Date(createDate));
		item.setTitle(title);
		item.setWords(words);
		item.setType(type);
		item.setReadCount(readCount);
		item.setNotReadCount(notReadCount);
		item.setReadStatus(readStatus);
		item.setHasSent(hasSent);
		item.setReceipt(receipt);
		item.setReceiptStatus(receiptStatus);
		item.setPictures(pictures);
		item.setVoice(voice);
		item.setAttachments(attachments);
		return item;
	}
}
