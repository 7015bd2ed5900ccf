/*
 * Lists the upload manager's pending notes in an ArrayAdapter over the two-line system row, with
 * the text on the first line and the creation time on the second. onCreate wires the header and
 * the adapter. onResume refills the adapter from the upload job provider and shows or hides the
 * empty text.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.tweet.entity.Tweet;

import com.ioc.view.BaseActivity;

/**
 * 草稿箱: the notes written on this device that the upload manager still holds (waiting, being
 * sent, or failed), in the order queued, with their text and time. Refreshed on each resume.
 */
public class ViewDraftBox extends BaseActivity {

	private ArrayAdapter<Tweet> adapter;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_plain_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.draft_box_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.draft_box_empty);
		adapter = new ArrayAdapter<Tweet>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and writes toString into text1. Both
				// lines are then overwritten, and a null date leaves the second line empty.
				View view = super.getView(position, convertView, parent);
				Tweet tweet = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(tweet.getWords());
				((TextView) view.findViewById(android.R.id.text2)).setText(tweet.getCreateDate() == null ? ""
						: DateFormat.format("yyyy-MM-dd HH:mm", tweet.getCreateDate()));
				return view;
			}
		};
		((ListView) findViewById(R.id.lv_content)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before refilling, so jobs sent since the last visit drop out and none appear
		// twice.
		adapter.clear();
		adapter.addAll(AppContext.getInstance().getUploadManager().getUploadJobProvider());
		tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
