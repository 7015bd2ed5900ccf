/*
 * Shows a grid of honours for one user. onCreate checks the user id extra and attaches the adapter
 * to the still-empty honours list. It then runs FindProfileTask, whose listener refills honours
 * and toggles the empty label. The adapter reads honours directly, so the list is only changed in
 * the listener, followed by notifyDataSetChanged. Each cell first tries an asset bitmap named by
 * the honour's img and falls back to a server URL.
 */
package cn.com.belterix.clover.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ProfileHonourModle;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 荣誉墙: all honours (medals) of the user in "key_user_center_id", from the user's profile
 * (FindProfileTask, getDecoration). A medal picture is the bundled asset of that name, else the
 * server's static/images/honor picture, as on SignatureActivity.
 */
public class HonourWallActivity extends BaseActivity {

	/**
	 * The adapter's backing list; it is cleared and refilled on each successful load.
	 */
	private final List<ProfileHonourModle> honours = new ArrayList<ProfileHonourModle>();
	private HonourAdapter adapter;
	private TextView tvEmpty;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_honour_wall);
		((TextView) findViewById(R.id.header_title)).setText(R.string.honour_wall_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String uid = getIntent().getStringExtra("key_user_center_id");
		// Without a user id the screen closes. The return stops the adapter and the task from
		// being set up.
		if (uid == null) {
			finish();
			return;
		}
		bitmapManager = AppContext.getInstance().getBitmapManager();
		// Used only for its host, which prefixes the fallback image URL.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.honour_wall_empty);
		adapter = new HonourAdapter();
		((GridView) findViewById(R.id.gv_honour)).setAdapter(adapter);

		FindProfileTask task = new FindProfileTask(this);
		task.setTaskListener(new BaseTask.TaskListener<ProfileModle>() {
			@Override
			public void onSucess(ProfileModle result) {
				honours.clear();
				// A decoration error and an empty decoration list both end in an empty grid with
				// the label shown.
				if (!result.getDecorationError() && !CollectionUtils.isEmpty(result.getDecoration())) {
					honours.addAll(result.getDecoration());
				}
				tvEmpty.setVisibility(honours.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// The list keeps what it had, which is nothing on the first load, and the label
				// shows.
				tvEmpty.setVisibility(View.VISIBLE);
				FoxToast.showWarning(HonourWallActivity.this, R.string.ex_network_error, 1000);
			}
		});
		task.execute(uid);
	}

	private class HonourAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return honours.size();
		}

		@Override
		public Object getItem(int position) {
			return honours.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with no parent, so the root layout params of item_honour are not
				// applied.
				convertView = View.inflate(HonourWallActivity.this, R.layout.item_honour, null);
			}
			ProfileHonourModle honour = honours.get(position);
			ImageView ivHonour = (ImageView) ViewHolderUtil.get(convertView, R.id.iv_honour);
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_honour_name)).setText(honour.getName());
			Bitmap assetBmp = null;
			// An IOException while reading the asset counts as no asset, so the server picture is
			// used.
			try {
				assetBmp = BitmapUtils.loadBitmapFromAssets(HonourWallActivity.this, honour.getImg());
			} catch (IOException e) {
				assetBmp = null;
			}
			if (assetBmp != null) {
				ivHonour.setImageBitmap(assetBmp);
			} else {
				// For example, img "star.png" gives host + "/static/images/honor/star.png".
				bitmapManager.displayImage(httpUtils.getHost() + "/static/images/honor/" + honour.getImg(), ivHonour);
			}
			return convertView;
		}
	}
}
