/*
 * Shows the remote jobs for one modeId as two swappable lists, queued and completed, under a
 * two-way header toggle. The toggle sets upDateType and calls updateListView, which refills the
 * shared jobs list and hands it to the visible adapter. Between onResume and onPause a
 * RemotoObserver passes each status change to the loading adapter and posts a refresh to the
 * main-thread handler. A connectivity receiver also listens for network changes. The header's
 * operate text removes the completed jobs for this modeId through the remote provider.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.LoadCompleteFileAdapter;
import cn.com.belterix.clover.adapter.LoadFileAdapter;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassFilesDown extends BaseActivity{
	
	@Bind(R.id.widget_header_back) ImageView back;
    @Bind(R.id.widget_header_plus)RotateImageView clearButton;
    @Bind(R.id.files_completed_listview) ListView completedListview;
    @Bind(R.id.files_loading_listview) ListView loadingListview;
	
	private HeaderView headerView;
	private Handler mHandler;
	private LoadFileAdapter mLoadingAdapter;
	private LoadCompleteFileAdapter mCompletedAdapter;
	private RemoteManager remoteManager;
	private AppContext app ;
	/**
	 * One list instance serves both tabs: each refresh clears and refills it before giving it to
	 * whichever adapter is visible.
	 */
	private List<RemoteJob> jobs = new ArrayList<RemoteJob>();
	/**
	 * Only the header toggle changes this; any value other than 0 or 1 would make updateListView
	 * do nothing.
	 */
	private int upDateType = 0;//0 正在下载 1下载完成
	/**
	 * This scopes the queued query, the completed query and the clear action.
	 */
	int modeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_files_down);
		
		mHandler = new Handler();
		app = AppContext.getInstance();
		
		initHeaderView(savedInstanceState);
		// The default is 0 when the launching intent has no extra. It must be read before the
		// adapters are built, because LoadFileAdapter takes it.
		modeId = getIntent().getIntExtra("modeId", 0);
		remoteManager = app.getRemoteManager();
		mLoadingAdapter = new LoadFileAdapter(this,modeId);
		mCompletedAdapter = new LoadCompleteFileAdapter(this);
		loadingListview.setAdapter(mLoadingAdapter);
		completedListview.setAdapter(mCompletedAdapter);
		// The first fill runs with upDateType 0, so the screen opens on the queued list.
		updateListView();
	}

	private void initHeaderView(Bundle bundle) {

		headerView = new HeaderView(this,ViewType.TWEET_PUBLIC_WEIKE);
        headerView.onCreate(bundle);
        headerView.getTitleConversion().setVisibility(View.VISIBLE);
        headerView.setConversionVisible();

        headerView.getOperateTextView().setText(R.string.classfile_clear);
        // Field initializers run before onCreate, so clickListener is already assigned when this
        // line runs.
        headerView.getOperateTextView().setOnClickListener(clickListener);

        headerView.getConversionLeftTextView().setText(getString(R.string.classfile_ongoing));
        headerView.getConversionRightTextView().setText(getString(R.string.classfile_over));

        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

            @Override
            public boolean onClick(View v) {
            	switch (v.getId()) {
				case R.id.widget_header_conversion_chat:
					upDateType = 0;
					headerView.getOperateTextView().setVisibility(View.GONE);
					headerView.selectConversionChat();
					updateListView();
					break;
				case R.id.widget_header_conversion_contacts:
					upDateType = 1;
					headerView.getOperateTextView().setVisibility(View.VISIBLE);
					headerView.selectConversionContacts();
					updateListView();
					break;
				
				default:
					break;
				}
            	
                
                return false;
            }

        });
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The provider call is skipped when there is nothing to remove. Otherwise all
			// completed jobs go in one call.
			List<RemoteJob> list = app.getRemoteManager().getCompletedRemotes(modeId);
			if(!CollectionUtils.isEmpty(list)){
				remoteManager.getRemoteProvider().removeRemotes(list.toArray(new RemoteJob[list.size()]));
			}
		}
	};
	
	/**
	 * 切换ListView状态（upDateType：0 正在下载 1下载完成）
	 */
	protected void updateListView() {
		switch (upDateType) {
		case 0:
			completedListview.setVisibility(View.GONE);
			loadingListview.setVisibility(View.VISIBLE);
			jobs.clear();
			// Queued jobs come from the loading adapter, while completed ones come from the remote
			// manager.
			jobs.addAll(mLoadingAdapter.getQueuedJobs(modeId));
			mLoadingAdapter.setList(jobs);

			break;
		case 1:
			completedListview.setVisibility(View.VISIBLE);
			loadingListview.setVisibility(View.GONE);
			jobs.clear();
			jobs.addAll(remoteManager.getCompletedRemotes(modeId));
			// The manager's order is reversed for display, so [A, B, C] shows as C, B, A.
			Collections.reverse(jobs);
			mCompletedAdapter.setList(jobs);

			break;
		}
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Registration here and removal in onPause keep the observer and the receiver paired with
		// the visible lifecycle.
		AppContext.getInstance().getRemoteManager().registerRemoteObserver(observer);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadcastReceiver,intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(observer);
		unregisterReceiver(broadcastReceiver);
	}

	private void reDownLoad(){
		
	}
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取手机的连接服务管理器，这里是连接管理器类
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, so the null check comes
			// before isConnected.
			if (info != null && info.isConnected()) {
				reDownLoad();
			}

		}
	};
    
	private RemotoObserver observer = new RemotoObserver() {
		
		@Override
		public void onRemoteStatusChanged(RemoteManager remoteManager,
				OperatingStatus type) {
			// A null status still triggers a refresh, but the adapter keeps its previous type.
			if(type != null){
				mLoadingAdapter.setType(type);
			}
			// Removing before posting collapses a burst of status changes into one pending
			// refresh. Posting also runs updateListView on the main thread, because the Handler
			// was created in onCreate.
			mHandler.removeCallbacks(updateTimeTask);
			mHandler.post(updateTimeTask);
		}
	};
	
    /**
     * This is a stable Runnable instance, so removeCallbacks can find and cancel an already queued
     * refresh.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
        	updateListView();
        }
    };
}
