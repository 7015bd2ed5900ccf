/*
 * Loads the host's pending friend requests once, then lets each request be agreed to or refused
 * from its row. A choice is recorded only when the server reports success. dealt maps the request
 * uid to the choice, and the adapter uses it to swap the two buttons for a status label. agreed
 * collects the accepted requests for the result. The header back button and the hardware back key
 * both go through goBack, so the result is set before finishing.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友: the friend requests to the host (ContactServiceImpl.getNewFriends), each to agree to
 * or refuse (dealFriendApply). Leaving with requests agreed to returns RESULT_OK with
 * "newFriends" (ArrayList&lt;NewFriend&gt;), the new friends.
 */
public class NewfriendsView extends BaseActivity {

	private final ContactServiceImpl contactService = new ContactServiceImpl();
	/**
	 * Kept as an ArrayList because it is put into the result intent as a Serializable extra.
	 */
	private final ArrayList<NewFriend> agreed = new ArrayList<NewFriend>();
	/** Request uid → true agreed / false refused. */
	private final Map<String, Boolean> dealt = new HashMap<String, Boolean>();
	/**
	 * Doubles as the empty label and the load-failure label.
	 */
	private TextView tvEmpty;
	private FriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_plain_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.gf_new_friends_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		ListView listView = (ListView) findViewById(R.id.lv_content);
		adapter = new FriendAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with no item behind them are ignored instead of opening a profile.
				NewFriend nf = adapter.getItem(position);
				if (nf != null) {
					UIhelper.toSinature(NewfriendsView.this, nf.getUid(), nf.getRole(), nf.getName());
				}
			}
		});
		loadRequests();
	}

	private void loadRequests() {
		BaseTask<Void, List<NewFriend>> task = new BaseTask<Void, List<NewFriend>>() {
			@Override
			protected List<NewFriend> doInBackground(Void... params) {
				try {
					// On a connection error the exception goes to publishProgress and null is
					// returned instead of a list.
					return contactService.getNewFriends(true, null);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<NewFriend>>() {
			@Override
			public void onSucess(List<NewFriend> result) {
				adapter.setList(result);
				// The list is assumed non-null on success; an empty one shows the no-data label.
				tvEmpty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				tvEmpty.setVisibility(View.VISIBLE);
				FoxToast.showException(NewfriendsView.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/** Agrees to or refuses one request; the reply is {success, message}. */
	private void deal(final NewFriend nf, final boolean agree) {
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					// Only a reply that passes StringUtils.isJson is parsed. Any other reply
					// returns null without publishing an error.
					String json = contactService.dealFriendApply(nf.getUid(), agree);
					if (StringUtils.isJson(json)) {
						return new Gson().fromJson(json, Result.class);
					}
				} catch (Exception e) {
					// Every exception, including Gson parse errors, is wrapped as a connection
					// error.
					publishProgress(new AlbumConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				// On failure the server's message is shown, or fail_msg when that message is
				// empty.
				if (!result.isSuccess()) {
					FoxToast.showWarning(NewfriendsView.this, TextUtils.isEmpty(result.getMessage())
							? getString(R.string.fail_msg) : result.getMessage(), Toast.LENGTH_SHORT);
					return;
				}
				// Keyed by uid, so the row keeps its state across redraws. Only successful replies
				// reach this point.
				dealt.put(nf.getUid(), agree);
				if (agree) {
					agreed.add(nf);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(NewfriendsView.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/** Hands the agreed requests back to the contacts page, then closes. */
	private void goBack() {
		// With nothing agreed no result is set and the caller gets the default one.
		if (!agreed.isEmpty()) {
			Intent data = new Intent();
			data.putExtra("newFriends", agreed);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that leaving by the key also hands back the agreed requests.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FriendAdapter extends ArrayListAdapter<NewFriend> {

		FriendAdapter() {
			super(NewfriendsView.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, parent, false);
			}
			final NewFriend nf = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(nf.getName());
			AppContext.getInstance().getBitmapManager().displayRoundImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(), nf.getUid()),
					(ImageView) convertView.findViewById(R.id.iv_avatar), -1);
			// null means the request is still undecided.
			Boolean state = dealt.get(nf.getUid());
			View agree = convertView.findViewById(R.id.btn_agree);
			View refuse = convertView.findViewById(R.id.btn_refuse);
			TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
			// Both buttons and the label are set on every bind because a recycled row may come
			// from a request in another state.
			agree.setVisibility(state == null ? View.VISIBLE : View.GONE);
			refuse.setVisibility(state == null ? View.VISIBLE : View.GONE);
			tvState.setVisibility(state == null ? View.GONE : View.VISIBLE);
			if (state != null) {
				tvState.setText(state ? R.string.gf_agreed : R.string.gf_refused);
			}
			// Listeners are attached again on each bind so they act on this row's request and not
			// on a recycled one.
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deal(nf, true);
				}
			});
			refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deal(nf, false);
				}
			});
			return convertView;
		}
	}
}
