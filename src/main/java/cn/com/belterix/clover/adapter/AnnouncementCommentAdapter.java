package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;

import cn.com.belterix.clover.bean.AnnouncementCommentMessage;
import cn.com.belterix.clover.bj8z.parent.R;

/**
 * Top-level comments of an announcement with their replies below them. Each row shows who, when,
 * what and the like count; "reply" answers the comment, "like" is offered while the comment may
 * still be liked (supportCheck) and reports the comment's id and position.
 */
public class AnnouncementCommentAdapter extends SimpleListAdapter<AnnouncementCommentMessage> {

	private Operation operation;

	public AnnouncementCommentAdapter(Context context) {
		super(context, R.layout.item_announcement_comment, null);
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final AnnouncementCommentMessage item, final int position) {
		helper.setText(R.id.item_comment_name, text(item.getUname()));
		helper.setText(R.id.item_comment_time, text(item.getTime()));
		helper.setText(R.id.item_comment_content, text(item.getContent()));
		helper.setText(R.id.item_comment_praise, String.valueOf(item.getSupportNum()));
		helper.getView(R.id.item_comment_praise).setEnabled(item.isSupportCheck());
		helper.setOnClickListener(R.id.item_comment_praise, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operation != null && item.isSupportCheck()) {
					operation.onPraise(item.getId(), position);
				}
			}
		});
		helper.setOnClickListener(R.id.item_comment_reply, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operation != null) {
					operation.onReply(item.getId());
				}
			}
		});
		LinearLayout replies = helper.getView(R.id.item_comment_replies);
		replies.removeAllViews();
		if (item.getChildlist() != null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (AnnouncementCommentMessage child : item.getChildlist()) {
				TextView tv = (TextView) inflater.inflate(R.layout.item_single_text, replies, false);
				tv.setText(text(child.getUname()) + ": " + text(child.getContent()));
				replies.addView(tv);
			}
		}
		replies.setVisibility(replies.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/** What a comment row asks its screen to do. */
	public interface Operation {
		void onReply(String id);

		void onPraise(String id, int position);
	}
}
