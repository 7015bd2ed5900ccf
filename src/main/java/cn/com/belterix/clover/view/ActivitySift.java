/*
 * Lets the user pick one option in each of four activity filters (about me, ranking, start time
 * and status), each shown as a grid over its own SiftDTO list. Choices passed in through the
 * intent extras are preselected. A grid click stores the tapped SiftDTO in that group's cur field
 * and moves its adapter's highlight. The OK label returns all four choices with result code 1,
 * while back closes the screen without setting a result.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MyGridView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.ArrayList;

/**
 * 活动查询器
 *
 */
public class ActivitySift extends BaseActivity {
	/**
	 * header
	 */
	private HeaderView headerView;
	private ImageView headerBack;
	private TextView tvOk;

	/**
	 * 关于我
	 */
	@Bind(R.id.gv_about_me)
	MyGridView gvAboutMe;
	/**
	 * Each group keeps the same trio: the option list, the adapter drawing it and the chosen
	 * option, which stays null until passed in or clicked.
	 */
	private ArrayList<SiftDTO> aboutMeList = new ArrayList<SiftDTO>();
	private SiftAdater aboutMeAdapter;
	private SiftDTO curAboutMe;

	/**
	 * 排序
	 */
	@Bind(R.id.gv_about_ranking)
	MyGridView gvAboutRanking;
	private ArrayList<SiftDTO> aboutRankingList = new ArrayList<SiftDTO>();
	private SiftAdater aboutRankingAdapter;
	private SiftDTO curAboutRanking;

	/**
	 * 开始时间
	 */
	@Bind(R.id.gv_about_time)
	MyGridView gvAboutTime;
	private ArrayList<SiftDTO> aboutTimeList = new ArrayList<SiftDTO>();
	private SiftAdater aboutTimeAdapter;
	private SiftDTO curAboutTime;

