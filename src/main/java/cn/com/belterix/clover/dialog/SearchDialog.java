package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.SignatureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen contact search: the typed text is looked for in the names of getSources() (the
 * contacts of the app unless a caller gives others). A tap on a hit goes to the item listener
 * first; when it does not handle it, the hit is forwarded to (forward mode) or its profile is
 * opened. Closing the dialog sends message 0 to the handler, so the caller shows its title again.
 */
public class SearchDialog extends Dialog {

	protected Activity activity;
	protected final Handler handler;
	protected final AppContext appContext;
	protected final String viewFlag;
	protected final List<ContactItem> givenSources;
	protected final XmppMsg forwardContent;
	private DialogItemClickListener itemClickListener;
	private boolean showInput;
	private final EditText etKeyword;
	private final TextView tvEmpty;
	private final ResultAdapter adapter = new ResultAdapter();

	public SearchDialog(Activity activity, Handler handler) {
		this(activity, handler, AppContext.getInstance(), null, null, null);
	}

	/**
	 * viewFlag is the caller's screen mode (null in the plain contacts), sources the items to search
	 * (null for the app's contacts) and forwardContent the message being forwarded, if any.
	 */
	public SearchDialog(Activity activity, Handler handler, AppContext appContext, String viewFlag,
			List<ContactItem> sources, XmppMsg forwardContent) {
		super(activity, android.R.style.Theme_Light_NoTitleBar);
		this.activity = activity;
		this.handler = handler;
		this.appContext = appContext;
		this.viewFlag = viewFlag;
		this.givenSources = sources;
		this.forwardContent = forwardContent;
		setContentView(R.layout.dialog_search);
		etKeyword = (EditText) findViewById(R.id.et_search_input);
		tvEmpty = (TextView) findViewById(R.id.tv_search_empty);
		ListView listView = (ListView) findViewById(R.id.lv_search_result);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactItem item = adapter.getItem(position);
				boolean handled = itemClickListener != null
						&& itemClickListener.onItemClickListener(parent, item);
				if (!handled) {
					openItem(item);
				}
				dismiss();
			}
		});
		etKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
		findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (SearchDialog.this.handler != null) {
					SearchDialog.this.handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/** The items searched; the app's contacts unless the constructor was given a list. */
	public List<ContactItem> getSources() {
		if (givenSources != null) {
			return givenSources;
		}
		appContext.initContactSearchItems(false);
		return appContext.getContactItemlist();
	}

	/** The activity that screens are opened from; showInput opens the keyboard on show. */
	public void setActivity(Activity activity, boolean showInput) {
		this.activity = activity;
		this.showInput = showInput;
	}

	public void setOnItemClickListener(DialogItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void show() {
		etKeyword.setText("");
		search("");
		super.show();
		etKeyword.requestFocus();
		if (showInput && getWindow() != null) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
		}
		super.dismiss();
	}

	/** Hits are the items whose name contains the keyword (any case); none for an empty one. */
	private void search(String keyword) {
		List<ContactItem> hits = new ArrayList<ContactItem>();
		String key = keyword.trim().toLowerCase(Locale.getDefault());
		if (key.length() > 0) {
			List<ContactItem> sources = getSources();
			if (sources != null) {
				for (ContactItem item : new ArrayList<ContactItem>(sources)) {
					if (item != null && item.getName() != null
							&& item.getName().toLowerCase(Locale.getDefault()).contains(key)) {
						hits.add(item);
					}
				}
			}
		}
		adapter.items = hits;
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(key.length() > 0 && hits.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** What a tap does when the listener leaves it: forward the message to the contact, or open the profile. */
	private void openItem(ContactItem item) {
		if (activity == null) {
			return;
		}
		if (forwardContent != null) {
			Intent intent = new Intent(activity, FleafChatView.class);
			Bundle b = new Bundle();
			b.putString("ViewFlag", "forward_view");
			b.putSerializable("ForwardContent", forwardContent);
			intent.putExtras(b);
			intent.putExtra("key_contact_id", item.getUid());
			intent.putExtra("key_contact_name", item.getName());
			activity.startActivity(intent);
			activity.finish();
		} else {
			Intent intent = new Intent(activity, SignatureActivity.class);
			intent.putExtra("key_user_center_id", item.getUid());
			intent.putExtra(SignatureActivity.ROLE, item.getRole());
			intent.putExtra(SignatureActivity.NAME, item.getName());
			intent.putExtra(SignatureActivity.CONTACT, true);
			activity.startActivity(intent);
		}
	}

	/** Told first about a tapped hit; true means handled. */
	public interface DialogItemClickListener {
		boolean onItemClickListener(AdapterView<?> parent, ContactItem item);
	}

	private class ResultAdapter extends BaseAdapter {
		List<ContactItem> items = new ArrayList<ContactItem>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ContactItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_contact, parent, false);
			}
			ContactItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_search_name)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.tv_search_group)).setText(item.getGroupName());
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_search_avatar);
			appContext.getBitmapManager().displayAvatarImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(), item.getUid()), avatar);
			return convertView;
		}
	}
}
