package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * A dialog with a title and a list of operations (the given adapter). The display listener is
 * told when it shows and when it goes away; flush() redraws the list after its data changed.
 */
public class FoxListViewDialog extends Dialog {

	private final TextView tvTitle;
	private final ListView listView;
	private final BaseAdapter adapter;
	private OnDialogDisplayListener displayListener;

	public FoxListViewDialog(Context context, int titleRes, BaseAdapter adapter) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_list);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_list_title);
		listView = (ListView) findViewById(R.id.lv_dialog_list);
		tvTitle.setText(titleRes);
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public FoxListViewDialog setOnDialogDisplayListener(OnDialogDisplayListener listener) {
		this.displayListener = listener;
		return this;
	}

	public FoxListViewDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
		return this;
	}

	/** Redraws the list from the adapter's current data. */
	public void flush() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void show() {
		show(true);
	}

	/** Shows the dialog; with showTitle false the list comes without its title line. */
	public void show(boolean showTitle) {
		tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		super.show();
		if (displayListener != null) {
			displayListener.onDialogShow();
		}
	}

	@Override
	public void hide() {
		super.hide();
		if (displayListener != null) {
			displayListener.onDialogHide();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (displayListener != null) {
			displayListener.onDialogHide();
		}
	}

	public interface OnDialogDisplayListener {
		void onDialogShow();

		void onDialogHide();
	}
}
