package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.joanzapata.android.BaseAdapterHelper;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassApp;

/**
 * The app grid: icon (a bundled resource or the app's image URL) and name, on the given cell
 * background and icon size; a bar shows the download of an app being installed (status 1).
 * Items without an id are blank cells that fill the last row.
 */
public class ClassAppAdapter extends SimpleListAdapter<ClassApp> {

	private int bgResid;
	private int imageSize;

	public ClassAppAdapter(Activity context) {
		super(context, R.layout.item_class_app, null);
	}

	public void setBgResid(int bgResid) {
		this.bgResid = bgResid;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, ClassApp item, int position) {
		if (bgResid != 0) {
			helper.getView().setBackgroundResource(bgResid);
		}
		ImageView icon = helper.getView(R.id.item_app_icon);
		if (imageSize > 0) {
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			lp.width = imageSize;
			lp.height = imageSize;
			icon.setLayoutParams(lp);
		}
		boolean blank = TextUtils.isEmpty(item.getId());
		helper.setText(R.id.item_app_name, text(item.getName()));
		if (blank) {
			icon.setImageDrawable(null);
		} else if (item.getResId() != 0) {
			icon.setImageResource(item.getResId());
		} else {
			AppContext.getInstance().getBitmapManager().displayAppIcon(icon, item.getImg());
		}
		ProgressBar bar = helper.getView(R.id.item_app_progress);
		bar.setVisibility(!blank && item.getStatus() == 1 ? View.VISIBLE : View.GONE);
		bar.setProgress(item.getProgress());
	}
}
