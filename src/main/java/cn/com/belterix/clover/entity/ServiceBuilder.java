package cn.com.belterix.clover.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;

/**
 * Builds the chat names: accounts are "uid@domain", the domain taken from the host's own XMPP
 * account; all group messages are kept under one friend id. Also turns an incoming message
 * packet into an XmppMsg. A message body is the JSON of an XmppBean (plus "sys", "sysType",
 * "extras" and the sender's "name"); a group message adds "[$#groupId[#$#]groupName#$]true".
 * A system message (sys > 0 with a sysType) has no friend id: it is kept apart by its sysType.
 */
public class ServiceBuilder {

	/** User part of the friend id under which group messages are kept. */
	private static final String GROUP_FRIEND = "group";
	private static final String GROUP_START = "[$#";
	private static final String GROUP_SEPARATOR = "[#$#]";
	private static final String GROUP_END = "#$]true";
	/** A forum's field id; other groups (interaction groups) carry theirs as "id:fieldId". */
	private static final long FORUM_FIELD_ID = 3L;

	/** The host's XMPP account. */
	public String getAccountName() {
		return NativeUtils.getInstance(AppContext.getInstance()).getXmppAccountId();
	}

	/** The XMPP account of a user id, e.g. "12" gives "12@domain"; null for null. */
	public String buildFriendAccount(String uid) {
		if (uid == null) {
			return null;
		}
		String account = getAccountName();
		int at = account == null ? -1 : account.indexOf('@');
		return at < 0 ? uid : uid + account.substring(at);
	}

	/** The user id of an account, e.g. "12@domain/res" gives "12"; null for null. */
	public String trimFriendId(String friendId) {
		if (friendId == null) {
			return null;
		}
		int end = friendId.length();
		int at = friendId.indexOf('@');
		int slash = friendId.indexOf('/');
		if (at >= 0) {
			end = at;
		}
		if (slash >= 0 && slash < end) {
			end = slash;
		}
		return friendId.substring(0, end);
	}

	/** The friend id of every group message. */
	public String getGroupFriendId() {
		return buildFriendAccount(GROUP_FRIEND);
	}

	/** The group id of a forum: its id for a forum (field 3, or none), else "id:fieldId". */
	public String getGroupId(ForumDTO forum) {
		long fieldId = forum.getFieldId();
		if (fieldId == 0 || fieldId == FORUM_FIELD_ID) {
			return String.valueOf(forum.getId());
		}
		return forum.getId() + ":" + fieldId;
	}

	/**
	 * A received message packet as an XmppMsg of the host, received at timeStamp (server time,
	 * "yyyy-MM-dd HH:mm:ss[.SSS]"). A body that is not JSON is kept as plain text.
	 */
	public XmppMsg parseMessage(Message packet, String uuid, String timeStamp) {
		String body = packet.getBody();
		XmppMsg msg = new XmppMsg();
		msg.setUuid(uuid);
		msg.setUserid(getAccountName());
		msg.setTranstime(parseTime(timeStamp));
		msg.setType(0);
		String json = body;
		int start = body.indexOf(GROUP_START);
		int separator = body.indexOf(GROUP_SEPARATOR);
		int end = body.lastIndexOf(GROUP_END);
		if (start >= 0 && separator > start && end > separator) {
			msg.setGroupId(body.substring(start + GROUP_START.length(), separator));
			msg.setGroupName(body.substring(separator + GROUP_SEPARATOR.length(), end));
			msg.setFriendid(getGroupFriendId());
			json = body.substring(0, start);
		} else {
			msg.setFriendid(buildFriendAccount(trimFriendId(packet.getFrom())));
		}
		try {
			JSONObject obj = new JSONObject(json);
			XmppBean bean = new Gson().fromJson(json, XmppBean.class);
			msg.setXmppBean(bean);
			msg.setMessage(bean.getMsg());
			msg.setMessageType(bean.getT());
			if (bean.getT() == 2 || bean.getT() == 3) {
				msg.setLength(bean.getSize());
			}
			msg.setSys(obj.optInt("sys", 0));
			msg.setSysType(obj.optString("sysType", null));
			msg.setExtras(obj.optString("extras", null));
			msg.setUserName(obj.optString("name", null));
			if (msg.getSys() > 0 && msg.getSysType() != null && msg.getGroupId() == null) {
				// A system message belongs to no friend: its kind (sysType) is its conversation.
				msg.setFriendid(null);
			}
		} catch (JSONException e) {
			msg.setMessage(json);
		}
		return msg;
	}

	private Date parseTime(String time) {
		if (time != null) {
			String[] patterns = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" };
			for (String pattern : patterns) {
				try {
					return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
				} catch (ParseException e) {
					// next pattern
				}
			}
		}
		return new Date();
	}
}
