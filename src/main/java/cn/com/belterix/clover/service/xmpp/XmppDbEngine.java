package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The writes of the chat service on the chat database (t_message, see {@link XmppMsg}): stores
 * received messages, send acknowledgements and receipts, and removes the traces of groups and
 * friends that are gone. Everything is scoped to the host's account; failures are logged.
 */
public class XmppDbEngine {

	protected final Context context;
	protected final ServiceBuilder builder = new ServiceBuilder();

	protected XmppDbEngine(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	protected DbUtils db() {
		return DbManager.getChatDbUtils(context);
	}

	/** The host's account, owner of the stored messages. */
	protected String account() {
		return builder.getAccountName();
	}

	/** Marks the messages with these uuids as acknowledged by their receiver. */
	public void updateReceiptStatus(String[] uuids) {
		List<String> ids = new ArrayList<String>();
		for (String id : uuids) {
			if (!TextUtils.isEmpty(id.trim())) {
				ids.add(id.trim());
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		try {
			db().createTableIfNotExist(XmppMsg.class);
			List<Object> args = new ArrayList<Object>();
			args.add(Constants.ReceiptStatus.HAS_RECEIPT);
			args.add(account());
			StringBuilder in = new StringBuilder();
			for (String id : ids) {
				in.append(in.length() == 0 ? "?" : ",?");
				args.add(id);
			}
			db().execSQL("UPDATE t_message SET receipt = ? WHERE userid = ? AND uuid IN (" + in + ")", args.toArray());
		} catch (DbException e) {
			LogUtils.e("updateReceiptStatus: " + e.getMessage());
		}
	}

	/**
	 * An accepted friend application (APPLY_SUCCESS) takes the place of the host's stored
	 * application to that user (NEW_APPLY with the same extras uid). False when there is none.
	 */
	public boolean transApplyMsg(XmppMsg msg) {
		String uid = uidOf(msg.getExtras());
		if (uid == null) {
			return false;
		}
		try {
			List<XmppMsg> applies = db().findAll(Selector.from(XmppMsg.class)
					.where("userid", "=", owner(msg))
					.and("sysType", "=", SysType.NEW_APPLY.getSysTypeValue()));
			for (XmppMsg apply : applies) {
				if (uid.equals(uidOf(apply.getExtras()))) {
					msg.setId(apply.getId());
					msg.setUserid(apply.getUserid());
					db().update(msg);
					return true;
				}
			}
		} catch (DbException e) {
			LogUtils.e("transApplyMsg: " + e.getMessage());
		}
		return false;
	}

	/** Stores msg; a message with a uuid already stored for the account replaces that row. */
	public void insertInnerMessage(XmppMsg msg) {
		try {
			XmppMsg old = TextUtils.isEmpty(msg.getUuid()) ? null : db().findFirst(Selector.from(XmppMsg.class)
					.where("userid", "=", owner(msg)).and("uuid", "=", msg.getUuid()));
			if (msg.getUserid() == null) {
				msg.setUserid(account());
			}
			if (old != null) {
				msg.setId(old.getId());
				db().update(msg);
			} else {
				msg.setId(0);
				db().save(msg);
			}
		} catch (DbException e) {
			LogUtils.e("insertInnerMessage: " + e.getMessage());
		}
	}

	/**
	 * Keeps msg as the one row that stands for its sysType (letters, app messages) in the chat
	 * list. True when it is new: another or no row stood there; it is then stored as not read.
	 */
	public boolean updateXmppMsg(XmppMsg msg) {
		if (msg == null) {
			return false;
		}
		try {
			String owner = owner(msg);
			List<XmppMsg> olds = db().findAll(Selector.from(XmppMsg.class)
					.where("userid", "=", owner).and("sysType", "=", msg.getSysType()));
			for (XmppMsg old : olds) {
				if (old.getUuid() != null && old.getUuid().equals(msg.getUuid())) {
					return false;
				}
			}
			db().delete(XmppMsg.class, WhereBuilder.b("userid", "=", owner).and("sysType", "=", msg.getSysType()));
			msg.setUserid(owner);
			msg.setIsread(1);
			msg.setId(0);
			db().save(msg);
			return true;
		} catch (DbException e) {
			LogUtils.e("updateXmppMsg: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Sets the status of the host's sent message uuid, and its time to the server's timeStamp
	 * ("yyyy-MM-dd HH:mm:ss[.SSS]", kept when unreadable). True when a row changed.
	 */
	public boolean updateSendMessageStatus(String uuid, String timeStamp, int status) {
		if (TextUtils.isEmpty(uuid)) {
			return false;
		}
		Date time = parseTime(timeStamp);
		try {
			db().createTableIfNotExist(XmppMsg.class);
			SQLiteStatement st = db().getDatabase().compileStatement(time == null
					? "UPDATE t_message SET status = ? WHERE userid = ? AND uuid = ? AND type = 1"
					: "UPDATE t_message SET status = ?, transtime = ? WHERE userid = ? AND uuid = ? AND type = 1");
			try {
				int i = 1;
				st.bindLong(i++, status);
				if (time != null) {
					st.bindLong(i++, time.getTime());
				}
				bindText(st, i++, account());
				st.bindString(i, uuid);
				return st.executeUpdateDelete() > 0;
			} finally {
				st.close();
			}
		} catch (Exception e) {
			LogUtils.e("updateSendMessageStatus: " + e.getMessage());
			return false;
		}
	}

	/** Deletes the conversation of msg: its group's messages, or those with its friend. */
	public void deleteOneConversation(XmppMsg msg) {
		try {
			if (!TextUtils.isEmpty(msg.getGroupId())) {
				db().delete(XmppMsg.class, WhereBuilder.b("userid", "=", owner(msg)).and("groupId", "=", msg.getGroupId()));
			} else if (msg.getFriendid() != null) {
				db().delete(XmppMsg.class, friendWhere(owner(msg), msg.getFriendid()));
			}
		} catch (DbException e) {
			LogUtils.e("deleteOneConversation: " + e.getMessage());
		}
	}

	/** Deletes what is kept of a group the host left: all its messages, hence its name too. */
	public void deleteGroupById(String groupId) {
		if (TextUtils.isEmpty(groupId)) {
			return;
		}
		try {
			db().delete(XmppMsg.class, WhereBuilder.b("userid", "=", account()).and("groupId", "=", groupId));
		} catch (DbException e) {
			LogUtils.e("deleteGroupById: " + e.getMessage());
		}
	}

	/** Renames a group in the host's stored messages. */
	public void groupNamesChange(String groupId, String groupName) {
		try {
			db().execSQL("UPDATE t_message SET groupName = ? WHERE userid = ? AND groupId = ?",
					groupName, account(), groupId);
		} catch (DbException e) {
			LogUtils.e("groupNamesChange: " + e.getMessage());
		}
	}

	/** Deletes the host's chat with a removed friend (friendAccount "uid@domain"). */
	public void deleteFriendMessage(String friendAccount) {
		if (friendAccount == null) {
			return;
		}
		try {
			db().delete(XmppMsg.class, friendWhere(account(), friendAccount));
		} catch (DbException e) {
			LogUtils.e("deleteFriendMessage: " + e.getMessage());
		}
	}

	/** Messages with a friend outside any group. */
	protected WhereBuilder friendWhere(String owner, String friendAccount) {
		return WhereBuilder.b("userid", "=", owner).and("friendid", "=", friendAccount)
				.and(WhereBuilder.b("groupId", "=", null).or("groupId", "=", ""));
	}

	protected String owner(XmppMsg msg) {
		return msg.getUserid() != null ? msg.getUserid() : account();
	}

	private static void bindText(SQLiteStatement st, int index, String value) {
		if (value == null) {
			st.bindNull(index);
		} else {
			st.bindString(index, value);
		}
	}

	private static String uidOf(String extras) {
		if (TextUtils.isEmpty(extras)) {
			return null;
		}
		try {
			String uid = new JSONObject(extras).optString("uid", null);
			return TextUtils.isEmpty(uid) ? null : uid;
		} catch (Exception e) {
			return null;
		}
	}

	private static Date parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}
}
