package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.utils.DateUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;

/**
 * The notice list: sender's avatar and name, title (or the first words), time; a dot marks the
 * unread notices (readStatus 1) and a label the ones whose receipt is still asked for.
 */
public class NoticeListAdapter extends SimpleListAdapter<TweetItem> {

	public NoticeListAdapter(Activity context) {
		super(context, R.layout.item_notice_list, null);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, TweetItem item, int position) {
		helper.setText(R.id.item_notice_owner, text(item.getOwenerName()));
		helper.setText(R.id.item_notice_title, TextUtils.isEmpty(item.getTitle()) ? text(item.getWords()) : item.getTitle());
		helper.setText(R.id.item_notice_time, item.getCreateDate() == null ? "" : DateUtils.getDateToStr(item.getCreateDate().getTime()));
		helper.setVisible(R.id.item_notice_unread, item.getReadStatus() == 1);
		helper.setVisible(R.id.item_notice_receipt, item.getReceipt() == 1 && item.getReceiptStatus() == 1);
		ImageView avatar = helper.getView(R.id.item_notice_avatar);
		AppContext.getInstance().getBitmapManager().displayRoundImage(
				Constants.buildAvatarUrl(SettingManager.getBaseUrl(), item.getUid()), avatar, -1);
	}
}
