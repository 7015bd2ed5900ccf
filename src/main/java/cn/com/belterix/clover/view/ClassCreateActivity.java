/*
 * A screen where the user creates a class by picking a level, entering an annual value and a name,
 * and submitting. The form is then swapped for a panel that shares the returned class code by
 * WeChat or SMS. Level data is fetched on the first tap of the level row and cached in
 * createClassLevelModel. The chosen level's id in levelId gates submission. Both network calls run
 * in BaseTask subclasses whose listeners update the UI, and share outcomes come back as messages
 * to MyHandler.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.model.ClassLevelModel;
import cn.com.belterix.clover.album.model.CreateClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.FriendsInviteShare;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassCreateActivity extends BaseActivity{
	
	@Bind(R.id.tv_class_level)
	TextView tvClassLevel;
	@Bind(R.id.btn_create)
	TextView btnCreate;
	@Bind(R.id.id_share_sms)
	TextView shareSMS;
	@Bind(R.id.ll_class_level)
	LinearLayout llClassLevel;
	@Bind(R.id.ll_create_view)
	LinearLayout llCreateView;
	@Bind(R.id.ll_create_completed)
	LinearLayout llCreateCompleted;
	@Bind(R.id.id_share_wechat)
	TextView shareWechat;
	@Bind(R.id.et_class_annual)
	TextView etClassAnnual;
	@Bind(R.id.et_class_name)
	TextView etClassName;

	private AlbumDialog classLevelDialog;
	/**
	 * Set only by a successful level fetch, so it stays null after a failed or unsuccessful reply
	 * and the next tap fetches again.
	 */
	private ClassLevelModel createClassLevelModel;
	/**
	 * Stays empty until a level is picked from the dialog, and submission is refused while it is
	 * empty.
	 */
	private String levelId;
	/**
	 * Set only by a successful create, and both share buttons do nothing while it is empty.
	 */
	private String classCode;
	private InputMethodManager imm;
	private LoadingWindow loadingWindow;
	private HeaderView mHeaderView;
	private FriendsInviteShare friendsInviteShare;
	/**
	 * Built at construction so it already exists when onCreate passes it to FriendsInviteShare.
	 */
	private MyHandler settingHandler = new MyHandler(this);
	
	static class MyHandler extends Handler {

		/**
		 * A weak reference lets queued share messages arrive without keeping a finished activity
		 * reachable.
		 */
		WeakReference<ClassCreateActivity> reference;
		public MyHandler(ClassCreateActivity activity) {
			reference = new WeakReference<ClassCreateActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ClassCreateActivity activity = reference.get();
			switch (msg.what) {
			// share result codes sent by FriendsInviteShare
			case -143:
				FoxToast.showToast(activity, R.string.share_completed, 0);
				break;
			case -144:
				FoxToast.showWarning(activity, R.string.wechat_client_is_not_installed_correctly, 0);
				break;
			}
			super.handleMessage(msg);
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_create);
		friendsInviteShare = new FriendsInviteShare(this, settingHandler);
		initHeader(savedInstanceState);
		setListeners();
	}
	
	/**
	 * Builds the names in the same order as the model's list, so a dialog position indexes that
	 * list directly. It returns an empty list when the model's list is null, but
	 * createClassLevelModel itself must be non-null.
	 */
	private List<String> getLevelNames() {
		List<String> classLevel = new ArrayList<String>();
		if (createClassLevelModel.getList() != null) {
			for (int i = 0; i < createClassLevelModel.getList().size(); i++) {
				classLevel.add(createClassLevelModel.getList().get(i).getName());
			}
			return classLevel;
		} else {
			return classLevel;
		}
	}
	
	private void showLevelDialog() {
		classLevelDialog = new AlbumDialog(this);
		classLevelDialog.setTitle(R.string.join_level_hint);
		classLevelDialog.setAdapter(getLevelNames());
		classLevelDialog.setListViewItemListern(levelItemClickListener);
		classLevelDialog.show();
	}

	/** 班级级别点击listener */
	private AdapterView.OnItemClickListener levelItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (createClassLevelModel.getList().get(position).getId().equals(levelId)) {
				classLevelDialog.dismiss();
			} else {
				levelId = createClassLevelModel.getList().get(position).getId();
				tvClassLevel.setText(createClassLevelModel.getList().get(position).getName());
				classLevelDialog.dismiss();
			}
		}
	};
	
	private void setListeners() {
		llClassLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap fetches the levels and opens the dialog on success, while later
				// taps open the dialog straight from the cache.
				if (createClassLevelModel == null || createClassLevelModel.getList() ==null) {
					if (loadingWindow == null) {
						loadingWindow = new LoadingWindow(ClassCreateActivity.this, v);
					}
					loadingWindow.show();
					GetClassLevelTask mTask = new GetClassLevelTask(ClassCreateActivity.this);
					mTask.setTaskListener(new BaseTask.TaskListener<ClassLevelModel>() {
						@Override
						public void onSucess(ClassLevelModel result) {
							if (loadingWindow != null) {
								loadingWindow.dismiss();
							}
							// An unsuccessful reply shows its message and leaves the cache unset.
							if (!result.getSuccess()) {
								FoxToast.showWarning(ClassCreateActivity.this, result.getMsg(), 0);
							} else {
								createClassLevelModel = result;
								showLevelDialog();
							}
						}

						@Override
						public void onFailed(AlbumConnectException exception) {
							if (loadingWindow != null) {
								loadingWindow.dismiss();
							}
							FoxToast.showException(ClassCreateActivity.this, exception.getMessage(), 0);
						}
					});
					// The empty string becomes params[0] for getClassLevel.
					mTask.execute("");
				} else {
					showLevelDialog();
				}
			}
		});
		
		
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure: level, then trimmed
				// annual, then trimmed name, so whitespace-only input counts as empty.
				if (StringUtils.isEmpty(levelId)) {
					FoxToast.showWarning(ClassCreateActivity.this, getString(R.string.class_level_hint), 1000);
				} else if (StringUtils.isEmpty(etClassAnnual.getText().toString().trim())) {
					FoxToast.showWarning(ClassCreateActivity.this, getString(R.string.class_annual_hint), 1000);
				} else if (StringUtils.isEmpty(etClassName.getText().toString().trim())) {
					FoxToast.showWarning(ClassCreateActivity.this, getString(R.string.class_name_hint), 1000);
				} else {
					// loadingWindow exists here because levelId can only become non-empty through
					// the level dialog, which opens only after the level-row handler has created
					// loadingWindow.
					loadingWindow.show();
					CreateClassTask mTask = new CreateClassTask(ClassCreateActivity.this);
					mTask.setTaskListener(new BaseTask.TaskListener<CreateClassModel>() {
						@Override
						public void onSucess(CreateClassModel result) {
							loadingWindow.dismiss();
							if (!result.isSuccess()) {
								FoxToast.showException(ClassCreateActivity.this, result.getMsg(), 1000);
							} else {
								// The new class id is written both to the host object and to
								// settings under "key_class_id", and the code is kept for the
								// share buttons.
								classCode = result.getCode();
								AppContext app = AppContext.getInstance();
								app.getHost().setClassId(result.getId());
								app.getSettingManager().putConfig("key_class_id", result.getId());
								hideSoftInput();
								llCreateCompleted.setVisibility(View.VISIBLE);
								llCreateView.setVisibility(View.GONE);
								// After a create, the header's operate text becomes a skip action
								// that returns result code 1 and closes the screen.
								if (mHeaderView != null) {
									mHeaderView.getOperateTextView().setVisibility(View.VISIBLE);
									mHeaderView.getOperateTextView().setText(getString(R.string.skip));
									mHeaderView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											setResult(1);
											finish();
										}
									});
								}
							}
						}

						@Override
						public void onFailed(AlbumConnectException exception) {
							loadingWindow.dismiss();
							FoxToast.showException(ClassCreateActivity.this, exception.getMessage(), 0);
						}
					});
					// Argument order must match createClass: levelId, annual, name, then an empty
					// fourth value. Annual and name are trimmed here, as in the empty checks above.
					mTask.execute(levelId, etClassAnnual.getText().toString().trim(), etClassName.getText().toString().trim(), "");
				}
			}
		});
		
		// WeChat sharing is hidden for these two school types, while SMS sharing stays available.
		if (Constants.SCHOOL_TYPE == CustomVersion.MMJY || Constants.SCHOOL_TYPE == CustomVersion.BJ8Z) {
			shareWechat.setVisibility(View.GONE);
		}
		
		shareWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The template receives the host name and then the class code, in that order.
				if (!StringUtils.isEmpty(classCode)) {
					String title = getString(R.string.class_invite_code_title_info);
					String msg = getString(R.string.class_invite_code_text_info);
					msg = String.format(msg, AppContext.getInstance().getHost().getName(), classCode);
					friendsInviteShare.sharePlat(Wechat.NAME, title, msg);
				}

			}
		});
		
		shareSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same guard and message as WeChat sharing, but with no title.
				if (!StringUtils.isEmpty(classCode)) {
					String msg = getString(R.string.class_invite_code_text_info);
					msg = String.format(msg, AppContext.getInstance().getHost().getName(), classCode);
					friendsInviteShare.shareSMS(msg);
				}

			}
		});
	}
	
	/**
	 * Expects exactly four string params, and fewer would throw inside the try and be reported
	 * like any other failure.
	 */
	private class CreateClassTask extends BaseTask<String, CreateClassModel> {
		public CreateClassTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected CreateClassModel doInBackground(String... params) {
			ClassesApi service = new ClassesApiImpl();
			Gson gson = new Gson();
			CreateClassModel model = null;
			try {
				// Any exception, including a JSON parse failure, is wrapped in
				// AlbumConnectException and handed to publishProgress, after which the method
				// returns null.
				String result = service.createClass(mContext, params[0], params[1], params[2], params[3]);
				model = gson.fromJson(result, new TypeToken<CreateClassModel>() {}.getType());
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}
			return model;
		}
	}

	private class GetClassLevelTask extends BaseTask<String, ClassLevelModel> {
		public GetClassLevelTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected ClassLevelModel doInBackground(String... params) {
			ClassesApi service = new ClassesApiImpl();
			Gson gson = new Gson();
			ClassLevelModel model = null;
			try {
				// Only params[0] is read, which the caller passes as an empty string.
				String result = service.getClassLevel(mContext, params[0]);
				model = gson.fromJson(result, new TypeToken<ClassLevelModel>() {}.getType());
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}
			return model;
		}
	}
	
	private void initHeader(Bundle savedInstanceState){
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.create_class_title));
	}
	
	/**
	 * Fetches the input method service once, and hides the keyboard only when some view has focus,
	 * because the window token comes from that view.
	 */
	private void hideSoftInput() {
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	
}
