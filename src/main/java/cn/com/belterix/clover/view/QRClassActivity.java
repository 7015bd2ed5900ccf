/*
 * Looks up a class by the code passed in the intent, shows its name, and lets the user join it.
 * onCreate starts the name lookup with the host's school id and the code. Its listener hides the
 * spinner and reveals the add button only on a successful result. Clicking add runs the join task
 * with the trimmed code. The join listener then records the new class id in preferences and on the
 * host, and either closes this screen or opens Main with the returned configs. The loading image,
 * the add button's enabled state and the code read in onCreate are shared by both steps.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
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
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetClassNameTask;
import cn.com.belterix.clover.album.task.JoinClassByCodeTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.entity.JoinClassResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.tools.SharedPreferenceUtils;

public class QRClassActivity extends BaseActivity {

	private AppContext appContext;
	private HeaderView mHeaderView;
	@Bind(R.id.loading) ImageView loading;
	@Bind(R.id.number)	TextView tvNumber;
	@Bind(R.id.name)	TextView tvName;
	@Bind(R.id.icon)	ImageView icon;
	@Bind(R.id.add)	Button btAdd;
	private Animation animLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_class_activity);
		appContext = AppContext.getInstance();
		
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.class_code_add);
		
		animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		
		// The same code drives both the lookup and the later join; it is final so the click
		// listener can reuse it.
		final String id = getIntent().getStringExtra("classCode");
		initSearchTask(id);
		loading.startAnimation(animLoading);
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(animLoading);
				// The button stays disabled while the join runs, so repeated taps cannot start
				// parallel joins; both join listener callbacks enable it again.
				btAdd.setEnabled(false);
				initTask(id);
			}
		});
	}
	
	private void initSearchTask(String classCode){
		GetClassNameTask mTask = new GetClassNameTask(this);
		mTask.setTaskListener(searchListener);
		mTask.execute(appContext.getHost().getSchoolId(),classCode);
	}
	
	private BaseTask.TaskListener<Result> searchListener = new BaseTask.TaskListener<Result>() {

		@Override
		public void onSucess(Result result) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			// The add button stays hidden unless the lookup succeeds, so a failed lookup leaves
			// nothing to join; on success the result's message holds the class name.
			if(result.isSuccess()){
				tvName.setText(result.getMessage());
				btAdd.setVisibility(View.VISIBLE);
			}else{
				FoxToast.showWarning(QRClassActivity.this, result.getMessage(), 1000);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			FoxToast.showWarning(QRClassActivity.this, exception.getMessage(), 1000);
		}
	};
		
	private void initTask(String classCode){
		final JoinClassByCodeTask byCodeTask = new JoinClassByCodeTask();
		byCodeTask.setTaskListener(taskListener);
		byCodeTask.execute(classCode.trim());
	}
	
	private BaseTask.TaskListener<JoinClassResult> taskListener = new BaseTask.TaskListener<JoinClassResult>() {

		@Override
		public void onFailed(AlbumConnectException exception) {
			btAdd.setEnabled(true);
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			FoxToast.showWarning(QRClassActivity.this, exception.getCause().getMessage(), 1000);
		}

		@Override
		public void onSucess(JoinClassResult result) {
			btAdd.setEnabled(true);
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			if(result.isSuccess()){
				if(result.isApprove()){
					// Class ids are kept as one comma-joined string. With nothing stored, joining
					// class 12 gives ",12", and joining 34 next gives ",12,34". The host is
					// updated before the preference is written, so both reads see the same old
					// string.
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					AppContext.getInstance().getHost().setClassId(
							prefer.getString("key_class_id", "")+","+result.getClassId());
					prefer.put("key_class_id", prefer.getString("key_class_id", "")+","+result.getClassId());
					FoxToast.showToast(QRClassActivity.this, R.string.join_success, 1000);
					finish();
				}else {
					
					FoxToast.showToast(QRClassActivity.this, R.string.join_succes, 1000);
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					AppContext.getInstance().getHost().setClassId(
							prefer.getString("key_class_id", "")+","+result.getClassId());
					prefer.put("key_class_id", prefer.getString("key_class_id", "")+","+result.getClassId());
					// This path also stores the school id and the configs returned by the join,
					// then opens Main and broadcasts the login-finish action before closing.
					prefer.put("key_user_school_id", appContext.getHost().getSchoolId());
					
					Configs configs = result.getConfigs();
					AppContext.getInstance().getSettingManager().saveLoginConfig(configs);
					
					Intent intent = new Intent(QRClassActivity.this,Main.class);
					startActivity(intent);
					sendExitInfo();
					finish();
				}
			}else{
				if(result != null && result.getMsg() != null){
					FoxToast.showWarning(QRClassActivity.this, result.getMsg(), 1000);
				}else {
					FoxToast.showWarning(QRClassActivity.this, R.string.join_fail, 1000);
				}
			}
		}
	};
	
	/**
	 * Sends the login-finish action only to this app's own package.
	 */
	private void sendExitInfo() {
		Intent intent = new Intent();
		intent.setAction("com.belterix.login.finish");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
