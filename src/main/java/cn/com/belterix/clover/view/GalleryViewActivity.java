package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.gallery.GalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.utils.remote.RemotoObserver;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen gallery: pages through the GalleryParams of the "galleryParams" extra, starting at
 * "defIndex". The GalleryHelper of the "type" extra (a {@link GalleryType} number) fills each
 * page and drives the "show original" control. A tap on a picture closes the gallery.
 */
public class GalleryViewActivity extends BaseActivity {

	private ViewPager mPager;
	private TextView tvIndex;
	private TextView tvOrgin;
	private GalleryHelper helper;
	private List<GalleryParam> params;
	/** The page views that the pager holds now, by position. */
	private final SparseArray<View> pages = new SparseArray<View>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showTitleBar = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_gallery);
		params = (List<GalleryParam>) getIntent().getSerializableExtra("galleryParams");
		if (params == null) {
			params = new ArrayList<GalleryParam>();
		}
		int index = getIntent().getIntExtra("defIndex", 0);
		helper = typeOf(getIntent().getIntExtra("type", GalleryType.tweetImages.getType())).create();

		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		tvIndex = (TextView) findViewById(R.id.gallery_index);
		tvOrgin = (TextView) findViewById(R.id.gallery_orgin);
		helper.attachOrginOperView(tvOrgin);
		tvOrgin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current page loads its original picture.
				int position = mPager.getCurrentItem();
				if (position < params.size()) {
					params.get(position).setShowOrign(true);
					showPage(position);
				}
			}
		});
		if (helper instanceof RemotoObserver) {
			AppContext.getInstance().getRemoteManager().registerRemoteObserver((RemotoObserver) helper);
		}

		mPager.setAdapter(new GalleryAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPageShown(position);
			}
		});
		if (index < 0 || index >= params.size()) {
			index = 0;
		}
		mPager.setCurrentItem(index, false);
		onPageShown(index);
		// the pages exist once the pager has laid out: bind the current one last
		mPager.post(new Runnable() {
			@Override
			public void run() {
				showPage(mPager.getCurrentItem());
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (helper instanceof RemotoObserver) {
			AppContext.getInstance().getRemoteManager().deregisterRemoteObserver((RemotoObserver) helper);
		}
		super.onDestroy();
	}

	/** The kind whose number is type; tweet pictures when none matches. */
	private static GalleryType typeOf(int type) {
		for (GalleryType t : GalleryType.values()) {
			if (t.getType() == type) {
				return t;
			}
		}
		return GalleryType.tweetImages;
	}

	/**
	 * Shows "n/total" and binds the page again: the pager also binds its neighbours, so the
	 * helper's "original" control and current item follow the page that is on screen.
	 */
	private void onPageShown(int position) {
		if (params.isEmpty()) {
			tvIndex.setText("");
			return;
		}
		tvIndex.setText(getString(R.string.format_page_index, position + 1, params.size()));
		tvOrgin.setVisibility(View.GONE);
		showPage(position);
	}

	private void showPage(int position) {
		View page = pages.get(position);
		if (page != null) {
			helper.showGalleryItem(page, params.get(position));
		}
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return params.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GalleryParam param = params.get(position);
			View page;
			if (param.getType() == 3) {
				// a chat file: its name, size and download or preview button
				page = getLayoutInflater().inflate(R.layout.chat_files_otherfile, container, false);
				((TextView) page.findViewById(R.id.header_title)).setText(R.string.chat_files);
				page.findViewById(R.id.header_back).setOnClickListener(closeListener);
			} else {
				page = getLayoutInflater().inflate(R.layout.item_gallery_picture, container, false);
				page.findViewById(R.id.picture_view).setOnClickListener(closeListener);
			}
			container.addView(page);
			pages.put(position, page);
			helper.showGalleryItem(page, param);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			if (pages.get(position) == object) {
				pages.remove(position);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private final View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
