package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.fragment.NoticeDetailFragment;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of the notice list, one {@link NoticeDetailFragment} per page, opened at the
 * notice tapped (extra "position"). The list is the one the notice list shares through AppContext; a notice found deleted leaves
 * it.
 */
public class NoticeDetailView extends BaseActivity implements ViewPager.OnPageChangeListener,
		NoticeDetailFragment.NoticeDeletedCallBack {

	private ViewPager pager;
	private HeaderView headerView;
	private List<TweetItem> items;
	private NoticePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_view);
		items = AppContext.getInstance().getNoticeItems();
		if (items == null) {
			items = new ArrayList<TweetItem>();
		}
		int position = getIntent().getIntExtra("position", 0);

		headerView = new HeaderView(this, ViewType.TWEET_NOTIFIFATION);
		headerView.onCreate(savedInstanceState);
		pager = (ViewPager) findViewById(R.id.notice_detail_pager);
		adapter = new NoticePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		if (position > 0 && position < items.size()) {
			pager.setCurrentItem(position, false);
		}
		refresh();
	}

	/** Shows which notice of how many is on screen. */
	public void refresh() {
		if (items.isEmpty()) {
			headerView.setTitle(R.string.from_notification);
		} else {
			headerView.setTitle(getString(R.string.from_notification) + " (" + (pager.getCurrentItem() + 1) + "/"
					+ items.size() + ")");
		}
	}

	/** Drops the page after the calling fragment has finished (it still shows its toast). */
	@Override
	public void onDeleted(final TweetItem item) {
		pager.post(new Runnable() {
			@Override
			public void run() {
				items.remove(item);
				adapter.notifyDataSetChanged();
				if (items.isEmpty()) {
					finish();
				} else {
					refresh();
				}
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		refresh();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Tells each page whether it is the one shown (its user-visible hint), as newer pager adapters
	 * do: this support library's adapter only sets the menu visibility.
	 */
	private class NoticePagerAdapter extends FragmentStatePagerAdapter {

		private Fragment primary;

		NoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return NoticeDetailFragment.newInstance(items.get(position), NoticeDetailView.this);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragment != primary) {
				fragment.setUserVisibleHint(false);
			}
			return fragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			if (object != primary) {
				if (primary != null) {
					primary.setUserVisibleHint(false);
				}
				primary = (Fragment) object;
				if (primary != null) {
					primary.setUserVisibleHint(true);
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// After a deletion every page is built anew from the list.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
