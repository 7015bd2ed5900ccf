/*
 * Binds each ChannelDTO to a single-text row that shows only its subject. The adapter is built
 * with a null list, and rows come from a later setData.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ChannelDTO;

/**
 * Threads of a parent or teacher channel, by subject.
 */
public class ChannelAdapter extends SimpleListAdapter<ChannelDTO> {

	public ChannelAdapter(Context context) {
		super(context, R.layout.item_single_text, null);
	}

	/**
	 * setData does nothing beyond calling setList.
	 */
	public void setData(List<ChannelDTO> list) {
		setList(list);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, ChannelDTO item, int position) {
		helper.setText(R.id.item_text, text(item.getSubject()));
	}
}
