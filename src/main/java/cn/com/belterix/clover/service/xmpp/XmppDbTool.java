package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat database as the screens read it (one instance): recent conversations, a
 * conversation's history and search, its files, unread counts; plus the writes of
 * {@link XmppDbEngine}. Queries cover the host's account only.
 */
public class XmppDbTool extends XmppDbEngine {

	/** Messages per page of a conversation's history. */
	public static final int PAGE_SIZE = 20;

	private static XmppDbTool instance;

	private XmppDbTool(Context context) {
		super(context);
	}

	public static synchronized XmppDbTool getInstance(Context context) {
		if (instance == null) {
			instance = new XmppDbTool(context);
		}
		return instance;
	}

	/**
	 * The newest message of each conversation of account, newest first. A conversation is a group
	 * (groupId), else a friend (friendid), else a kind of system message (sysType).
	 */
	public List<XmppMsg> selectRecentConversations(String account) {
		Map<String, XmppMsg> latest = new LinkedHashMap<String, XmppMsg>();
		try {
			List<XmppMsg> all = db().findAll(Selector.from(XmppMsg.class)
					.where("userid", "=", account).orderBy("transtime", true).orderBy("id", true));
			for (XmppMsg msg : all) {
				String key = !TextUtils.isEmpty(msg.getGroupId()) ? "g:" + msg.getGroupId()
						: msg.getFriendid() != null ? "f:" + msg.getFriendid() : "s:" + msg.getSysType();
				if (!latest.containsKey(key)) {
					latest.put(key, msg);
				}
			}
		} catch (DbException e) {
			LogUtils.e("selectRecentConversations: " + e.getMessage());
		}
		return new ArrayList<XmppMsg>(latest.values());
	}

	/** The recent conversations of account that one can send to: those with a contact or a group. */
	public List<XmppMsg> selectChatConversations(String account) {
		List<XmppMsg> chats = new ArrayList<XmppMsg>();
		for (XmppMsg msg : selectRecentConversations(account)) {
			if (!TextUtils.isEmpty(msg.getGroupId()) || msg.getFriendid() != null) {
				chats.add(msg);
			}
		}
		return chats;
	}

	/**
	 * Sets the unread counters from the account's stored messages not yet read (received,
	 * not blocked); true when there are any.
	 */
	public boolean selectNotReadMessageCount(String account) {
		try {
			List<XmppMsg> unread = db().findAll(Selector.from(XmppMsg.class)
					.where("userid", "=", account).and("isread", "=", 1).and("type", "=", 0)
					.and("shieldStatus", "!=", 2));
			XmppMsgController.resetAll();
			for (XmppMsg msg : unread) {
				XmppMsgController.count(msg.getSysType(), msg.getSys(), 1);
			}
			return !unread.isEmpty();
		} catch (DbException e) {
			LogUtils.e("selectNotReadMessageCount: " + e.getMessage());
			return false;
		}
	}

	/** All stored messages of a conversation: the group groupId, else the friend friendAccount. */
	public List<XmppMsg> selectConversion(String friendAccount, String groupId) throws DbException {
		return db().findAll(Selector.from(XmppMsg.class).where(conversation(groupId, friendAccount))
				.orderBy("transtime").orderBy("id"));
	}

	/**
	 * A page of a conversation (group groupId, else friend friendAccount), oldest first. With a
	 * search text: every message whose text contains it. Otherwise op "<" gives the PAGE_SIZE
	 * messages just before time (the newest page when time is null), ">" those just after it.
	 */
	public List<XmppMsg> selectMsgRecord(String groupId, String friendAccount, String search, String op, Date time)
			throws DbException {
		WhereBuilder where = conversation(groupId, friendAccount);
		if (!TextUtils.isEmpty(search)) {
			where.and("message", "LIKE", "%" + search + "%").and("messageType", "=", 0);
			return db().findAll(Selector.from(XmppMsg.class).where(where).orderBy("transtime").orderBy("id"));
		}
		boolean before = "<".equals(op);
		if (!before && !">".equals(op)) {
			throw new IllegalArgumentException("op must be < or >: " + op);
		}
		if (time != null) {
			where.and("transtime", op, time);
		}
		List<XmppMsg> page = db().findAll(Selector.from(XmppMsg.class).where(where)
				.orderBy("transtime", before).orderBy("id", before).limit(PAGE_SIZE));
		if (before) {
			Collections.reverse(page);
		}
		return page;
	}

	/** Saves where the attachment of the message uuid of account was downloaded to. */
	public void updateLocalPath(String account, String uuid, String localPath) {
		try {
			db().execSQL("UPDATE t_message SET localPath = ? WHERE userid = ? AND uuid = ?", localPath, account, uuid);
		} catch (DbException e) {
			LogUtils.e("updateLocalPath: " + e.getMessage());
		}
	}

	/**
	 * Leaves a notice of a change of the group's members (text, of that type) in the group's
	 * conversation, at dateline (seconds; now when 0).
	 */
	public void groupOperateMembers(String groupId, String groupName, String text, SysType type, long dateline) {
		XmppMsg msg = new XmppMsg(StringUtils.getUUID(), account(), groupId, groupName,
				builder.getGroupFriendId(), text, dateline > 0 ? new Date(dateline * 1000L) : new Date(), 1, 0, 3, 0);
		msg.setSys(1);
		msg.setSysType(type.getSysTypeValue());
		insertInnerMessage(msg);
	}

	/** The pictures and files of a conversation (group groupId, else friend uid), newest first. */
	public List<XmppMsg> selectChatFiles(String groupId, String friendUid) throws DbException {
		WhereBuilder where = conversation(groupId, builder.buildFriendAccount(friendUid));
		where.and("messageType", "IN", new int[] { 1, 3 });
		return db().findAll(Selector.from(XmppMsg.class).where(where).orderBy("transtime", true).orderBy("id", true));
	}

	/** Marks every message of a conversation (group groupId, else friend friendAccount) read (isread 0). */
	public void updateConversationRead(String groupId, String friendAccount) {
		try {
			db().createTableIfNotExist(XmppMsg.class);
			if (!TextUtils.isEmpty(groupId)) {
				db().execSQL("UPDATE t_message SET isread = ? WHERE userid = ? AND groupId = ?", 0, account(), groupId);
			} else if (friendAccount != null) {
				db().execSQL("UPDATE t_message SET isread = ? WHERE userid = ? AND friendid = ? AND (groupId IS NULL OR groupId = '')",
						0, account(), friendAccount);
			}
		} catch (DbException e) {
			LogUtils.e("updateConversationRead: " + e.getMessage());
		}
	}

	/** The host's messages still being sent before time failed: the app stopped under them. */
	public void setInterruptStatus(Date time) {
		try {
			db().createTableIfNotExist(XmppMsg.class);
			db().execSQL("UPDATE t_message SET status = ? WHERE userid = ? AND type = 1 AND status = 0 AND transtime < ?",
					-1, account(), time.getTime());
		} catch (DbException e) {
			LogUtils.e("setInterruptStatus: " + e.getMessage());
		}
	}

	private WhereBuilder conversation(String groupId, String friendAccount) {
		if (!TextUtils.isEmpty(groupId)) {
			return WhereBuilder.b("userid", "=", account()).and("groupId", "=", groupId);
		}
		return friendWhere(account(), friendAccount);
	}
}
