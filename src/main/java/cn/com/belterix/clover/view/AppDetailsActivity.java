/*
 * Shows the details of one application from an app list and lets the user add or remove it.
 * onCreate takes the ClassApp passed in the "app" extra and fills the header from it at once.
 * getDetails then fetches the full record on a background task and fills the description,
 * developer, date, version and screenshots; until that succeeds the detail area stays hidden. The
 * operate button's look and its action both follow the string appStatus, which addApp and
 * removeApp switch between "0" and "1" on success. They also set hasOperate, so leaving by the
 * header back button or the back key returns RESULT_OK.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AppApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppScreenShot;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.VerticalScrollView;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.List;

/**
 * 应用市场，应用详情
 */
public class AppDetailsActivity extends BaseActivity {
	
	private Activity 			ctx;
	private Resources           res;
	/**
	 * One instance serves all three requests, and its calls are made on background threads.
	 */
	private AppApiImpl 			api;
	private BitmapManager       bitmapManager;
	private LoadingDialog       dialogLoading;
	
	private ClassApp            lastApp;  //之前点击的应用，用于初始化界面
	/**
	 * Each task field keeps the latest task of its kind, so one that is still running can be
	 * cancelled when the same request starts again.
	 */
	private BaseTask<Void, AppDetailsResult> getDetailsTask;
	private BaseTask<Void, MsgResult> addAppTask;
	private BaseTask<Void, MsgResult> removeAppTask;
	
	private boolean  			hasOperate; //是否进行过操作（如添加，删除操作）
	private String   			id;  //操作应用id
	/**
	 * "-1" means the app cannot be operated, "0" means it can be added and "1" means it can be
	 * removed; any other value hides the button.
	 */
	private String   			appStatus;  //操作应用标志
	
	@Bind(R.id.iv_img)
	ImageView iv_img;
	@Bind(R.id.tv_name)
	TextView tv_name;
	@Bind(R.id.tv_content_classify)
	TextView tv_content_classify;
	@Bind(R.id.tv_app_size)
	TextView tv_app_size;
	@Bind(R.id.btn_operate)
	Button btn_operate;
	
	@Bind(R.id.ll_name2)
	LinearLayout ll_name2;
	@Bind(R.id.tv_name2)
	TextView tv_name2;
	@Bind(R.id.ll_content_classify2)
	LinearLayout ll_content_classify2;
	@Bind(R.id.tv_content_classify2)
	TextView tv_content_classify2;
	@Bind(R.id.ll_app_size2)
	LinearLayout ll_app_size2;
	@Bind(R.id.tv_app_size2)
	TextView tv_app_size2;
	
	@Bind(R.id.tv_app_version)
	TextView tv_app_version;
	@Bind(R.id.tv_modify_date)
	TextView tv_modify_date;
	@Bind(R.id.tv_dev_name)
	TextView tv_dev_name;
	@Bind(R.id.hs_screenshot)
	HorizontalScrollView hs_screenshot;
	@Bind(R.id.ll_screenshot)
	LinearLayout         ll_screenshot;
	@Bind(R.id.vs_container)
	VerticalScrollView	 vs_container;
	@Bind(R.id.tv_description)
	TextView tv_description;
	@Bind(R.id.divider)
	View divider;
	
