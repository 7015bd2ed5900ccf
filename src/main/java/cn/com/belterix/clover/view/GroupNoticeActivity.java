/*
 * Lists a group's notices on the paged list of GroupForumListActivity. loadPage fetches one page
 * of notices for the group, and getPageType makes Gson parse it into GroupNotice objects. The base
 * class keeps these in its shared items list. The adapter shows each one as a row with the
 * publisher's name, the date, the text and a round avatar.
 */
package cn.com.belterix.clover.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.reflect.TypeToken;
import com.utils.DateUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 群公告: the notices of the group in "key_forum_dto", newest first, each with its publisher,
 * time and text.
 */
public class GroupNoticeActivity extends GroupForumListActivity<GroupNoticeActivity.GroupNotice> {

	/**
	 * One adapter for the screen's life, because the base class calls getAdapter to attach it and
	 * again to notify it after each page.
	 */
	private final NoticeAdapter adapter = new NoticeAdapter();

	@Override
	protected int getTitleRes() {
		return R.string.gf_group_notice_title;
	}

	@Override
	protected String loadPage(int page, int limit) throws Exception {
		return groupApi.loadForumNotices(forumDTO.getId(), page, limit);
	}

	@Override
	protected Type getPageType() {
		return new TypeToken<List<GroupNotice>>() {}.getType();
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	/** One notice: who published it (uid, name), its text and when (dateline, epoch seconds). */
	public static class GroupNotice {
		/**
		 * Gson fills these fields by name from the server's JSON; there are no setters, and only
		 * the adapter below reads them.
		 */
		private long id;
		private String uid;
		private String name;
		private String content;
		private long dateline;
	}

	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public GroupNotice getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The notice's own id serves as the row id.
			return getItem(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when none is recycled; reused rows get all four parts
				// reset below.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interaction, parent, false);
			}
			// dateline is in seconds and is multiplied by 1000 for the date formatter, so
			// 1400000000 becomes 1400000000000 milliseconds.
			GroupNotice notice = getItem(position);
			((TextView) convertView.findViewById(R.id.item_conversation_title)).setText(notice.name);
			((TextView) convertView.findViewById(R.id.item_conversation_date)).setText(DateUtils.getDateToStr(notice.dateline * 1000L));
			((TextView) convertView.findViewById(R.id.item_conversation_content)).setText(notice.content);
			// The avatar comes from the base URL and the publisher's uid; appContext is set in the
			// base onCreate before the list is filled.
			appContext.getBitmapManager().displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), notice.uid),
					(ImageView) convertView.findViewById(R.id.item_conversation_photo), -1);
			return convertView;
		}
	}
}
