/*
 * Builds a contact pick list once in onCreate. Every item of the app-wide contact list with a
 * non-null id other than the host's is copied into all. shown is the filtered view of all that the
 * adapter reads. Each edit to the search box reruns filter, which rebuilds shown and toggles the
 * empty label. Rows are picked by position in shown, so the click must read from shown and not
 * from all.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.ContactItem;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The '@' contact picker: lists the host's contacts (the search items of the contact tree, the
 * host left out), filtered by the typed text; a tap returns the contact's id as "key_contact_id"
 * with RESULT_OK.
 */
public class GroupView extends BaseActivity {

	/**
	 * all is filled once and never changed afterwards; shown is rebuilt on every filter call.
	 */
	private final List<ContactItem> all = new ArrayList<ContactItem>();
	private final List<ContactItem> shown = new ArrayList<ContactItem>();
	private BaseAdapter adapter;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_pick);
		((TextView) findViewById(R.id.header_title)).setText(R.string.tv_select_contacts);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);

		AppContext app = AppContext.getInstance();
		app.initContactSearchItems(false);
		String hostId = app.getHost().getId();
		List<ContactItem> items = app.getContactItemlist();
		// Copying while holding the list's monitor keeps other code that locks the same list from
		// changing it mid-iteration.
		synchronized (items) {
			for (ContactItem item : items) {
				// Items with a null id are skipped because the id is what the picker returns.
				// Duplicate items are kept.
				if (item.getId() != null && !item.getId().equals(hostId)) {
					all.add(item);
				}
			}
		}

		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public ContactItem getItem(int position) {
				return shown.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// The root of simple_list_item_1 is a TextView, which is why getView can cast
					// convertView directly.
					convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
				}
				((TextView) convertView).setText(shown.get(position).getName());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Reads from shown because the position refers to the filtered rows.
				data.putExtra("key_contact_id", shown.get(position).getId());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		((EditText) findViewById(R.id.et_search_keyword)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString());
			}
		});
		// Fills shown with every contact and sets the empty label before anything is typed.
		// adapter and tvEmpty are assigned above because filter uses both.
		filter("");
	}

	private void filter(String text) {
		// The key is trimmed and lower-cased in the default locale, the same way as the names. For
		// example, "  Li " becomes "li", which matches "Lily" and "Ali". An empty key shows every
		// item, including ones without a name; a non-empty key skips null names.
		String key = text.trim().toLowerCase(Locale.getDefault());
		shown.clear();
		for (ContactItem item : all) {
			if (key.length() == 0
					|| (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(key))) {
				shown.add(item);
			}
		}
		// The adapter is notified only after shown has been fully rebuilt.
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