	@Bind(R.id.ll_dev_name)
	LinearLayout ll_dev_name;
	@Bind(R.id.ll_modify_date)
	LinearLayout ll_modify_date;
	@Bind(R.id.ll_app_version)
	LinearLayout ll_app_version;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_details_layout);
		
		ctx = this;
		// res must be set before initHeader, which reads the title string from it. setContentView
		// must also run first so that initHeader's findViewById calls find the header views.
		res = getResources();
		api = new AppApiImpl();
		hasOperate = false;
		initHeader();
		dialogLoading = new LoadingDialog(this);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			lastApp    = (ClassApp) bundle.get("app");
			id         = lastApp.getId();
			appStatus  = lastApp.getAppStatus();
		} else { //无法获取具体信息
			// Without extras there is nothing to show, so the activity closes before any view is
			// filled or any request is sent.
			finish();
			return;
		}
		initDefaultView();
		getDetails();
	}
	
	//初始化界面
	private void initDefaultView() {
		// Fills in only what the list item already carries (icon, name, category and size), so the
		// header shows before the network reply arrives.
		bitmapManager.displayAppIcon(iv_img,lastApp.getImg());
		vs_container.setVisibility(View.VISIBLE);
		tv_name.setText(lastApp.getName());
		tv_name2.setText(lastApp.getName());
		
		String contentClassifyStr = lastApp.getContentClassify();
		tv_content_classify.setText(contentClassifyStr);
		tv_content_classify2.setText(contentClassifyStr);
		
		long appSize = lastApp.getAppSize();
		// A size of 0 is treated as unknown: both size texts and the divider beside them are
		// hidden instead of showing a formatted zero.
		if (appSize == 0) {
			divider.setVisibility(View.GONE);
			tv_app_size.setVisibility(View.GONE);
			ll_app_size2.setVisibility(View.GONE);
		} else {
			String appSizeStr = FileUtils.formatFileSize(appSize);
			tv_app_size.setText(appSizeStr);
			tv_app_size2.setText(appSizeStr);
		}
		
		showOPButtonByStatus();//根据应用状态显示操作按钮
		
		// The listener reads appStatus at click time, so after a successful add the same button
		// removes, and the reverse. For "-1" or any other value a click does nothing.
		btn_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("0".equals(appStatus)) { //加入
					addApp();
				} else if ("1".equals(appStatus)) { //删除
					removeApp();
				}
			}
		});
		
		// Keeps the detail area hidden until getDetails succeeds and makes it visible.
		vs_container.setVisibility(View.GONE);
	}

	
	//根据应用状态显示操作按钮
	private void showOPButtonByStatus() {
		// Only the last branch hides the button, and no branch shows it again. This holds because
		// after start appStatus only moves between "0" and "1", and neither of those branches
		// changes visibility.
		if ("-1".equals(appStatus)) { //不能操作
			btn_operate.setText(res.getString(R.string.app_op_not_auth));
			btn_operate.setTextColor(res.getColor(R.color.app_op_gray));
			btn_operate.setBackgroundResource(R.drawable.bg_btn_app_not_auth);
		} else if ("0".equals(appStatus)) { //加入
			btn_operate.setText(res.getString(R.string.app_op_add));
			btn_operate.setTextColor(res.getColorStateList(R.color.app_op_add_textcolor));
			btn_operate.setBackgroundResource(R.drawable.bg_btn_app_add);
		} else if ("1".equals(appStatus)) { //移除
			btn_operate.setText(res.getString(R.string.app_op_remove));
			btn_operate.setTextColor(res.getColorStateList(R.color.app_op_remove_textcolor));
			btn_operate.setBackgroundResource(R.drawable.bg_btn_app_remove);
		} else {
			btn_operate.setVisibility(View.GONE);
		}
	}
	
	
	private void initHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.app_app_details));
		View backBtn = findViewById(R.id.header_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultIfNeed();
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the result before finishing, and the event is still passed on to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResultIfNeed();
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void setResultIfNeed() {
		// Without a successful add or remove no result is set, so the caller gets the platform
		// default, RESULT_CANCELED.
		if (hasOperate) {
			setResult(Activity.RESULT_OK);
		}
	}
	
	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}
	
	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			// The dialog is hidden, not dismissed, so the next request shows the same instance
			// again; onDestroy dismisses it.
			dialogLoading.hide();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
		super.onDestroy();
	}
	
	private String checkEmptyData(String currentValue, String defaultValue) {
		// Example: for an empty description the no_data string is returned, while "Photo editor"
		// comes back unchanged.
		if (!StringUtils.isEmpty(currentValue)) {
			return currentValue;
		} else {
			return defaultValue;
		}
	}

	//获取应用基本信息
	private void getDetails() {
		showLoadingDialog();
    	// A details request that is still running is cancelled before a new one takes its place in
    	// the field.
    	if (getDetailsTask!= null && getDetailsTask.getStatus() == AsyncTask.Status.RUNNING) {
    		getDetailsTask.cancel(true);
    	}
		getDetailsTask = new BaseTask<Void, AppDetailsResult>() {
			@Override
			protected AppDetailsResult doInBackground(Void... params) {
				AppDetailsResult result = null;
				try {
					// On any exception the message is passed on through publishProgress, wrapped
					// in an AlbumConnectException, and null is returned.
					result = api.appDetails(id);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));//网络异常
					e.printStackTrace();
				}
				return result;
			}
		};
		getDetailsTask.setTaskListener(new BaseTask.TaskListener<AppDetailsResult>() {
			public void onSucess(AppDetailsResult result) {
				hideLoadingDialog();
				// When the server reports failure its message is shown as a warning, and the views
				// keep their defaults with the detail area still hidden.
				if (!result.isSuccess()) {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				} else {
					ClassApp    item = result.getData();
					vs_container.setVisibility(View.VISIBLE);
					String nodata = getResources().getString(R.string.no_data);
					
					//------------------
					//应用描述
					String descriptionStr = checkEmptyData(item.getDescription(),nodata);
					tv_description.setText(descriptionStr);
					//开发者
					if (StringUtils.isEmpty(item.getDevName())) {
						ll_dev_name.setVisibility(View.GONE);
					} else {
						tv_dev_name.setText(item.getDevName());
					}
					//更新时间
					if(StringUtils.isEmpty(item.getModifyDate())) {
						ll_modify_date.setVisibility(View.GONE);
					} else {
						tv_modify_date.setText(item.getModifyDate());
					}
					//应用版本
					if (StringUtils.isEmpty(item.getAppVersion())) {
						ll_app_version.setVisibility(View.GONE);
					} else {
						tv_app_version.setText(item.getAppVersion());
					}
					
					//------------------
					//应用截屏
					List<AppScreenShot> ss = item.getScreenshots();
					if (!CollectionUtils.isEmpty(ss)) {
						// Each screenshot is 1/2.3 of the screen wide with a 9:16 portrait ratio,
						// so a little over two fit side by side. For a 1080 px screen, picWidth =
						// 469 and picHeight = 469 * 16 / 9 = 833 after integer division. The
						// scroll view is given that height.
						int screenWidth = UIhelper.getScreenWidth();
						int picWidth = (int)(screenWidth / 2.3);
						int picHeight = picWidth * 16 / 9;
						LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,picHeight);
						containerLp.topMargin = res.getDimensionPixelSize(R.dimen.padding_medium);
						hs_screenshot.setLayoutParams(containerLp);
						
						// The URL array is filled completely before any view is made, so every
						// click listener shares the full list and can open the gallery at its own
						// index.
						final GalleryParam[] params = new GalleryParam[ss.size()];
						for (int i = 0; i < ss.size(); i++) {
							GalleryParam param = new GalleryParam();
							param.setUrl(ss.get(i).getPath());
							params[i] = param;
						}
						for (int i = 0; i < ss.size(); i++) {
							AppScreenShot shot = ss.get(i);
							ImageView child = new ImageView(ctx);
							// The tag holds the index that onClick reads back as the gallery's
							// start position.
							child.setTag(i);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(picWidth,
									LinearLayout.LayoutParams.MATCH_PARENT);
							// Every picture but the last gets a right margin, so there is space
							// between pictures and none after the final one.
							if (i != ss.size() - 1) {
								lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
							}
							child.setLayoutParams(lp);
							child.setBackgroundResource(R.drawable.image_bg_border);
							// The one-pixel padding leaves the bordered background visible around
							// the cropped picture.
							child.setPadding(1, 1, 1, 1);
							child.setScaleType(ImageView.ScaleType.CENTER_CROP);
							child.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int pos = (Integer)v.getTag();
									UIhelper.showPicInGallery(ctx, GalleryType.tweetImages.getType(), pos, params);
								}
							});
							bitmapManager.displayImage(shot.getPath(), child);
							ll_screenshot.addView(child);
						}
					} else { 
						hs_screenshot.setVisibility(View.GONE);
					}
					//------------------
				}
			}
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		getDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	
	
	//加入
	private void addApp() {
		showLoadingDialog();
    	if (addAppTask!= null && addAppTask.getStatus() == AsyncTask.Status.RUNNING) {
    		addAppTask.cancel(true);
    	}
		addAppTask = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult result = null;
				try {
					result = api.addApp(id);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));//网络异常
					e.printStackTrace();
				}
				return result;
			}
		};
		addAppTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			public void onSucess(MsgResult result) {
				hideLoadingDialog();
				// On success the status becomes "1", hasOperate records the change for the result,
				// and the button is redrawn as the remove action.
				if (result.isSuccess()) { //success
					hasOperate = true;
					appStatus = "1";
					showOPButtonByStatus();
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		addAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	
	
	//移除
	private void removeApp() {
		showLoadingDialog();
    	if (removeAppTask!= null && removeAppTask.getStatus() == AsyncTask.Status.RUNNING) {
    		removeAppTask.cancel(true);
    	}
		removeAppTask = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult result = null;
				try {
					result = api.removeApp(id);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));//网络异常
					e.printStackTrace();
				}
				return result;
			}
		};
		removeAppTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			public void onSucess(MsgResult result) {
				hideLoadingDialog();
				// This mirrors addApp: the status returns to "0" and the button shows the add
				// action again.
				if (result.isSuccess()) { //success
					hasOperate = true;
					appStatus = "0";
					showOPButtonByStatus();
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		removeAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	
	
}
