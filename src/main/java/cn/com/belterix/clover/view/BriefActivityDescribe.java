/*
 * Shows the details of one activity passed in through the launching intent, along with the avatars
 * of a page of its attendees. onCreate inflates the layout, registers with the shared
 * MsgObservable and reads the activity bean and creator flag from the extras. It then fills the
 * views in initUI and starts requestHeadList, whose background result replaces mAttendList and
 * refreshes HeadAdapter. Clicks on the cover, the attendee row and three buttons open other
 * screens with the activity id. When update receives an edited bean it only sets a flag, and
 * onResume re-runs initUI, so edits made elsewhere appear on return; onDestroy removes the
 * observer.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bean.AttendBean;
import cn.com.belterix.clover.bean.AttendListBean;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**活动简介
 * 活动编辑
 */
public class BriefActivityDescribe extends BaseActivity implements View.OnClickListener,Observer{

	@Bind(R.id.rl_activity_desc_attends)   	  RelativeLayout 	rl_activity_desc_attends;  //参加人数布局
	@Bind(R.id.gv_activity_desc) 			  CustomGridView 	gv_activity_desc;         //参加人数头像gridView
	@Bind(R.id.tv_activity_desc_time)         TextView    		tv_activity_desc_time;    //活动时间
	@Bind(R.id.tv_activity_desc_name) 		  TextView 			tv_activity_desc_name;    //活动发起人姓名
	@Bind(R.id.tv_activity_desc_title) 	  	  TextView 			tv_activity_desc_title;   //活动标题
	@Bind(R.id.tv_activity_desc_desc) 		  TextView 			tv_activity_desc_desc;    //活动简介
	@Bind(R.id.tv_activity_desc_attends) 	  TextView 			tv_activity_desc_attends; //参与人数
	@Bind(R.id.iv_activity_desc_details_image) ImageView		iv_activity_desc_details_image; //活动图片
	@Bind(R.id.tv_activity_desc_loacation)    TextView 			tv_activity_desc_loacation;//活动地点

