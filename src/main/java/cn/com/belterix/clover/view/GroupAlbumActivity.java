/*
 * Lists a group's albums by filling in the paged list of GroupForumListActivity. loadPage asks
 * groupApi for one page of the group's albums, and getPageType tells Gson to parse that page as
 * GroupAlbumListModel objects. The base class collects the rows in its shared items list, which
 * the adapter reads to show each album's name. A tap hands the album and the group to
 * GroupPicActivity.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.bj8z.parent.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 群相册: the albums of the group in "key_forum_dto"; an album opens its pictures
 * (GroupPicActivity, with "album" and "key_forum_dto").
 */
public class GroupAlbumActivity extends GroupForumListActivity<GroupAlbumListModel> {

	/**
	 * One adapter for the screen's whole life: the base class calls getAdapter both to attach it
	 * to the list and to notify it after every page, so a new instance per call would leave the
	 * attached one stale.
	 */
	private final AlbumAdapter adapter = new AlbumAdapter();

	@Override
	protected int getTitleRes() {
		return R.string.gf_group_album_title;
	}

	@Override
	protected String loadPage(int page, int limit) throws Exception {
		return groupApi.loadForumAlbums(forumDTO.getId(), page, limit);
	}

	@Override
	protected Type getPageType() {
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// GroupAlbumListModel objects instead of plain maps.
		return new TypeToken<List<GroupAlbumListModel>>() {}.getType();
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onItemClick(GroupAlbumListModel album, int index) {
		Intent intent = new Intent(this, GroupPicActivity.class);
		intent.putExtra("album", album);
		intent.putExtra("key_forum_dto", forumDTO);
		startActivity(intent);
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public GroupAlbumListModel getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when there is no recycled view; a reused row just gets
				// the new album name.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_text, parent, false);
			}
			((TextView) convertView.findViewById(R.id.item_text)).setText(getItem(position).getName());
			return convertView;
		}
	}
}
