/*
 * Shows a group described by a GroupQRModel from the intent and lets the current user join it.
 * onCreate loads the group avatar, then requestDatas fetches the group's name and member count
 * through TweetService and reveals the add button; the count and name are kept in fields. Clicking
 * add runs addGroup, which asks the service to add the host user to the group. On success it opens
 * the group chat with a ForumDTO built from the kept values. Both requests run as BaseTask
 * instances that cancel a still-running earlier task before starting, and both share the loading
 * spinner.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

public class QRGroupActivity extends BaseActivity {

	private AppContext appContext;
	private HeaderView mHeaderView;
	private GroupQRModel groupQRModel;
	private BitmapManager bitmapManager;
	@Bind(R.id.icon) ImageView icon;//头像
	@Bind(R.id.add)	Button btAdd;
	@Bind(R.id.loading) ImageView loading;
	private Animation animLoading;
	@Bind(R.id.name) TextView tvName;
	@Bind(R.id.number) TextView tvNumber;
	private TweetService tweetService;
	private BaseTask<Void, SuccessMessageModel> addGroupTask;
	private BaseTask<Void, ForumMemberDTO> requestDataTask;
	/**
	 * Member count and group name from the last successful info request, used by addGroup's
	 * success path to build the chat DTO; they hold 0 and null until that request succeeds.
	 */
	private int total;
	private String name;
	private HttpUtils httpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_group_activity);
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.group_code_add);
		
		groupQRModel = (GroupQRModel) getIntent().getSerializableExtra("groupCode");
		bitmapManager = appContext.getBitmapManager();
		// The avatar address comes from the HTTP host and the group id, so the avatar can load
		// before the group details arrive.
		String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), groupQRModel.getId());
		bitmapManager.displayForumAvatarImage(avatarUrl, icon);
		
		requestDatas(groupQRModel.getId(),groupQRModel.getUid());
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGroup();
				btAdd.setEnabled(false);
				showLoading();
			}
		});
	}
	
	private void showLoading(){
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(animLoading);
	}
	private void hideLoading(){
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}
	
	private void addGroup(){
		// Only a task still in RUNNING state is cancelled; the field is then replaced, so the
		// listener set below belongs to the new task.
		if(addGroupTask != null && addGroupTask.getStatus() == AsyncTask.Status.RUNNING){
			addGroupTask.cancel(true);
		}
		addGroupTask = new BaseTask<Void, SuccessMessageModel>() {
			@Override
			protected SuccessMessageModel doInBackground(Void... params) {
				SuccessMessageModel data = null;
				try {
					Gson gson = new Gson();
					// A failure in the call or in parsing leaves data null and passes the error to
					// publishProgress instead of throwing from the background thread.
					String json = tweetService.addGroupById(QRGroupActivity.this, 
							appContext.getHost().getId(), groupQRModel.getId(), groupQRModel.getUid());
					data = gson.fromJson(json, SuccessMessageModel.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		addGroupTask.setTaskListener(new BaseTask.TaskListener<SuccessMessageModel>() {
			@Override
			public void onSucess(SuccessMessageModel result) {
				hideLoading();
				btAdd.setEnabled(true);
				// A null result is reported as a network error; an unsuccessful result shows the
				// server's message instead.
				if(result != null ){
					if(result.isSuccess()){
						FoxToast.showToast(getApplicationContext(), R.string.join_succes, 0);
						ForumDTO dto = new ForumDTO();
						// The DTO describes the group for the chat screen. Field id 3 matches the
						// type used when loading the info, and the total counts the user who just
						// joined, so 12 members becomes 13.
						dto.setId(Long.valueOf(groupQRModel.getId()));
						dto.setFieldId(3l);
						dto.setTotal(total + 1);
						dto.setName(name);
						UIUtils.toChatView(QRGroupActivity.this, groupQRModel.getId(), dto);
						finish();
					}else{
						FoxToast.showWarning(getApplicationContext(), result.getMsg(), 0);
					}
				}else {
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoading();
				btAdd.setEnabled(true);
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
		addGroupTask.execute();
	}
	
	
	//获取id对应的数据
	private void requestDatas(final String id,final String shareUid){
		showLoading();
		if(requestDataTask != null && requestDataTask.getStatus() == AsyncTask.Status.RUNNING){
			requestDataTask.cancel(true);
		}
		requestDataTask = new BaseTask<Void, ForumMemberDTO>() {
			@Override
			protected ForumMemberDTO doInBackground(Void... params) {
				ForumMemberDTO data = null;
				try {
					// Loads the group by its numeric id as the host user, passing the sharer's uid
					// from the QR data; a non-numeric id throws here and is caught below.
					data = tweetService.loadForumInfo(
							shareUid,
							Long.valueOf(id),3l, QRGroupActivity.this,appContext.getHost().getId());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
			
		};
		
		requestDataTask.setTaskListener(new BaseTask.TaskListener<ForumMemberDTO>() {
			@Override
			public void onSucess(ForumMemberDTO result) {
				hideLoading();
				if(result != null){
					tvName.setText(result.getName());
					total = result.getTotal();
					tvNumber.setText(result.getTotal() + getString(R.string.member));
					name = result.getName();
					// The add button is enabled and shown only after details arrive, because the
					// join path needs the kept name and total.
					btAdd.setEnabled(true);
					btAdd.setVisibility(View.VISIBLE);
				}else {
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoading();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
		requestDataTask.execute();
		
	}

}
