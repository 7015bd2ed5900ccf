/*
 * Fills a title-less dialog from the dialog_list layout, whose own title view and list the caller
 * sets; a pick runs only the caller's item listener.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

import java.util.List;

/**
 * A titled dialog listing strings to pick one from; the item listener decides what a pick does
 * (and closes the dialog).
 */
public class AlbumDialog extends Dialog {

	private final TextView tvTitle;
	private final ListView listView;

	public AlbumDialog(Context context) {
		// The window feature must be requested before setContentView, or Android throws.
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_list_title);
		listView = (ListView) findViewById(R.id.lv_dialog_list);
	}

	/**
	 * Only this int overload sends the title to the layout's view; setTitle(CharSequence) still
	 * targets the hidden window title.
	 */
	@Override
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
	}

	public void setAdapter(List<String> items) {
		// Each call replaces the whole list.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
	}

	public void setListViewItemListern(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
