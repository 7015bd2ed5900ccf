package cn.com.belterix.clover.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.NewfriendsView;
import cn.com.belterix.clover.view.RelatedMeActivity;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main's conversations tab: the newest message of each conversation in the chat database
 * (XmppDbTool.selectRecentConversations), newest first, with its count of unread messages. A row
 * opens the chat with the friend or group, or, for a system message, the screen it names; opening
 * marks the conversation read and recounts the badges. The list reloads when a message arrives or
 * is sent; a long press offers to delete the conversation.
 */
public class RecentMessageFragment extends BaseFragment
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final int KIND_CHAT = 0;
	private static final int KIND_GROUP = 1;
	private static final int KIND_APPLY = 2;
	private static final int KIND_RELATED = 3;
	private static final int KIND_LETTER = 4;
	private static final int KIND_FEED = 5;
	private static final int KIND_NOTICE = 6;
	private static final int KIND_SCORE = 7;
	private static final int KIND_CLASS = 8;
	private static final int KIND_APP = 9;

	/** User id of the system administrator's account. */
	private static final String ADMIN_UID = "10";

	private final AppContext appContext = AppContext.getInstance();
	private final ServiceBuilder builder = new ServiceBuilder();
	private final List<XmppMsg> conversations = new ArrayList<XmppMsg>();
	private final Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private HttpUtils httpUtils;
	private View root;
	private ListView mList;
	private TextView tvEmpty;
	private RecentAdapter mAdapter;
	private BaseTask<Void, Recent> loadTask;
	private FoxConfirmDialog deleteDialog;

	/** New, sent and refreshed messages reload the list. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRecentMsg();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		filter.addAction("cn.com.belterix.clover.xm.send.success");
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		filter.addAction("cn.com.belterix.Message.CONVERSATION_REFRESHED");
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root != null) {
			if (root.getParent() != null) {
				((ViewGroup) root.getParent()).removeView(root);
			}
			return root;
		}
		root = inflater.inflate(R.layout.fragment_recent_message, container, false);
		mList = (ListView) root.findViewById(R.id.recent_msg_list);
		tvEmpty = (TextView) root.findViewById(R.id.recent_msg_empty);
		mAdapter = new RecentAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadRecentMsg();
	}

	@Override
	public void onDestroy() {
		hideWindowIfNecessary();
		mHandler.removeCallbacksAndMessages(null);
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (RuntimeException e) {
			LogUtils.e("RecentMessageFragment: unregisterReceiver " + e.getMessage());
		}
		super.onDestroy();
	}

	/** Reads the conversations and their unread counts again (in the background). */
	public void loadRecentMsg() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadRecentMsg();
				}
			});
			return;
		}
		if (mAdapter == null || getActivity() == null) {
			return;
		}
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new BaseTask<Void, Recent>() {
			@Override
			protected Recent doInBackground(Void... params) {
				String account = NativeUtils.getInstance(appContext).getXmppAccountId();
				Recent recent = new Recent();
				recent.list = XmppDbTool.getInstance(appContext).selectRecentConversations(account);
				recent.counts = countUnread(account);
				return recent;
			}
		};
		loadTask.setTaskListener(new BaseTask.TaskListener<Recent>() {
			@Override
			public void onSucess(Recent result) {
				conversations.clear();
				conversations.addAll(result.list);
				unreadCounts.clear();
				unreadCounts.putAll(result.counts);
				mAdapter.notifyDataSetChanged();
				tvEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
			}
		});
		loadTask.execute();
	}

	/** Closes the delete dialog when it is open. */
	public void hideWindowIfNecessary() {
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
		deleteDialog = null;
	}

	/** Scrolls to the next conversation below the top one that has unread messages, else to the top. */
	public void doubleClick(View v) {
		if (mList == null || mAdapter == null) {
			return;
		}
		for (int i = mList.getFirstVisiblePosition() + 1; i < mAdapter.getCount(); i++) {
			if (unreadOf(mAdapter.getItem(i)) > 0) {
				mList.setSelection(i);
				return;
			}
		}
		mList.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		XmppMsg msg = mAdapter.getItem(position);
		if (unreadOf(msg) > 0) {
			unreadCounts.remove(keyOf(msg));
			mAdapter.notifyDataSetChanged();
		}
		markRead(msg);
		open(msg);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final XmppMsg msg = mAdapter.getItem(position);
		hideWindowIfNecessary();
		deleteDialog = new FoxConfirmDialog(getActivity(), getString(R.string.recent_msg_delete_title),
				getString(R.string.recent_msg_delete_content, titleOf(msg)));
		deleteDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteConversation(msg);
			}
		}).setOnNegativeButtonClickListener(null)
				.setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		deleteDialog.show();
		return true;
	}

	// ---------------------------------------------------------------- opening

	private void open(XmppMsg msg) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		switch (kindOf(msg)) {
		case KIND_GROUP:
			Intent group = new Intent(activity, FleafChatView.class);
			group.putExtra("key_forum_dto", forumOf(msg));
			startActivity(group);
			break;
		case KIND_APPLY:
			XmppMsgController friends = XmppMsgController.Factory.create(2);
			friends.resert(SysType.NEW_APPLY);
			friends.refresh();
			startActivity(new Intent(activity, NewfriendsView.class));
			break;
		case KIND_RELATED:
			XmppMsgController.Factory.create(3).resert(SysType.NEW_RELATIVE);
			startActivity(new Intent(activity, RelatedMeActivity.class));
			break;
		case KIND_LETTER:
			LetterListFragment letters = new LetterListFragment();
			letters.setNeedUpdateStatus(true);
			UIhelper.addFragmentToStack(activity, letters);
			break;
		case KIND_FEED:
			if (activity instanceof Main) {
				((Main) activity).switchTweetPage(true);
			}
			break;
		case KIND_NOTICE:
			if (activity instanceof Main) {
				((Main) activity).switchNoticePage(true);
			}
			break;
		case KIND_SCORE:
			String examId = extra(msg, "examId", "id");
			if (!TextUtils.isEmpty(examId)) {
				XmppMsgController.Factory.create(1).resert(SysType.SCORE_PUBLISH);
				UIhelper.addFragmentToStack(activity,
						ScoreResultFragment.newInstance(appContext.getHost().getClassId(), examId, null));
			} else {
				clickTab(R.id.widget_footer_classroom);
			}
			break;
		case KIND_CLASS:
			clickTab(R.id.widget_footer_classroom);
			break;
		case KIND_APP:
			clickTab(R.id.widget_footer_applications);
			break;
		default:
			if (msg.getFriendid() != null) {
				Intent chat = new Intent(activity, FleafChatView.class);
				chat.putExtra("key_contact_id", builder.trimFriendId(msg.getFriendid()));
				chat.putExtra("key_contact_name", titleOf(msg));
				startActivity(chat);
			}
			break;
		}
	}

	/** Shows a tab of Main, as a tap on its footer button does. */
	private void clickTab(int tabId) {
		View tab = getActivity() == null ? null : getActivity().findViewById(tabId);
		if (tab != null) {
			tab.performClick();
		}
	}

	/** The group's forum from AppContext, else one made from the message ("id" or "id:fieldId"). */
	private ForumDTO forumOf(XmppMsg msg) {
		String groupId = msg.getGroupId();
		List<ForumDTO> forums = appContext.getForumList();
		if (forums != null) {
			for (ForumDTO forum : forums) {
				if (groupId.equals(builder.getGroupId(forum))) {
					return forum;
				}
			}
		}
		ForumDTO forum = new ForumDTO();
		if (groupId.contains(":")) {
			String[] arry = groupId.split(":");
			forum.setId(Long.parseLong(arry[0]));
			forum.setFieldId(Long.parseLong(arry[1]));
		} else {
			forum.setFieldId(3L);
			forum.setId(Long.parseLong(groupId));
		}
		forum.setName(msg.getGroupName());
		return forum;
	}

	private static String extra(XmppMsg msg, String... names) {
		if (TextUtils.isEmpty(msg.getExtras())) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(msg.getExtras());
			for (String name : names) {
				String value = obj.optString(name, null);
				if (!TextUtils.isEmpty(value)) {
					return value;
				}
			}
		} catch (Exception e) {
			// not JSON: no extras
		}
		return null;
	}

	// ---------------------------------------------------------------- database

	/** The conversation of a message, as selectRecentConversations groups them. */
	private static String keyOf(XmppMsg msg) {
		return !TextUtils.isEmpty(msg.getGroupId()) ? "g:" + msg.getGroupId()
				: msg.getFriendid() != null ? "f:" + msg.getFriendid() : "s:" + msg.getSysType();
	}

	private int unreadOf(XmppMsg msg) {
		Integer n = unreadCounts.get(keyOf(msg));
		return n == null ? 0 : n;
	}

	/** Unread (received, not blocked) messages of account per conversation. */
	private Map<String, Integer> countUnread(String account) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		try {
			List<XmppMsg> unread = DbManager.getChatDbUtils(appContext).findAll(Selector.from(XmppMsg.class)
					.where("userid", "=", account).and("isread", "=", 1).and("type", "=", 0)
					.and("shieldStatus", "!=", 2));
			for (XmppMsg msg : unread) {
				String key = keyOf(msg);
				Integer n = counts.get(key);
				counts.put(key, n == null ? 1 : n + 1);
			}
		} catch (DbException e) {
			LogUtils.e("countUnread: " + e.getMessage());
		}
		return counts;
	}

	/** The messages of msg's conversation. */
	private WhereBuilder conversationOf(String account, XmppMsg msg) {
		WhereBuilder where = WhereBuilder.b("userid", "=", account);
		if (!TextUtils.isEmpty(msg.getGroupId())) {
			return where.and("groupId", "=", msg.getGroupId());
		}
		where.and(WhereBuilder.b("groupId", "=", null).or("groupId", "=", ""));
		if (msg.getFriendid() != null) {
			return where.and("friendid", "=", msg.getFriendid());
		}
		return where.and("friendid", "=", null).and("sysType", "=", msg.getSysType());
	}

	/** Marks the conversation read, recounts the badges and reloads the list. */
	private void markRead(final XmppMsg msg) {
		runAndReload(new Runnable() {
			@Override
			public void run() {
				String account = NativeUtils.getInstance(appContext).getXmppAccountId();
				DbUtils db = DbManager.getChatDbUtils(appContext);
				try {
					List<XmppMsg> unread = db.findAll(Selector.from(XmppMsg.class)
							.where(conversationOf(account, msg)).and("isread", "=", 1));
					for (XmppMsg m : unread) {
						m.setIsread(0);
					}
					if (!CollectionUtils.isEmpty(unread)) {
						db.updateAll(unread, "isread");
					}
				} catch (DbException e) {
					LogUtils.e("markRead: " + e.getMessage());
				}
			}
		});
	}

	private void deleteConversation(final XmppMsg msg) {
		runAndReload(new Runnable() {
			@Override
			public void run() {
				String account = NativeUtils.getInstance(appContext).getXmppAccountId();
				try {
					DbManager.getChatDbUtils(appContext).delete(XmppMsg.class, conversationOf(account, msg));
				} catch (DbException e) {
					LogUtils.e("deleteConversation: " + e.getMessage());
				}
			}
		});
	}

	/** Runs change in the background, then recounts the unread badges and reloads the list. */
	private void runAndReload(final Runnable change) {
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				change.run();
				XmppDbTool.getInstance(appContext)
						.selectNotReadMessageCount(NativeUtils.getInstance(appContext).getXmppAccountId());
				XmppMsgController.Factory.create(0).refresh();
				XmppMsgController.Factory.create(2).refresh();
				XmppMsgController.Factory.create(3).refresh();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadRecentMsg();
					}
				});
			}
		});
	}

	// ---------------------------------------------------------------- rows

	private static int kindOf(XmppMsg msg) {
		if (!TextUtils.isEmpty(msg.getGroupId())) {
			return KIND_GROUP;
		}
		String sysType = msg.getSysType();
		if (msg.getSys() <= 0 || sysType == null) {
			return KIND_CHAT;
		}
		if (SysType.NEW_APPLY.getSysTypeValue().equals(sysType) || SysType.APPLY_SUCCESS.getSysTypeValue().equals(sysType)
				|| SysType.APPLY_FAIL.getSysTypeValue().equals(sysType)) {
			return KIND_APPLY;
		} else if (CollectionUtils.isContain(Constants.relatedMe, sysType)) {
			return KIND_RELATED;
		} else if (CollectionUtils.isContain(Constants.letter, sysType)) {
			return KIND_LETTER;
		} else if (CollectionUtils.isContain(Constants.feed, sysType)) {
			return KIND_FEED;
		} else if (SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)
				|| SysType.NOTICE_RECEIPT.getSysTypeValue().equals(sysType)) {
			return KIND_NOTICE;
		} else if (SysType.SCORE_PUBLISH.getSysTypeValue().equals(sysType)) {
			return KIND_SCORE;
		} else if (CollectionUtils.isContain(Constants.homework, sysType) || CollectionUtils.isContain(Constants.exam, sysType)
				|| SysType.NEW_MICRO.getSysTypeValue().equals(sysType)
				|| SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)
				|| SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)) {
			return KIND_CLASS;
		} else if (SysType.APP_MSG.getSysTypeValue().equals(sysType)) {
			return KIND_APP;
		}
		return KIND_CHAT;
	}

	private String titleOf(XmppMsg msg) {
		String sysType = msg.getSysType();
		switch (kindOf(msg)) {
		case KIND_GROUP:
			return msg.getGroupName() == null ? "" : msg.getGroupName();
		case KIND_APPLY:
			return getString(R.string.gf_new_friends_title);
		case KIND_RELATED:
			return getString(R.string.related_me_title);
		case KIND_LETTER:
			return getString(R.string.gf_letters_title);
		case KIND_FEED:
			return getString(R.string.tweet_title);
		case KIND_NOTICE:
			return getString(R.string.from_notification);
		case KIND_SCORE:
			return getString(R.string.school_Report);
		case KIND_CLASS:
			if (CollectionUtils.isContain(Constants.exam, sysType)) {
				return getString(R.string.recent_msg_exam);
			} else if (SysType.NEW_MICRO.getSysTypeValue().equals(sysType)) {
				return getString(R.string.recent_msg_micro);
			} else if (SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)) {
				return getString(R.string.recent_msg_class_album);
			} else if (SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)) {
				return getString(R.string.recent_msg_class_file);
			}
			return getString(R.string.hw_homework_title);
		case KIND_APP:
			return getString(R.string.recent_msg_app);
		default:
			String uid = builder.trimFriendId(msg.getFriendid());
			if (ADMIN_UID.equals(uid)) {
				return getString(R.string.recent_msg_system);
			}
			ContactItem contact = uid == null ? null : appContext.getContactItem(uid);
			if (contact != null && !TextUtils.isEmpty(contact.getName())) {
				return contact.getName();
			}
			return !TextUtils.isEmpty(msg.getUserName()) ? msg.getUserName() : uid == null ? "" : uid;
		}
	}

	private String contentOf(XmppMsg msg) {
		String text;
		switch (msg.getMessageType()) {
		case 1:
			text = getString(R.string.recent_msg_picture);
			break;
		case 2:
			text = getString(R.string.recent_msg_voice);
			break;
		case 3:
			text = getString(R.string.recent_msg_file);
			break;
		default:
			text = msg.getMessage() == null ? "" : msg.getMessage();
			break;
		}
		// in a group, a received message shows who sent it
		if (!TextUtils.isEmpty(msg.getGroupId()) && msg.getSys() <= 0 && msg.getType() == 0
				&& !TextUtils.isEmpty(msg.getUserName())) {
			text = msg.getUserName() + ": " + text;
		}
		return text;
	}

	/** Today's messages show their time, older ones their date. */
	private static String timeOf(XmppMsg msg) {
		if (msg.getTranstime() == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(msg.getTranstime());
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		return DateUtils.formatDate(msg.getTranstime(), today ? "HH:mm" : "MM-dd");
	}

	private void showIcon(ImageView icon, XmppMsg msg) {
		switch (kindOf(msg)) {
		case KIND_GROUP:
			String groupId = msg.getGroupId();
			if (groupId.contains(":") && !"3".equals(groupId.substring(groupId.indexOf(':') + 1))) {
				icon.setImageResource(R.drawable.interaction_group);
			} else {
				String id = groupId.contains(":") ? groupId.substring(0, groupId.indexOf(':')) : groupId;
				appContext.getBitmapManager().displayForumAvatarImage(
						Constants.buildGroupAvatarUrl(httpUtils.getHost(), id), icon);
			}
			break;
		case KIND_APPLY:
			icon.setImageResource(R.drawable.ic_contact_friend);
			break;
		case KIND_RELATED:
		case KIND_LETTER:
			icon.setImageResource(R.drawable.ic_message);
			break;
		case KIND_FEED:
			icon.setImageResource(R.drawable.ic_rss);
			break;
		case KIND_NOTICE:
			icon.setImageResource(R.drawable.ic_popup_class_notice);
			break;
		case KIND_SCORE:
			icon.setImageResource(R.drawable.ic_school_report);
			break;
		case KIND_CLASS:
			icon.setImageResource(SysType.NEW_MICRO.getSysTypeValue().equals(msg.getSysType())
					? R.drawable.ic_weik : R.drawable.ic_homework);
			break;
		case KIND_APP:
			icon.setImageResource(R.drawable.ic_addapp);
			break;
		default:
			appContext.getBitmapManager().displayAvatarImage(
					Constants.buildAvatarUrl(httpUtils.getHost(), builder.trimFriendId(msg.getFriendid())), icon);
			break;
		}
	}

	private class RecentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public XmppMsg getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_recent_message, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.recent_item_avatar);
				holder.count = (TextView) convertView.findViewById(R.id.recent_item_count);
				holder.name = (TextView) convertView.findViewById(R.id.recent_item_name);
				holder.time = (TextView) convertView.findViewById(R.id.recent_item_time);
				holder.content = (TextView) convertView.findViewById(R.id.recent_item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XmppMsg msg = getItem(position);
			showIcon(holder.avatar, msg);
			holder.name.setText(titleOf(msg));
			holder.time.setText(timeOf(msg));
			holder.content.setText(contentOf(msg));
			int unread = unreadOf(msg);
			holder.count.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView count;
		TextView name;
		TextView time;
		TextView content;
	}

	/** What a load reads: the conversations and the unread count per conversation. */
	private static class Recent {
		List<XmppMsg> list;
		Map<String, Integer> counts;
	}
}
