package cn.com.belterix.clover.service.xmpp;

import java.io.Serializable;
import java.util.Date;

import cn.com.belterix.clover.entity.XmppBean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * One stored chat message of the chat database (table t_message), owned by the account it was
 * saved under (userid, "uid@domain"). friendid is the other side's account (none for a system
 * message, kept apart by its sysType); every group message has the group friend id and carries
 * groupId/groupName. type: 1 sent by the host, 0 received.
 * messageType (XmppBean t): 0 text, 1 picture, 2 voice, 3 file; for 1-3 the body's msg is the
 * attachment's URL (source), and name is the sent file name (else its last path segment).
 * isread: 1 not read yet, 0 read.
 * status of a sent message: 0 sending, -1 failed (interrupted), -2 acknowledged, 3 local notice.
 * shieldStatus: 0 normal, 2 blocked group, 3 fetched from the server history.
 * receipt: 1 once the receiver's receipt came back.
 */
@Table(name = "t_message")
public class XmppMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String uuid;
	private String userid;
	private String friendid;
	private String groupId;
	private String groupName;
	private String userName;
	private String message;
	private int messageType;
	private int type;
	private int sys;
	private String sysType;
	private String extras;
	private int length;
	private int isread;
	private int status;
	private int shieldStatus;
	private int receipt;
	private Date transtime;
	private String source;
	private String thumb;
	private String name;
	private String localPath;
	/** The parsed body; not a column. */
	private XmppBean xmppBean;
	/** Download progress and playing state, shown by the chat list only. */
	private transient int progress;
	private transient boolean playAudio;

	public XmppMsg() {
	}

	/**
	 * A text message of the chat list, e.g. a notice the host's own action left in a group:
	 * (uuid, host account, group id, group name, friend id, text, time, type, isread, status,
	 * shieldStatus).
	 */
	public XmppMsg(String uuid, String userid, String groupId, String groupName, String friendid,
			String message, Date transtime, int type, int isread, int status, int shieldStatus) {
		this.uuid = uuid;
		this.userid = userid;
		this.groupId = groupId;
		this.groupName = groupName;
		this.friendid = friendid;
		this.message = message;
		this.transtime = transtime;
		this.type = type;
		this.isread = isread;
		this.status = status;
		this.shieldStatus = shieldStatus;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSys() {
		return sys;
	}

	public void setSys(int sys) {
		this.sys = sys;
	}

	public String getSysType() {
		return sysType;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getShieldStatus() {
		return shieldStatus;
	}

	public void setShieldStatus(int shieldStatus) {
		this.shieldStatus = shieldStatus;
	}

	public Date getTranstime() {
		return transtime;
	}

	public void setTranstime(Date transtime) {
		this.transtime = transtime;
	}

	/** The attachment's URL (picture, voice, file). */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** The picture's thumbnail URL; the picture itself when no thumbnail is known. */
	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/** The attachment's file name, under which it is saved when downloaded. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * Keeps the parsed body; for an attachment (t 1-3) its msg is the URL, which gives source,
	 * thumb (pictures) and name unless they are set already; the body's fileName wins over the
	 * URL's last segment.
	 */
	public void setXmppBean(XmppBean xmppBean) {
		this.xmppBean = xmppBean;
		if (xmppBean == null || xmppBean.getT() < 1 || xmppBean.getT() > 3 || xmppBean.getMsg() == null) {
			return;
		}
		String url = xmppBean.getMsg();
		if (source == null) {
			source = url;
		}
		if (thumb == null && xmppBean.getT() == 1) {
			thumb = url;
		}
		if (name == null) {
			name = xmppBean.getFileName();
		}
		if (name == null) {
			String path = url;
			int cut = path.indexOf('?');
			if (cut >= 0) {
				path = path.substring(0, cut);
			}
			name = path.substring(path.lastIndexOf('/') + 1);
			try {
				name = java.net.URLDecoder.decode(name, "UTF-8");
			} catch (Exception e) {
				// the encoded name stays
			}
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isPlayAudio() {
		return playAudio;
	}

	public void setPlayAudio(boolean playAudio) {
		this.playAudio = playAudio;
	}
}
