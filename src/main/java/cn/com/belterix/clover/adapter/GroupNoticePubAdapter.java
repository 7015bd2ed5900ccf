/*
 * Feeds a grid of attachments built from three ranges in a fixed order: the bitmaps in the static
 * Bimp.bmp list, then the files list, then one add cell. getCount, getItem and getView split a
 * position the same way, by subtracting the picture count, so all three must change together if
 * the order changes. The picture list is read afresh at every call, so its size at that moment
 * decides the ranges.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.sslcs.multiselectalbum.Bimp;
import com.sslcs.multiselectalbum.GridAdapter;

import java.util.List;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;

/**
 * The attachment grid of a homework being written: the chosen pictures (Bimp, loaded by
 * setAction/update as in GridAdapter), then the attached files with their type icon and name,
 * then the add cell, always last.
 */
public class GroupNoticePubAdapter extends GridAdapter {

	private final Context context;
	private final List<ClassFilePathDTO> files;

	public GroupNoticePubAdapter(Context context, List<ClassFilePathDTO> files) {
		super(context);
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		// The extra 1 is the add cell. With 2 pictures and 1 file the count is 4: positions 0-1
		// are pictures, 2 is the file and 3 is the add cell, for which getItem gives null.
		return Bimp.bmp.size() + files.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		int pictures = Bimp.bmp.size();
		if (position < pictures) {
			return Bimp.bmp.get(position);
		}
		return position - pictures < files.size() ? files.get(position - pictures) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, R.layout.item_group_notice_pub, position);
		ImageView image = helper.getView(R.id.item_pub_image);
		int pictures = Bimp.bmp.size();
		if (position < pictures) {
			image.setImageBitmap(Bimp.bmp.get(position));
			helper.setVisible(R.id.item_pub_name, false);
		} else if (position - pictures < files.size()) {
			ClassFilePathDTO file = files.get(position - pictures);
			image.setImageBitmap(UIhelper.getFileBm(context, file.getSuffix()));
			helper.setText(R.id.item_pub_name, file.getName() == null ? "" : file.getName());
			helper.setVisible(R.id.item_pub_name, true);
		} else {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
			helper.setVisible(R.id.item_pub_name, false);
		}
		return helper.getView();
	}
}
