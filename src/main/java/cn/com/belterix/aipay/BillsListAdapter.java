/*
 * Lists the bills in a list view. getCount tolerates a null list, and getView fills an item_bill
 * row through BaseAdapterHelper, handing it convertView so rows can be reused.
 */
package cn.com.belterix.aipay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * Learning-bean bills: what, when, and the beans ("+10", "-5"). Reads the caller's list.
 */
public class BillsListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Kept by reference: the caller's later changes show after it notifies the adapter.
	 */
	private final List<BillList.BillBean> list;

	public BillsListAdapter(Context context, List<BillList.BillBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BillList.BillBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, R.layout.item_bill, position);
		BillList.BillBean bill = list.get(position);
		helper.setText(R.id.item_bill_title, bill.getTitle() == null ? "" : bill.getTitle());
		helper.setText(R.id.item_bill_time, bill.getTime() == null ? "" : bill.getTime());
		// Only positive amounts get a sign added: 10 shows "+10", -5 shows "-5" and 0 shows "0".
		helper.setText(R.id.item_bill_amount, (bill.getAmount() > 0 ? "+" : "") + bill.getAmount());
		return helper.getView();
	}
}
