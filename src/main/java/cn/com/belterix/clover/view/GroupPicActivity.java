/*
 * Plugs an album's pictures into the paged list that GroupForumListActivity runs. readExtras
 * reports false when no album extra is present. loadPage fetches one page of that album's pictures
 * as a JSON string, and getPageType says how to parse it into GroupPicture objects. The adapter
 * draws the inherited items list. A tap hands every loaded picture to the gallery, starting at the
 * tapped one.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 群相册图片: the pictures of the album in "album" (GroupAlbumListModel) of the group in
 * "key_forum_dto", titled with the album's name; a picture opens the gallery at it.
 */
public class GroupPicActivity extends GroupForumListActivity<GroupPicActivity.GroupPicture> {

	/**
	 * Built once, so getAdapter hands out the same instance on every call.
	 */
	private final PictureAdapter adapter = new PictureAdapter();
	private GroupAlbumListModel album;

	@Override
	protected boolean readExtras() {
		// A non-null extra of another type fails this cast with a ClassCastException.
		album = (GroupAlbumListModel) getIntent().getSerializableExtra("album");
		return album != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an album name the title is left as it is.
		if (album != null && album.getName() != null) {
			tvTitle.setText(album.getName());
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.gf_group_album_title;
	}

	@Override
	protected String loadPage(int page, int limit) throws Exception {
		// Relies on readExtras having found an album, since album.getId() is read unguarded.
		return groupApi.loadAlbumPictures(forumDTO.getId(), album.getId(), page, limit);
	}

	@Override
	protected Type getPageType() {
		// The anonymous TypeToken subclass keeps the generic List<GroupPicture> type, which a
		// class literal would lose to erasure.
		return new TypeToken<List<GroupPicture>>() {}.getType();
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onItemClick(GroupPicture item, int index) {
		// Sized to all loaded items, so the tapped index is also the gallery's start. With 3 items
		// loaded, tapping the second gives index 1 and the gallery opens at params[1].
		GalleryParam[] params = new GalleryParam[items.size()];
		for (int i = 0; i < params.length; i++) {
			GroupPicture p = items.get(i);
			params[i] = new GalleryParam();
			params[i].setId(p.id);
			params[i].setName(p.name);
			params[i].setUrl(p.url());
			// The thumbnail uses the same full file URL as the picture.
			params[i].setThumbUrl(p.url());
		}
		UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(), index, params);
	}

	/** One picture of an album: its resource id (downloaded as a file) and name. */
	public static class GroupPicture {
		private String id;
		private String name;

		/**
		 * Built from the current base URL and the id on each call, so nothing is cached.
		 */
		String url() {
			return Constants.buildFileUrl(SettingManager.getBaseUrl(), id);
		}
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public GroupPicture getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating against the parent without attaching gives the row the list's layout
				// params.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_picture, parent, false);
			}
			GroupPicture picture = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_picture_name)).setText(picture.name);
			appContext.getBitmapManager().displayImage(picture.url(), (ImageView) convertView.findViewById(R.id.iv_picture));
			return convertView;
		}
	}
}
