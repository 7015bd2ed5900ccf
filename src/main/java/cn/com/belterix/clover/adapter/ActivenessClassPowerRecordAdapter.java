/*
 * Binds each ActivenessPowerUser of the given list to a row of the power record layout, where
 * convert fills one row with the user's name and a round avatar.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.ActivenessPowerUser;
import cn.com.belterix.clover.manager.utils.Constants;

/**
 * Class members of one day's support record (those who supported, or those who did not): avatar and name.
 */
public class ActivenessClassPowerRecordAdapter extends SimpleListAdapter<ActivenessPowerUser> {

	public ActivenessClassPowerRecordAdapter(Context context, List<ActivenessPowerUser> list) {
		super(context, R.layout.item_power_record, list);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, ActivenessPowerUser item, int position) {
		helper.setText(R.id.item_power_name, text(item.getName()));
		ImageView avatar = helper.getView(R.id.item_power_avatar);
		// The avatar URL is built from the configured base URL and the user's uid, so the same uid
		// yields a different URL when the server setting changes; the last argument goes to
		// displayRoundImage unchanged.
		AppContext.getInstance().getBitmapManager().displayRoundImage(
				Constants.buildAvatarUrl(SettingManager.getBaseUrl(), item.getUid()), avatar, -1);
	}
}
