/*
 * Shows one homework item and adapts its controls to whether the signed-in host is a student,
 * parent or teacher. onCreate reads the role flags and the intent extras, lets initHeader set up
 * role-specific header and star controls, then starts requestHomeWorks, whose background result is
 * applied by updateHomeworkContent and uploadAnswerArea. Star toggling runs a separate task and
 * keeps star in step with the icon. On back, star or submitCount goes back to the caller as the
 * result. Between onResume and onDestroy the activity observes MsgObservable, and MyHandler drives
 * the shared loading window for attachment views.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HomeWorkContentActivity extends BaseActivity implements Observer{
	
	/**
	 * Flag values sent to the star request and held in star; initHeader treats any nonzero star
	 * from the extras as starred.
	 */
	private static final int NO_STAR = 0;
	private static final int STAR = 1;
	
	public static final int RESULT_HW_CONTENT_VIEW = 1004;
	public static final int RESULT_HW_HAD_DELETE = 1008;
    /**
     * Package-private so the generated binder in this package can assign these views directly.
     */
    @Bind(R.id.tv_des_info) TextView homeworkDesTv;
    @Bind(R.id.img_star) ImageView imgStar;
    @Bind(R.id.answer_attach_layout) LinearLayout answerAttachLayout;
    @Bind(R.id.tv_owner_homework) TextView btnOwnerHomework;
    @Bind(R.id.submit) TextView submit;
    @Bind(R.id.tv_hw_content) TextView tvContent;
    @Bind(R.id.annex_text) TextView annexText;
    @Bind(R.id.referenceAnswer) TextView referenceAnswerTitle;
    @Bind(R.id.attach_layout) LinearLayout attachLayout;
    @Bind(R.id.end_date) TextView endDate;
    @Bind(R.id.answerTv) TextView answerTv;
    @Bind(R.id.answer_attach_title) TextView answerAttachTitle;
    private AppContext appContext;
    private Resources res;
    private boolean isStudent;
	private boolean isParent;
	private boolean isTeacher;
	private HeaderView headerView;
	
	private RotateImageView headerBack;
	private HttpUtils httpUtils;
	private HomeWorkService homeWorkService;
	private int attachIconSize;

	private String homeWorkId;
	private String stdCount;
	/**
	 * Starts at 0 when the extras do not carry Star, and is flipped only after the server confirms
	 * a star request.
	 */
	private int star;
	private boolean isAuthor;
	private String subCountStr;
	/**
	 * Stays null until a non-empty score arrives, so the correct flow can pass a null
	 * homeworkScore extra.
	 */
	private String homeworkScore;

	/**
	 * First taken from the extras, then replaced by the server's count for teachers; the correct
	 * button uses it to decide whether anyone has submitted.
	 */
	private int submitCount;
	
	private LoadingWindow mLoading;
	/**
	 * Given to each AttachLinearView, so attachment loading can show and hide the loading window
	 * through messages.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private AttachLinearView attachLinearView;

	/**
	 * Both tasks are kept in fields so that a new request can cancel one that is still running.
	 */
	private BaseTask<Void, HomeWorkContentDTO> requestHomeworkTask;
	private BaseTask<Void, Boolean> markStarTask;
	/**
	 * Set when the end date is "-1" and the homework cannot be handed in late; the submit buttons
	 * then show an error toast instead of opening the submit screen.
	 */
	private boolean isTimeOut = false;
	private FoxConfirmDialog dialogDel;
	
	
	/**
	 * Holds the activity only weakly, so messages still queued do not keep a finished activity
	 * alive; once it has been collected, messages are dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<HomeWorkContentActivity> reference;
		public MyHandler(HomeWorkContentActivity activity) {
			super();
			this.reference = new WeakReference<HomeWorkContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeWorkContentActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// attachment loading ended
			case -1001:{
				activity.hideLoadingDialog();
				break;
			}
			// attachment loading started
			case -1000:{
				activity.showLoadingDialog();
				break;
			}
			default:
				break;
			}
		}
		
	}

	/**
	 * Fills the screen from a loaded DTO. Attachments are built only when the resource list is
	 * non-empty; with three resources, annex_text is formatted with the count 3. The end field has
	 * three cases: a real date is shown as is; "-1" shows the timeout text and can set isTimeOut;
	 * null hides the field.
	 */
	private void updateHomeworkContent(HomeWorkContentDTO hw) {
		buildImageGetter(tvContent,hw.getContent());
        if(!CollectionUtils.isEmpty(hw.getResList())){
            annexText.setVisibility(View.VISIBLE);
            annexText.setText(Html.fromHtml(getString(R.string.annex_text, hw.getResList().size())));
            attachLayout.setVisibility(View.VISIBLE);
            attachLinearView = new AttachLinearView(appContext, mHandler, hw.getResList(), attachLayout);
            attachLinearView.create(httpUtils,attachIconSize);
            attachLinearView.setActivity(HomeWorkContentActivity.this);
        }
        boolean showSubmit = true;
        if(hw.getEnd() != null && !"-1".equals(hw.getEnd())){
            endDate.setText(hw.getEnd());
        }else if("-1".equals(hw.getEnd())){
            if(!hw.isCanEndUp()){
                showSubmit = false;
                isTimeOut = true;
            }
            endDate.setText(R.string.timeout);
        }else{
            endDate.setVisibility(View.GONE);
        }
        if(showSubmit) {
            if (hw.getIsAnswered() == 0) {
            }
        }
        // A student always gets a do-homework button, hidden again once isAnswered is 1. A parent
        // gets the upload-for-child button only while isAnswered is 0. Both buttons open
        // HomeWorkPubView with the homework id.
        if(isStudent){
            TextView operText = headerView.getOperateTextView();
            operText.setText(R.string.do_homework);
            operText.setVisibility(View.VISIBLE);
            operText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isTimeOut){
                        FoxToast.showException(HomeWorkContentActivity.this, R.string.time_out_submit_exception, Toast.LENGTH_SHORT);
                    }else{
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("HomeWorkId", homeWorkId);
                        intent.putExtras(bundle);
                        intent.setClass(HomeWorkContentActivity.this, HomeWorkPubView.class);
                        startActivity(intent);
                    }
                }
            });
            if(1 == hw.getIsAnswered()){
                operText.setVisibility(View.GONE);
            }
        }else if(isParent && hw.getIsAnswered() == 0){
            TextView operText = headerView.getOperateTextView();
            operText.setText(R.string.upload_homework_4_child);
            operText.setVisibility(View.VISIBLE);
            operText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isTimeOut){
                        FoxToast.showException(HomeWorkContentActivity.this, R.string.time_out_submit_exception, Toast.LENGTH_SHORT);
                    }else{
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("HomeWorkId", homeWorkId);
                        intent.putExtras(bundle);
                        intent.setClass(HomeWorkContentActivity.this, HomeWorkPubView.class);
                        startActivity(intent);
                    }
                }
            });
        }
        // The own/child homework link is hidden for teachers and shown to students or parents only
        // when the homework is already answered.
        if(!isStudent && !isParent){
            btnOwnerHomework.setVisibility(View.GONE);
        }else {
            if (isStudent) {
                btnOwnerHomework.setText(R.string.tv_owner_homework);
            } else {
                btnOwnerHomework.setText(R.string.tv_child_homework);
            }
            if(1 == hw.getIsAnswered()){
                btnOwnerHomework.setVisibility(View.VISIBLE);
            }else {
                btnOwnerHomework.setVisibility(View.GONE);
            }
        }
        // For teachers the server count replaces the extras count, and the label is reformatted;
        // for example, a count of 3 with no StdCount extra formats with 3 and "0".
        if(isTeacher){
            submitCount = hw.getSubmitCount();
            submit.setText(String.format(subCountStr, submitCount, stdCount==null?"0":stdCount));
        }

        // Storing the score here is what lets the correct button forward it to the submission
        // list.
        if (!TextUtils.isEmpty(hw.getScore())) {
        	homeworkScore = hw.getScore();
        	homeworkDesTv.setText(Html.fromHtml(getString(R.string.homework_des, hw.getScore())));
		}
        uploadAnswerArea(hw.getReferenceAnswer(), hw.getReferenceAnswerAttachs());
        
	}

    /**
     * Also called from update after an upload. The text block is shown only for non-empty text,
     * with <p> tags removed before HTML rendering. The attachment block is shown whenever the list
     * is non-null, even when it is empty, and its view is kept only locally, so onPause cannot
     * reach it.
     */
    void uploadAnswerArea(String referenceAnswer, ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs) {
    	if (!TextUtils.isEmpty(referenceAnswer)) {
    		referenceAnswerTitle.setVisibility(View.VISIBLE);
    		answerTv.setVisibility(View.VISIBLE);
    		String answerText = StringUtils.replacePTag(referenceAnswer);
    		buildImageGetter(answerTv, answerText);
		}
        if (referenceAnswerAttachs != null) {
        	answerAttachTitle.setVisibility(View.VISIBLE);
        	answerAttachLayout.setVisibility(View.VISIBLE);
            AttachLinearView answerAttachLinearView = new AttachLinearView(appContext, mHandler, referenceAnswerAttachs, answerAttachLayout);
            answerAttachLinearView.create(httpUtils,attachIconSize);
            answerAttachLinearView.setActivity(HomeWorkContentActivity.this);
		}
    
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume, and removal only in onDestroy, so messages keep
        // arriving while the activity is paused.
        MsgObservable.getInstance().addObserver(this);
    }

	void buildImageGetter(TextView tv, String sources){
		HtmlImageUtils.setHtmlText(tv, sources);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_content_layout);
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		homeWorkService = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");
		res = appContext.getResources();
		// Role flags are read once here; initHeader and updateHomeworkContent both branch on them,
		// and a host with no role flag set follows the teacher path in initHeader.
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		isTeacher = appContext.getHost().isTeacher();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);
		subCountStr = res.getString(R.string.hw_homework_content_right_title);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			homeWorkId = bundle.getString("HomeWorkId");
			stdCount = bundle.getString("StdCount");
			// getInt and getBoolean return 0 or false when a key is missing, so absent extras
			// leave star unset and the submit count at zero.
			star = bundle.getInt("Star");
			isAuthor = bundle.getBoolean("isAuthor");
			submitCount = bundle.getInt("submitCount");
		}
		
		// Must run after the extras are read, because initHeader uses star, submitCount and
		// stdCount.
		initHeader(savedInstanceState);
		btnOwnerHomework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("HomeWorkId", homeWorkId);
				intent.putExtras(bundle);
				intent.setClass(HomeWorkContentActivity.this.getApplicationContext(), HomeWorkStdSubmitActivity.class);
				startActivity(intent);
			}
		});
		// copyLongClickListener is a field initializer, so it already exists when onCreate
		// attaches it.
		tvContent.setOnLongClickListener(copyLongClickListener);
		requestHomeWorks();
	}
	
	
	/**
	 * Parents never see the star. Students see it with a drawable chosen from star. Every other
	 * role gets the correct button and the submit counter, and the star is hidden. The star click
	 * listener is still attached for all roles, but it can be clicked only where the star is
	 * visible.
	 */
	private void initHeader(Bundle savedInstanceState){
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerBack = headerView.getRivBack();
		headerView.setTitle(R.string.hw_homework_content_title);
		if(isParent){
			imgStar.setVisibility(View.GONE);
		}else if(isStudent){
            imgStar.setVisibility(View.VISIBLE);
            if(star == 0){
                imgStar.setBackgroundResource(R.drawable.hw_star_default);
            }else{
                imgStar.setBackgroundResource(R.drawable.hw_star_selected);
            }
		}else{
			TextView correctText = headerView.getOperateTextView();
			correctText.setVisibility(View.VISIBLE);
			correctText.setText(R.string.correct);
			correctText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no submissions there is nothing to correct, so an information dialog is
					// shown instead of the submission list.
					if (submitCount == 0) {
						FoxConfirmDialog foxDialog = new FoxConfirmDialog(HomeWorkContentActivity.this, R.string.notice_msg, R.string.homework_nobody_submit_tip);
		                foxDialog.setCanceledOnTouchOutside(true);
			    		foxDialog.setOnPositiveButtonClickListener(null);
			    		foxDialog.setPositiveButtonText(R.string.confirm);
			    		foxDialog.show();
			    		return;
					}
					Intent intent = new Intent(HomeWorkContentActivity.this, HomeWorkStdSubmitActivity.class);
					intent.putExtra("HomeWorkId", homeWorkId);
					intent.putExtra("homeworkScore", homeworkScore);
					startActivity(intent);
				}
			});
			submit.setVisibility(View.VISIBLE);
			submit.setText(String.format(subCountStr, submitCount, stdCount==null?"0":stdCount));
			
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(appContext, ExamClassList.class);
					bundle.putBoolean("isHomeWork", true);
		    		bundle.putString("HomeWorkId", homeWorkId);
		    		intent.putExtras(bundle);
					startActivity(intent);
				}
			});
            imgStar.setVisibility(View.GONE);
		}
        imgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current state; star itself changes only in the
                // success callback.
                if(star == NO_STAR){
                    requestMarkStar(homeWorkId, STAR);
                }else{
                    requestMarkStar(homeWorkId, NO_STAR);
                }
            }
        });
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                setResultIfNeed();
				finish();
			}
		});
	}
	
    /**
     * Students return Star, teachers return SubmitCount, and parents get an empty bundle. The
     * result code is always RESULT_HW_CONTENT_VIEW, whether leaving by the header arrow or the
     * back key.
     */
    private void setResultIfNeed(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (isStudent) {
            bundle.putInt("Star", star);
        } else if (isTeacher) {
            bundle.putInt("SubmitCount", submitCount);
        }
        intent.putExtras(bundle);
        setResult(RESULT_HW_CONTENT_VIEW, intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultIfNeed();
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
    /**
     * Shows the loading window before starting the task and replaces any load still running. In
     * the background, an exception is published as progress wrapped in an AlbumConnectException,
     * and null is returned. On success, a null result shows a network error toast, and a DTO
     * carrying a message is treated as deleted homework.
     */
    private void requestHomeWorks(){
    	showLoadingDialog();
    	if(requestHomeworkTask != null && requestHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
    		requestHomeworkTask.cancel(true);
    	}
    	requestHomeworkTask = new BaseTask<Void, HomeWorkContentDTO>(){
			@Override
			protected HomeWorkContentDTO doInBackground(Void... params) {
				HomeWorkContentDTO data = null;
				try {
					data = homeWorkService.loadHomeWorkContent(appContext.getHost().getId(), homeWorkId, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
    	};
    	requestHomeworkTask.setTaskListener(new BaseTask.TaskListener<HomeWorkContentDTO>() {
			@Override
			public void onSucess(HomeWorkContentDTO result) {
				hideLoadingDialog();
				if(result != null){
					if(!StringUtils.isEmpty(result.getMessage())){
						showHWDeleted(getResources().getString(R.string.hw_result_deleted));
					}else {
						updateHomeworkContent(result);
					}
				}else{
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
    	requestHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
    }
    
    /**
     * hwId and starFlag are final so the anonymous task can capture them. The callback flips star
     * from its current value when the server returns true, rather than setting it from starFlag.
     */
    private void requestMarkStar(final String hwId,final int starFlag){
    	if(markStarTask != null && markStarTask.getStatus() == AsyncTask.Status.RUNNING){
    		markStarTask.cancel(true);
    	}
    	markStarTask = new BaseTask<Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean data = false;
				try {
					data = homeWorkService.markStar(appContext.getHost().getId(), hwId, starFlag, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
    	};
    	markStarTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if(result){
					if(star == NO_STAR){
                        imgStar.setBackgroundResource(R.drawable.hw_star_selected);
						star = STAR;
					}else{
						star = NO_STAR;
                        imgStar.setBackgroundResource(R.drawable.hw_star_default);
					}
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
    	markStarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
    }
    
    /**
     * Stops loading and audio only in the content attachment view, and only when one was built,
     * meaning the homework had resources.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	if(attachLinearView != null){
    		attachLinearView.interrupt(false);
    		attachLinearView.stopAudio();
    	}
    }
    
    /**
     * The window is created lazily on first use, anchored to the decor view, and reused
     * afterwards; hide does nothing before that.
     */
    private void showLoadingDialog(){
    	if(mLoading == null){
    		mLoading = new LoadingWindow(this, getWindow().getDecorView());
    	}
    	mLoading.show();
    }
    
    private void hideLoadingDialog(){
    	if(mLoading != null){
    		mLoading.dismiss();
    	}
    }

	/**
	 * Confirming sets RESULT_HW_HAD_DELETE and finishes, so the caller learns the item no longer
	 * exists. Cancelling only drops the field reference and leaves the activity open.
	 */
	private void showHWDeleted(String msg) {
		dialogDel = new FoxConfirmDialog(this, getResources().getString(R.string.sys_exit_title), msg);
		dialogDel.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
	            setResult(RESULT_HW_HAD_DELETE, intent);
	            dialogDel.hide();
				finish();
			}
		}).setPositiveButtonText(R.string.btn_dialog_confirm);
		dialogDel.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialogDel != null) {
					dialogDel = null;
				}
			}
		});
		dialogDel.show();	
	
	}
    
    /**
     * Long-pressing the content text opens a copy popup; tapping its text puts the view's
     * displayed text on the clipboard and closes the popup. Returning true consumes the long
     * press.
     */
    private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(final View tv) {
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(HomeWorkContentActivity.this, tv);
			copyPopuWindow.setDismissListener(new CopyPopuWindow.WindowDismissListener() {
				
				@Override
				public void dismiss() {
					
				}
			});
			
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = (ClipboardManager)HomeWorkContentActivity.this
	    					.getSystemService(Context.CLIPBOARD_SERVICE);
				    clipboardManager.setText(((TextView)tv).getText());
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
        MsgObservable.getInstance().deleteObserver(this);
	}

	/**
	 * Reacts only to a Message whose what is 16, and assumes its obj is a
	 * HomeWorkPubView.UploadResult; other notifications are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof Message){
			if(((Message) data).what == 16){
				updateSubmitStatus();
                HomeWorkPubView.UploadResult tempResult = (HomeWorkPubView.UploadResult) ((Message) data).obj;
				uploadAnswerArea(tempResult.referenceAnswer, tempResult.referenceAnswerAttachs);
			}
		}
	}

	/**
	 * Marks the homework as handed in on this screen: shows the own homework link and hides the
	 * header operate button and removes its listener, so it cannot be used to submit again.
	 */
	private void updateSubmitStatus() {
		btnOwnerHomework.setVisibility(View.VISIBLE);
		btnOwnerHomework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("HomeWorkId", homeWorkId);
				intent.putExtras(bundle);
				intent.setClass(HomeWorkContentActivity.this, HomeWorkStdSubmitActivity.class);
				startActivity(intent);
			}
		});
        headerView.getOperateTextView().setVisibility(View.GONE);
		headerView.getOperateTextView().setOnClickListener(null);
	}
	
}
