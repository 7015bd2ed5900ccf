/*
 * Binds each BehaviorEvaluate.Item to a row with its name, signed score and icon. Relative icon
 * paths are resolved against the host passed to the constructor.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.BehaviorEvaluate;

/**
 * A day's scored behaviours: icon (a resource id on the host), name and points ("+2", "-1").
 */
public class EvaluateAdapter extends SimpleListAdapter<BehaviorEvaluate.Item> {

	private final String host;

	public EvaluateAdapter(Context context, List<BehaviorEvaluate.Item> list, String host) {
		super(context, R.layout.item_behavior_evaluate, list);
		this.host = host;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, BehaviorEvaluate.Item item, int position) {
		helper.setText(R.id.item_evaluate_name, text(item.getName()));
		// Only positive scores get a "+"; negatives carry their own minus and zero stays "0", so 2
		// gives "+2" and -1 gives "-1".
		helper.setText(R.id.item_evaluate_score, (item.getScore() > 0 ? "+" : "") + item.getScore());
		ImageView icon = helper.getView(R.id.item_evaluate_icon);
		// A null or empty icon clears the image, so a recycled row does not keep another item's
		// icon.
		if (TextUtils.isEmpty(item.getIcon())) {
			icon.setImageDrawable(null);
		} else {
			// A value starting with "http" is used as a full URL; anything else is treated as a
			// path and passed with host to buildThumbPictureUrl.
			String url = item.getIcon().startsWith("http") ? item.getIcon() : Constants.buildThumbPictureUrl(host, item.getIcon());
			AppContext.getInstance().getBitmapManager().displayImage(url, icon);
		}
	}
}
