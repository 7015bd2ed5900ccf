/*
 * Loads a list of {id, name} items for the host's class and shows them in a grid: by default as
 * picture thumbnails, where a tap opens the gallery. onResume calls load every time the fragment
 * returns. load runs a background GET on services/lexin/class/{classId}/ followed by path() and
 * refills items. ItemAdapter reads items and passes each cell to bindItem. A subclass overrides
 * path, bindItem and onItemClick, as the albums tab does, to reuse the same loading and grid for
 * another list.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;

import com.ioc.view.BaseFragment;
import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * First tab of the class album: the pictures published in the host's class, as thumbnails, from
 * services/lexin/class/{classId}/pictures ({"success", "list": [{"id", "name"}]}). A tap opens
 * the picture in the app's gallery, which pages through the class's pictures.
 */
public class ClassTweenPictureFragement extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Each entry is {id, name}. Subclasses share it, and both the adapter and the gallery index
	 * into it by position.
	 */
	protected final List<String[]> items = new ArrayList<String[]>();
	protected HttpUtils httpUtils;
	private TextView stateText;
	private BaseAdapter adapter;

	/** The list's path under services/lexin/class/{classId}/. */
	protected String path() {
		return "pictures";
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		View view = inflater.inflate(R.layout.class_picture_list, null);
		stateText = (TextView) view.findViewById(R.id.simple_list_state);
		GridView grid = (GridView) view.findViewById(R.id.class_picture_grid);
		adapter = new ItemAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** Thumbnail of a picture row. */
	protected View bindItem(String[] item, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getActivity());
		// Cells are as tall as a third of the grid's width, so a 720 px grid gives 240 px cells.
		// Before layout the width is 0, and 200 px is used instead.
		int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 200;
		image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AppContext.getInstance().getBitmapManager().displayImage(
				Constants.buildThumbPictureUrl(httpUtils.getHost(), item[0]), image);
		return image;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The gallery gets every item, not only the tapped one, with position as the start index,
		// so it can page through all of them.
		GalleryParam[] params = new GalleryParam[items.size()];
		for (int i = 0; i < params.length; i++) {
			params[i] = new GalleryParam();
			params[i].setId(items.get(i)[0]);
			params[i].setName(items.get(i)[1]);
			params[i].setThumbUrl(Constants.buildThumbPictureUrl(httpUtils.getHost(), items.get(i)[0]));
			params[i].setUrl(Constants.buildPictureUrl(httpUtils.getHost(), items.get(i)[0]));
		}
		UIhelper.showPicInGallery(getActivity(), GalleryType.tweetImages.getType(), position, params);
	}

	private void load() {
		final String classId = AppContext.getInstance().getHost().getClassId();
		BaseTask<String, String> task = new BaseTask<String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					return httpUtils.httpGetForString(mContext,
							httpUtils.getHost() + "services/lexin/class/" + classId + "/" + path());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				// The request can finish after the fragment has left its activity; the callback
				// then returns without touching any views.
				if (getActivity() == null) {
					return;
				}
				// Items are replaced on every load, so repeated onResume calls never duplicate
				// rows. An unparsable reply leaves the grid empty.
				items.clear();
				try {
					JSONArray list = new JSONObject(json).optJSONArray("list");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						items.add(new String[] {item.optString("id"), item.optString("name")});
					}
				} catch (Exception e) {
					// not a list: shown as no data below
				}
				// The state text appears only when no item was parsed.
				adapter.notifyDataSetChanged();
				stateText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				stateText.setText(R.string.no_data_msg);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// Same detached check as onSucess. On failure, items keep their previous contents
				// and only the state text changes.
				if (getActivity() == null) {
					return;
				}
				stateText.setVisibility(View.VISIBLE);
				stateText.setText(R.string.ex_network_error);
			}
		});
		task.execute();
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, not the server ids held in item[0].
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindItem(items.get(position), convertView, parent);
		}
	}
}
