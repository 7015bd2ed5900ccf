/*
 * Reads the host account's related messages from the chat database on the app executor, then hands
 * them to the UI thread, where they replace the list the adapter shows. The query and the
 * follow-up UPDATE filter by the same account and the same Constants.relatedMe types. A
 * DbException is only logged; whatever was found before it is still shown, so a failed query
 * leaves the empty tip visible.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 与我相关: the host's stored system messages about him (likes, replies, comments, mentions and
 * relations: Constants.relatedMe), newest first. Opening the screen marks them read.
 */
public class RelatedMeActivity extends BaseActivity {

	/**
	 * Touched only on the UI thread. The worker fills its own found list, and the swap happens
	 * inside runOnUiThread.
	 */
	private final List<XmppMsg> messages = new ArrayList<XmppMsg>();
	private MsgAdapter adapter;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_me_layout);
		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.related_me_title);
		tvEmpty = (TextView) findViewById(R.id.related_me_empty);
		adapter = new MsgAdapter();
		((ListView) findViewById(R.id.related_me_list)).setAdapter(adapter);
		load();
	}

	private void load() {
		// Read before the worker starts, so the query and the update use one account value.
		final String account = new ServiceBuilder().getAccountName();
		AppContext.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final List<XmppMsg> found = new ArrayList<XmppMsg>();
				DbUtils db = DbManager.getChatDbUtils(RelatedMeActivity.this);
				try {
					found.addAll(db.<XmppMsg>findAll(Selector.from(XmppMsg.class)
							.where(WhereBuilder.b("userid", "=", account).and("sysType", "IN", Constants.relatedMe))
							.orderBy("transtime", true).orderBy("id", true)));
					// Builds one placeholder per type. With three types, in becomes "?,?,?" and
					// args holds the account followed by the three types, matching the order of
					// the placeholders in the SQL.
					Object[] args = new Object[Constants.relatedMe.length + 1];
					StringBuilder in = new StringBuilder();
					args[0] = account;
					for (int i = 0; i < Constants.relatedMe.length; i++) {
						in.append(i == 0 ? "?" : ",?");
						args[i + 1] = Constants.relatedMe[i];
					}
					db.execSQL("UPDATE t_message SET isread = 0 WHERE userid = ? AND sysType IN (" + in + ")", args);
				} catch (DbException e) {
					LogUtils.e("related messages: " + e.getMessage());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing before adding makes each load replace the list rather than
						// extend it.
						messages.clear();
						messages.addAll(found);
						adapter.notifyDataSetChanged();
						tvEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
	}

	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public XmppMsg getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_related_me, parent, false);
			}
			XmppMsg msg = messages.get(position);
			// A message without a name falls back to its user name.
			String name = TextUtils.isEmpty(msg.getName()) ? msg.getUserName() : msg.getName();
			((TextView) convertView.findViewById(R.id.item_related_name)).setText(name);
			((TextView) convertView.findViewById(R.id.item_related_content)).setText(msg.getMessage());
			((TextView) convertView.findViewById(R.id.item_related_date)).setText(
					msg.getTranstime() == null ? "" : DateUtils.formatDate(msg.getTranstime()));
			return convertView;
		}
	}
}