	private BitmapManager  bitmapManager;//加载图片
	private HttpUtils      httpUtils;    //拼接图片URL地址
	private HeaderView		mHeaderView;
	private TextView		tvEdit;
	private HeadAdapter    mHeadAdapter;//头像数据适配器
	/**
	 * The activity being shown. It is set from the extras in onCreate, replaced by update, and
	 * read by initUI, every click handler and the attendee request, so it must be non-null before
	 * initUI runs.
	 */
	private ActivityListItemBean mLastActivityBean;
	/**
	 * Only controls whether the header's edit text is shown and wired in initUI.
	 */
	private boolean		 isCreator = false;
	/**
	 * Backing list for HeadAdapter. A successful request replaces it wholesale rather than
	 * appending, so only the latest page is shown.
	 */
	private List<AttendBean> mAttendList   = new ArrayList<AttendBean>();//参加人数
	/**
	 * Page size sent with each attendee request.
	 */
	private int				 PAGE_LIMIT    = 20;              //返回头像的数量
	/**
	 * Kept so that a request still running can be cancelled before a new one starts.
	 */
	private BaseTask<Void, AttendListBean> requestDataTask; //加载参加人数列表任务
	/**
	 * One-based page index sent with the attendee request; onCreate sets it to 1 before the first
	 * request.
	 */
	private int              mCurrentPage; //当前页码
	private ActivityApiImpl  api = new ActivityApiImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.brief_activity_desc);//设置视图布局
		// Registered early so that edits broadcast while this screen exists reach update; it is
		// deregistered in onDestroy.
		MsgObservable.getInstance().addObserver(this);
		httpUtils    = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		initHeaderView(savedInstanceState);
		// Extras may be absent, in which case the bean stays null and isCreator stays false.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mLastActivityBean = (ActivityListItemBean)extras.getSerializable("activity_bean_2");
			isCreator = extras.getBoolean("isCreator", false);
		}
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
		mHeadAdapter       = new HeadAdapter();//参与人数头像列表
		// The adapter reads mAttendList on every call, so it can be attached while the list is
		// still empty; getCount then returns 0.
		gv_activity_desc.setAdapter(mHeadAdapter);
		rl_activity_desc_attends.setOnClickListener(this);
		iv_activity_desc_details_image.setOnClickListener(this);
		findViewById(R.id.btn_activity_desc_reply).setOnClickListener(this);
		findViewById(R.id.btn_activity_desc_opus).setOnClickListener(this);
		findViewById(R.id.btn_activity_desc_result).setOnClickListener(this);
		// Runs after the bean has been read from the extras, since every line of initUI
		// dereferences mLastActivityBean.
		initUI();//初始化UI界面显示
		mCurrentPage = 1;
		// The page must be set before this call because the background task reads mCurrentPage
		// when it runs.
		requestHeadList();
	}
	
	private void initHeaderView(Bundle savedState) {
	    mHeaderView = new HeaderView(this, ViewType.ACTIVITY_BRIEF_INTRODUCTION);
        mHeaderView.onCreate(savedState);
        mHeaderView.setTitle(getString(R.string.activity_brief_introduction));
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View v) {
                return false;
            }
        });
        
        // The header's operate text becomes the edit entry; initUI shows and wires it only for
        // creators.
        tvEdit= mHeaderView.getOperateTextView();
        tvEdit.setText(getString(R.string.edit_hint));
	}

    /**
	 * 初始化界面数据
	 */
	private void initUI() {
	    // The edit entry opens CreateActivityActivity in edit mode with the current bean. The
	    // listener is set again on each initUI call, replacing the earlier one.
	    if (isCreator && tvEdit != null) {
	        tvEdit.setVisibility(View.VISIBLE);
	        
	        tvEdit.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BriefActivityDescribe.this, CreateActivityActivity.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("activity_bean", mLastActivityBean);
                    startActivity(intent);
                }
            });
	    }
        // Every text view is fully overwritten from the bean, because initUI also runs again from
        // onResume after an edit.
        tv_activity_desc_title.setText(mLastActivityBean.getTitle());
        // Shows start, the "to" string and end only when both ends are present; if either is null,
        // DateUtils' current date is shown instead.
        if (mLastActivityBean.getStart() != null && mLastActivityBean.getEnd() != null) {
            tv_activity_desc_time.setText(new StringBuilder()
            .append(mLastActivityBean.getStart())
            	                                 .append(getString(R.string.to))
            	                                 .append(mLastActivityBean.getEnd()).toString());
        } else {
            tv_activity_desc_time.setText(DateUtils.getDate());
        }
        tv_activity_desc_loacation.setText(mLastActivityBean.getLocation());
        tv_activity_desc_attends.setText(String.valueOf(mLastActivityBean.getAttends()));
        tv_activity_desc_name.setText(mLastActivityBean.getPublisher());
        tv_activity_desc_desc.setText(mLastActivityBean.getDescription());
        // The placeholder is used when the cover is null or has neither an id nor a resource path.
        // Otherwise a thumbnail URL is built from the HTTP host and the cover and handed to
        // BitmapManager to display.
        FoxBitmap cover = mLastActivityBean.getCover();
        if(cover == null) {
            iv_activity_desc_details_image.setImageResource(R.drawable.activity_no_picture_thumb);
        } else if (cover.getId() == null && cover.getResPath() == null) {
            iv_activity_desc_details_image.setImageResource(R.drawable.activity_no_picture_thumb);
        } else {
            String thumbPictureUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(), cover);
            this.bitmapManager.displayImage(thumbPictureUrl, iv_activity_desc_details_image);
        }
    }
	
	/**
	 * 获取头像列表
	 */
	private void requestHeadList() {
		// Only a RUNNING task is cancelled; a pending or finished one is simply replaced by the
		// new task.
		if(requestDataTask != null && requestDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestDataTask.cancel(true);
		}
		requestDataTask = new BaseTask<Void, AttendListBean>() {
            @Override
            protected AttendListBean doInBackground(Void... params) {
            	AttendListBean tempDatas = null;
                try {
                	// Runs off the UI thread. On an exception, the message is wrapped in an
                	// AlbumConnectException and passed to publishProgress, and null is returned.
                	tempDatas = api.requestAttendList(mLastActivityBean.getId(), mCurrentPage,PAGE_LIMIT);
                } catch(Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return tempDatas;
            }
        };
        requestDataTask.setTaskListener(new BaseTask.TaskListener<AttendListBean>(){

			@Override
			public void onSucess(AttendListBean result) {
			    // A null result, or one not marked successful, leaves the current list and grid
			    // untouched.
			    if (result != null && result.isSuccess()) {
			        mAttendList = result.getList();
			        mHeadAdapter.notifyDataSetChanged();
			    }
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
			    // Shows a network-error toast; the list that is already displayed stays as it is.
			    FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        requestDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onClick(View v) {
	    // Dispatches by view id; the opus and result buttons share one branch.
	    switch (v.getId()) {
        case R.id.iv_activity_desc_details_image:
            FoxBitmap cover = mLastActivityBean.getCover();
            // Opens the gallery only under the same check initUI uses to choose a thumbnail over
            // the placeholder; index 0 shows that single cover.
            if (cover != null && (cover.getId() != null || cover.getResPath() != null)) {
                UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(), 0, cover);
            }
            break;

        case R.id.rl_activity_desc_attends:
            // 查看所有参与人列表
            Intent i = new Intent(this, AttendListActivity.class);
            // Extra keys here are exact strings, so the receiving screen must read the same key.
            i.putExtra("ativityId", mLastActivityBean.getId());
            startActivity(i);
            break;
        case R.id.btn_activity_desc_reply:
            startActivity(new Intent(this, ReplyActivityActivity.class).putExtra("id", mLastActivityBean.getId()));
            break;
        case R.id.btn_activity_desc_opus:
        case R.id.btn_activity_desc_result:
            // isOpusResult is false for btn_activity_desc_opus and true for
            // btn_activity_desc_result; both send the activity id under "id".
            startActivity(new Intent(this, ChooseBitmapActivity.class).putExtra("id", mLastActivityBean.getId())
                    .putExtra("isOpusResult", v.getId() == R.id.btn_activity_desc_result));
            break;
        default:
            break;
        }
	}

    @Override
    protected void onResume() {
        // update only flags a change; the views are rebuilt here when the screen returns to the
        // front. The flag is then cleared so later resumes skip the rebuild.
        if (isEidted) {
            initUI();
            isEidted = false;
        }
        super.onResume();
    }

    /**
     * Grid adapter over mAttendList that shows one avatar and name per attendee. Tapping an avatar
     * opens SignatureActivity for that user.
     */
    private class HeadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, for example when a successful result carried no list.
			return mAttendList == null ? 0 : mAttendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converVeiw, ViewGroup parent) {
			// Reuses a recycled cell when one is given; ViewHolderUtil.get then finds the child
			// views by id within that cell.
			if(converVeiw == null) {
				converVeiw = View.inflate(BriefActivityDescribe.this, R.layout.attend_head_item,null);
			}
			ImageView ivHead = (ImageView) ViewHolderUtil.get(converVeiw, R.id.iv_attend_head);
			TextView  tvName = (TextView) ViewHolderUtil.get(converVeiw, R.id.tv_attend_name);
			AttendBean bean  = mAttendList.get(position);
			// Captured as final for the click listener below. The listener is replaced on every
			// getView call, so a recycled cell always opens the user at its current position.
			final long        uid   = bean.getUid();
			final String      name  = bean.getName();
			// The avatar URL is built from the host and the uid converted to a string.
			String 			  url 	= Constants.buildAvatarUrl(httpUtils.getHost(),String.valueOf(uid));
			bitmapManager.displayAvatarImage(url, ivHead);
			ivHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					  Intent intent = new Intent();
			          intent.putExtra("key_user_center_id", String.valueOf(uid));
			          intent.putExtra(SignatureActivity.NAME,name);
			          intent.setClass(BriefActivityDescribe.this, SignatureActivity.class);
			          startActivity(intent);
				}
			});
			tvName.setText(bean.getName());
			return converVeiw;
		}
		
	}

    @Override
    protected void onDestroy() {
        // Without this removal, the shared observable would keep this activity registered and
        // could notify it after it is destroyed.
        MsgObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
    
    /**
     * Set by update and consumed by onResume; false means the views already match
     * mLastActivityBean.
     */
    private boolean isEidted = false;
    @Override
    public void update(Observable observable, Object data) {
        // Data that is not a Message is ignored. For what 256, obj is cast to ActivityListItemBean
        // and becomes the bean shown.
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                case 256:
                    ActivityListItemBean itemBean = (ActivityListItemBean) msg.obj;
                    this.mLastActivityBean = itemBean;
                    // Only sets the flag; initUI is deferred to onResume rather than called here.
                    isEidted = true;
                    break;
            default:
                break;
            }
        }
        
    }
}
