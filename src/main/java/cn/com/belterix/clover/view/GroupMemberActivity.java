/*
 * Shows one group's members and lets an admin remove them. loadMembers fetches the group in the
 * background, then sets the title to the group name with the member count and fills the adapter. A
 * tap opens the member's SignatureActivity profile. A permitted long press goes through
 * confirmRemove to removeMember, which asks the server to remove the member, writes a system note
 * into the group's chat store, and calls loadMembers again. groupName is shared: the load updates
 * it and the removal note uses it.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.MembersDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;

/**
 * 群成员: the members of the group given as "Id" (long), "FieldId" (long) and "groupName",
 * with the host's role "ForumRole" ("2" creator, "1" admin, "0" member) and "ForumFlag" (true
 * for a system group). A member opens their profile; in a group that users made, the creator or
 * an admin removes a member with a long press, after confirming.
 */
public class GroupMemberActivity extends BaseActivity {

	private AppContext appContext;
	private TweetService tweetService;
	private long forumId;
	private long fieldId;
	private String forumRole;
	private boolean isSystemForum;
	private String groupName;
	private TextView tvTitle;
	private TextView tvEmpty;
	private MemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Only "Id" is required. A missing FieldId reads as 0, a missing role as null, which
		// allows no removal, and a missing ForumFlag as false.
		if (b == null || !b.containsKey("Id")) {
			finish();
			return;
		}
		forumId = b.getLong("Id");
		fieldId = b.getLong("FieldId");
		forumRole = b.getString("ForumRole");
		isSystemForum = b.getBoolean("ForumFlag");
		groupName = b.getString("groupName");
		appContext = AppContext.getInstance();
		tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		setContentView(R.layout.view_plain_list);
		tvTitle = (TextView) findViewById(R.id.header_title);
		// The name from the extras shows until the first load replaces the title.
		tvTitle.setText(groupName);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		ListView listView = (ListView) findViewById(R.id.lv_content);
		adapter = new MemberAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header views are added to this ListView, so position indexes the adapter
				// directly.
				MembersDTO m = adapter.getItem(position);
				Intent intent = new Intent(GroupMemberActivity.this, SignatureActivity.class);
				intent.putExtra("key_user_center_id", String.valueOf(m.getUid()));
				intent.putExtra(SignatureActivity.NAME, m.getName());
				intent.putExtra(SignatureActivity.CONTACT, true);
				startActivity(intent);
			}
		});
		// Roles are compared as strings; only "2" or "1" in a group that is not a system group
		// gets the long-press listener.
		if (!isSystemForum && ("2".equals(forumRole) || "1".equals(forumRole))) {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					MembersDTO m = adapter.getItem(position);
					// The host's own row returns false, meaning the press is not handled, so no
					// removal dialog opens for oneself.
					if (String.valueOf(m.getUid()).equals(appContext.getHost().getId())) {
						return false;
					}
					confirmRemove(m);
					return true;
				}
			});
		}
		// First load; removeMember calls it again after a removal.
		loadMembers();
	}

	private void loadMembers() {
		BaseTask<Void, ForumMemberDTO> task = new BaseTask<Void, ForumMemberDTO>() {
			@Override
			protected ForumMemberDTO doInBackground(Void... params) {
				try {
					return tweetService.loadForumInfo(appContext.getHost().getId(), forumId, fieldId, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ForumMemberDTO>() {
			@Override
			public void onSucess(ForumMemberDTO result) {
				// The server's name replaces the one from the extras only when present, and it
				// also labels later removal notes.
				if (result.getName() != null) {
					groupName = result.getName();
				}
				// The title is the group name, a space, then the formatted total from the server.
				tvTitle.setText(groupName + " " + getString(R.string.view_title_group_member_count, result.getTotal()));
				adapter.setList(result.getMembers());
				tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// On failure the rows already shown stay, and the empty label reflects them.
				tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				FoxToast.showException(GroupMemberActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	private void confirmRemove(final MembersDTO member) {
		final FoxConfirmDialog dialog = new FoxConfirmDialog(this, getString(R.string.notice_msg),
				getString(R.string.gf_group_member_remove, member.getName()));
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Both buttons hide the dialog; only the positive one goes on to remove.
				dialog.hide();
				removeMember(member);
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);
		dialog.show();
	}

	/** Removes the member on the server, notes it in the group's conversation, and reloads. */
	private void removeMember(final MembersDTO member) {
		BaseTask<Void, AddGroupMemResult> task = new BaseTask<Void, AddGroupMemResult>() {
			@Override
			protected AddGroupMemResult doInBackground(Void... params) {
				try {
					// The member's uid is sent as a string, together with the host's id and the
					// group id.
					return tweetService.forumMemberOperate(appContext.getHost().getId(), forumId,
							String.valueOf(member.getUid()), true, false, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AddGroupMemResult>() {
			@Override
			public void onSucess(AddGroupMemResult result) {
				// A reply with isSuccess false counts as a refusal: a warning is shown and the
				// list is not reloaded.
				if (!result.isSuccess()) {
					FoxToast.showWarning(GroupMemberActivity.this, R.string.fail_msg, Toast.LENGTH_SHORT);
					return;
				}
				// The note is stored with the server's dateline and the group name from the last
				// load, and uses the removed member's name in its text.
				XmppDbTool.getInstance(appContext).groupOperateMembers(String.valueOf(forumId), groupName,
						getString(R.string.gf_group_member_removed, member.getName()), SysType.GROUP_MEM_REMOVE,
						result.getDateline());
				// Reloading updates both the rows and the member count in the title.
				loadMembers();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(GroupMemberActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	private class MemberAdapter extends ArrayListAdapter<MembersDTO> {

		MemberAdapter() {
			super(GroupMemberActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_contact, parent, false);
			}
			MembersDTO m = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_search_name)).setText(m.getName());
			// Every row is in the same group, so the row layout's group label is hidden.
			convertView.findViewById(R.id.tv_search_group).setVisibility(View.GONE);
			// The avatar URL comes from the base URL and the member's uid; -1 is passed as given.
			appContext.getBitmapManager().displayRoundImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(), String.valueOf(m.getUid())),
					(ImageView) convertView.findViewById(R.id.iv_search_avatar), -1);
			return convertView;
		}
	}
}
