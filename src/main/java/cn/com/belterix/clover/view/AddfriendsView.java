/*
 * A trimmed keyword search runs ContactServiceImpl.searchUsers on a task that replaces any search
 * still running. The hits are then filtered and handed to UserAdapter. Tapping a hit opens a
 * confirm dialog with a note field. A note of 20 characters or fewer is posted to the friend-apply
 * URL, and the Gson-parsed ApplyResult decides the toast.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.Addfriend;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加好友: searches users by name or account (ContactServiceImpl.searchUsers) and sends a
 * friend request, with an optional note of up to 20 characters, to the one tapped. Neither the
 * host nor the administrator can be asked.
 */
public class AddfriendsView extends BaseActivity {

	/**
	 * Used only from the search task's background thread.
	 */
	private final ContactServiceImpl contactService = new ContactServiceImpl();
	private AppContext appContext;
	private EditText etKeyword;
	private TextView tvEmpty;
	private UserAdapter adapter;
	/**
	 * Kept so that a new search can cancel one still running.
	 */
	private BaseTask<Void, List<Addfriend>> searchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_friends);
		appContext = AppContext.getInstance();
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etKeyword = (EditText) findViewById(R.id.et_search_keyword);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		ListView listView = (ListView) findViewById(R.id.lv_content);
		adapter = new UserAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Addfriend user = adapter.getItem(position);
				if (user != null) {
					popApplyDialog(user);
				}
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		// Whitespace is trimmed, and a blank keyword returns before the keyboard is hidden or any
		// request is made.
		final String keyword = etKeyword.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		UIhelper.hideSoftInput(this);
		// Only a RUNNING task is cancelled. A finished one is simply replaced.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
		searchTask = new BaseTask<Void, List<Addfriend>>() {
			@Override
			protected List<Addfriend> doInBackground(Void... params) {
				try {
					return contactService.searchUsers(keyword);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		searchTask.setTaskListener(new BaseTask.TaskListener<List<Addfriend>>() {
			@Override
			public void onSucess(List<Addfriend> result) {
				// Walks backwards so that removing an entry doesn't shift the ones still to be
				// checked. From [host, X, admin, null-uid], only X remains.
				String hostId = appContext.getHost().getId();
				for (int i = result.size() - 1; i >= 0; i--) {
					String uid = result.get(i).getUid();
					if (uid == null || uid.equals(hostId) || Constants.ADMIN_ID.equals(uid)) {
						result.remove(i);
					}
				}
				adapter.setList(result);
				tvEmpty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// A failure clears earlier hits so stale results don't stay under the empty text.
				adapter.setList(null);
				tvEmpty.setVisibility(View.VISIBLE);
				FoxToast.showException(AddfriendsView.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		searchTask.execute();
	}

	/** Asks for the note, then sends the request. */
	private void popApplyDialog(final Addfriend user) {
		final FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.confirmapplyTitle, R.string.confirmapplyMessage);
		// The dialog's edit field is made visible and returned, so the note can be read on
		// confirm.
		final EditText et = dialog.setEditTextVisbile();
		et.setHint(R.string.gf_apply_note_hint);
		dialog.setTextViewContentMinLines(2);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String script = et.getText().toString().trim();
				// The length is checked after trimming. A 21-character note warns and shows the
				// same dialog again, with the typed text kept.
				if (script.length() > 20) {
					FoxToast.showWarning(AddfriendsView.this, getString(R.string.confirmapplyWarning), 1000);
					dialog.show();
				} else {
					dialog.hide();
					postApply(user.getUid(), script);
				}
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);
		dialog.show();
	}

	/** POST services/lexin/{host}/friend/{fuid}/apply with script, uid and fuid; the reply is an ApplyResult. */
	private void postApply(final String fuid, final String script) {
		BaseTask<Void, ApplyResult> task = new BaseTask<Void, ApplyResult>() {
			@Override
			protected ApplyResult doInBackground(Void... params) {
				String hostId = appContext.getHost().getId();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("script", script);
				map.put("uid", hostId);
				map.put("fuid", fuid);
				try {
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					// With an HttpUtils host of "h/", host id "7" and fuid "9", the URL is
					// "h/services/lexin/7/friend/9/apply". The host must end where the path
					// begins.
					String url = httpUtils.getHost() + "services/lexin/" + hostId + "/friend/" + fuid + "/apply";
					String data = httpUtils.httpPostForString(AddfriendsView.this, url, map);
					return new Gson().fromJson(data, ApplyResult.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ApplyResult>() {
			@Override
			public void onSucess(ApplyResult result) {
				// Empty or null messages fall back to view_contacts_add_success on success and
				// fail_msg on failure.
				if (result.isSuccess()) {
					FoxToast.showToast(AddfriendsView.this, TextUtils.isEmpty(result.getMessage())
							? getString(R.string.view_contacts_add_success) : result.getMessage(), Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(AddfriendsView.this, TextUtils.isEmpty(result.getMessage())
							? getString(R.string.fail_msg) : result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(AddfriendsView.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/** Reply to a friend request: whether it was sent, and the server's words. */
	public static class ApplyResult {

		private boolean success;
		private String message;

		public boolean isSuccess() {
			return success;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Backed by ArrayListAdapter's list, which setList replaces, and mContext comes from that base
	 * class.
	 */
	private class UserAdapter extends ArrayListAdapter<Addfriend> {

		UserAdapter() {
			super(AddfriendsView.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_contact, parent, false);
			}
			Addfriend user = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_search_name)).setText(user.getName());
			// The group label from the shared row layout isn't used in search results.
			convertView.findViewById(R.id.tv_search_group).setVisibility(View.GONE);
			// The avatar URL is built from the HttpUtils host and the user's uid.
			appContext.getBitmapManager().displayRoundImage(
					Constants.buildAvatarUrl(((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost(), user.getUid()),
					(ImageView) convertView.findViewById(R.id.iv_search_avatar), -1);
			return convertView;
		}
	}
}