	/**
	 * 活动状态
	 */
	@Bind(R.id.gv_about_status)
	MyGridView gvAboutStatus;
	private ArrayList<SiftDTO> aboutStatusList = new ArrayList<SiftDTO>();
	private SiftAdater aboutStatusAdapter;
	private SiftDTO curAboutStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sift);
		initHeader(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			curAboutMe = (SiftDTO) bundle.getSerializable("curAboutMe");
			curAboutRanking = (SiftDTO) bundle.getSerializable("curAboutRanking");
			curAboutTime = (SiftDTO) bundle.getSerializable("curAboutTime");
			curAboutStatus = (SiftDTO) bundle.getSerializable("curAboutStatus");
		}
		initDefData();
	}

	private void initDefData() {
		// 关于我
		ContactItem host = AppContext.getInstance().getHost();
		// An empty id marks the unfiltered option, put first in the about me, time and status
		// lists so getView's position-0 rule highlights it when the current choice has an empty
		// id.
		aboutMeList.add(new SiftDTO("", getString(R.string.activity_all)));
		// 如果登录者不是学生也不是家长，既是老师或者是管理员，就能看到我（管理员）发布的活动
		if (!host.isParent() && !host.isStudent()) {
			aboutMeList.add(new SiftDTO("publish", getString(R.string.my_published_activity)));
		}
		aboutMeList.add(new SiftDTO("join", getString(R.string.my_joined_activity)));
		aboutMeAdapter = new SiftAdater(aboutMeList, ActivitySift.this);
		gvAboutMe.setAdapter(aboutMeAdapter);
		// setCurPosition ignores null, so with no incoming choice the adapter keeps the SiftDTO it
		// was built with.
		aboutMeAdapter.setCurPosition(curAboutMe);
		gvAboutMe.setOnItemClickListener(gvAboutMeItemClick);
		
		// 排序
		aboutRankingList.add(new SiftDTO("default", getString(R.string.new_publish)));
		aboutRankingList.add(new SiftDTO("user", getString(R.string.most_attends)));
		aboutRankingList.add(new SiftDTO("comment", getString(R.string.hot_comments)));
		aboutRankingAdapter = new SiftAdater(aboutRankingList, ActivitySift.this);
		gvAboutRanking.setAdapter(aboutRankingAdapter);
		aboutRankingAdapter.setCurPosition(curAboutRanking);
		gvAboutRanking.setOnItemClickListener(gvAboutRankingItemClick);

		// 限制时间
		aboutTimeList.add(new SiftDTO("", getString(R.string.no_limited_time)));
		aboutTimeList.add(new SiftDTO("week", getString(R.string.last_week)));
		aboutTimeList.add(new SiftDTO("month", getString(R.string.last_month)));
		aboutTimeList.add(new SiftDTO("quarter", getString(R.string.last_quarter)));
		aboutTimeList.add(new SiftDTO("term", getString(R.string.last_semester)));
		aboutTimeAdapter = new SiftAdater(aboutTimeList, ActivitySift.this);
		gvAboutTime.setAdapter(aboutTimeAdapter);
		aboutTimeAdapter.setCurPosition(curAboutTime);
		gvAboutTime.setOnItemClickListener(gvAboutTimeItemClick);
		
		// 活动状态
		aboutStatusList.add(new SiftDTO("", getString(R.string.no_limited_status)));
		aboutStatusList.add(new SiftDTO("willBegin", getString(R.string.will_begin)));
		aboutStatusList.add(new SiftDTO("inProgress", getString(R.string.in_progress)));
		aboutStatusList.add(new SiftDTO("isOver", getString(R.string.is_over)));
		aboutStatusAdapter = new SiftAdater(aboutStatusList, ActivitySift.this);
		gvAboutStatus.setAdapter(aboutStatusAdapter);
		aboutStatusAdapter.setCurPosition(curAboutStatus);
		gvAboutStatus.setOnItemClickListener(gvAboutStatusItemClick);
	}

	/**
	 * 初始化导航
	 * 
	 * @param savedInstanceState
	 */
	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.tv_sort);
		headerBack = headerView.getRivBack();
		// The plus icon is hidden, and the operate text is shown and relabelled to serve as the OK
		// button.
		headerView.getRivPlus().setVisibility(View.GONE);
		tvOk = headerView.getOperateTextView();
		tvOk.setVisibility(View.VISIBLE);
		tvOk.setText(R.string.tv_ok);
		// 返回
		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 确定
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Groups that were neither passed in nor clicked are sent as null extras.
				Intent intent = new Intent();
				intent.putExtra("curAboutMe", curAboutMe);
				intent.putExtra("curAboutRanking", curAboutRanking);
				intent.putExtra("curAboutTime", curAboutTime);
				intent.putExtra("curAboutStatus", curAboutStatus);
				setResult(1, intent);
				finish();
			}
		});
	}

	/**
	 * 关于和排序的GridView监听事件
	 */
	private AdapterView.OnItemClickListener gvAboutMeItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes aboutMeList directly because the adapter shows that same list
			// in order; the other three listeners follow the same pattern.
			curAboutMe = aboutMeList.get(position);
			aboutMeAdapter.setCurPosition(curAboutMe);
		}
	};
	private AdapterView.OnItemClickListener gvAboutRankingItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			curAboutRanking = aboutRankingList.get(position);
			aboutRankingAdapter.setCurPosition(curAboutRanking);
		}
	};
	private AdapterView.OnItemClickListener gvAboutTimeItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			curAboutTime = aboutTimeList.get(position);
			aboutTimeAdapter.setCurPosition(curAboutTime);
		}
	};

	/**
	 * 状态的GridView监听事件
	 */
	private AdapterView.OnItemClickListener gvAboutStatusItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			curAboutStatus = aboutStatusList.get(position);
			aboutStatusAdapter.setCurPosition(curAboutStatus);
		}
	};

	/**
	 * 
	 * 适配器
	 * 
	 *
	 */
	private class SiftAdater extends BaseAdapter {
		private ArrayList<SiftDTO> list;
		private LayoutInflater inflater;
		/**
		 * Starts as a new SiftDTO rather than null, and setCurPosition only stores non-null
		 * values, so getView always has an object to compare against.
		 */
		private SiftDTO curPosition = new SiftDTO();// 当前选中项保存在这里

		public SiftAdater(ArrayList<SiftDTO> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list reports zero items.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 设置当前选中项
		 * @param pos
		 */
		public void setCurPosition(SiftDTO pos) {
			// Null is ignored so the earlier choice stays; a real choice triggers a redraw to move
			// the highlight.
			if (pos != null) {
				curPosition = pos;
				this.notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused: a row is inflated and its TextView cached in a ViewHolder tag only
			// when no convertView is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_new_sift, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SiftDTO item = list.get(position);
			// Matching is by id, not by object, so a SiftDTO restored from the intent still
			// highlights the equal option built here. An empty current id lights position 0;
			// otherwise the row whose id equals it is lit. Example: a curAboutTime with id "month"
			// lights the third time option.
			if (curPosition != null && item != null) {
				if (StringUtils.isEmpty(curPosition.getId()) && position == 0) {
					holder.tv_name.setBackgroundResource(R.drawable.bg_new_sift_slected);
					holder.tv_name.setTextColor(Color.WHITE);
				} else if (item.getId().equals(curPosition.getId())) {
					holder.tv_name.setBackgroundResource(R.drawable.bg_new_sift_slected);
					holder.tv_name.setTextColor(Color.WHITE);
				} else {
					holder.tv_name.setBackgroundResource(R.drawable.bg_new_sift_normal);
					holder.tv_name.setTextColor(getResources().getColor(R.color.main_text));
				}
			}
			// The name is set outside the highlight check, so it is applied whichever branch ran.
			holder.tv_name.setText(item.getName());
			return convertView;
		}

		/**
		 * Holds the row's name view so reused rows skip findViewById.
		 */
		class ViewHolder {
			public TextView tv_name;
		}
	}
}
