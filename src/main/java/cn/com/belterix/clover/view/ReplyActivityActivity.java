/*
 * Shows a screen for writing a comment with text, up to nine pictures and one voice clip, and
 * sends it with ActivityApiImpl.publishComment for the id from the launching intent. onCreate
 * wires the listeners, and onClick routes taps to keyboard and emotion toggles, the recording
 * controls and playback. Recording follows the three-state ros machine in checkRecordingStatus,
 * with FleafMediaRecorder writing an .amr file at mVoicePath; recordComplete turns the result into
 * mVideo, and publishComment attaches audio only when mVideo is set. Picture paths live in the
 * static Bimp.drr list, which Bimp.destory clears on back, on the header button and in onDestroy.
 * Publishing runs as a BaseTask on the thread pool and closes the screen on a successful response.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.ActivityListBean;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.MyGridView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.sslcs.multiselectalbum.Bimp;
import com.sslcs.multiselectalbum.GridAdapter;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyActivityActivity extends BaseActivity implements View.OnClickListener {
	
	@Bind(R.id.mgv_reply_main_picture)MyGridView mgv_reply_main_picture;
	@Bind(R.id.iv_reply_main_record_icon)ImageView iv_reply_main_record_icon;
	@Bind(R.id.iv_reply_main_play_record_delete)ImageView iv_reply_main_play_record_delete;
	@Bind(R.id.tv_reply_main_play_record_length)TextView tv_reply_main_play_record_length;
	
	@Bind(R.id.et_reply_main_content)EditText et_reply_main_content;
	@Bind(R.id.ll_reply_main_record_icon_box)LinearLayout ll_reply_main_record_icon_box;
	
	@Bind(R.id.iv_reply_main_keybroad)ImageView iv_reply_main_keybroad;
	@Bind(R.id.tv_reply_main_wordNum)TextView tv_reply_main_wordNum;
	@Bind(R.id.btn_reply_main_finish_record)Button btn_reply_main_finish_record;
	@Bind(R.id.iv_reply_main_emotion)ImageView iv_reply_main_emotion;
	@Bind(R.id.tv_reply_main_record)TextView tv_reply_main_record;
	@Bind(R.id.tv_reply_main_recorder_desc)TextView tv_reply_main_recorder_desc;
	
	@Bind(R.id.rl_reply_main_record)RelativeLayout rl_reply_main_record;
	@Bind(R.id.rl_reply_main_recorder_box)RelativeLayout rl_reply_main_recorder_box;
	@Bind(R.id.rl_reply_main_play_record_box)RelativeLayout rl_reply_main_play_record_box;
	@Bind(R.id.btn_reply_main_remove_record)Button btn_reply_main_remove_record;
	@Bind(R.id.iv_reply_main_play_record_icon)ImageView iv_reply_main_play_record_icon;

	/**
	 * Target id for the comment; stays 0 when the intent has no extras or no "id" key, and is
	 * passed unchanged to publishComment.
	 */
	private long id = 0;
	
	private EmotionSelector mEmotionSelector;
	
	private ActivityApiImpl api = new ActivityApiImpl();
	private AppContext appContext;
	private BottomPopuWindow window;
	
	private HeaderView mHeaderView;
	private TextView tvRight;
	
	private LoadingDialog mLoadingDialog;
	/**
	 * Kept so that a second publish while one is still running cancels the first before starting a
	 * new task.
	 */
	private BaseTask<Void, ActivityListBean> publishCommentTask;

	private InputMethodManager imm;
	
	/**
	 * Null until the first startRecording; initRecord drops it so the next recording builds a new
	 * recorder and a new file.
	 */
	private FleafMediaRecorder mRecorder;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable mAnimVoiceIcon;
	
	private GridAdapter mGridViewAdapter;
	private FoxAudio mVideo;
	private String mPhotoPath;
	/**
	 * Path of the current recording, shared by playback, deletion, error cleanup and the upload
	 * map.
	 */
	private String mVoicePath;
	private String mVoiceId;
	/**
	 * Duration reported by the recorder; it must be at least 1 to be kept, and it is shown in the
	 * playback bar and sent as the upload duration.
	 */
	private long mMediaLength;
	private RecordOperStatus ros = RecordOperStatus.NONE;
	
	/**
	 * Transitions are NONE to START on the first tap, START to PAUSE, and PAUSE back to START;
	 * resetRecordView is the only way back to NONE.
	 */
	enum RecordOperStatus {
		NONE,		// 录音未开始(准备)
		START,		// 准备录音完成
		PAUSE		// 录音开始-暂停
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_activity_main);

		initHeaderView(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			id = bundle.getLong("id", 0);
		}
		
		appContext = (AppContext) this.getApplication();
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mEmotionSelector = new EmotionSelector(this);
		mEmotionSelector.onCreate(savedInstanceState);
		mEmotionSelector.setEmotionActionListener(mEmotionActionListener);
		
		iv_reply_main_emotion.setOnClickListener(this);
		iv_reply_main_keybroad.setOnClickListener(this);
		et_reply_main_content.setOnClickListener(this);
		
		// The raw text only shows before any typing; the first text change replaces it with the
		// formatted string.
		tv_reply_main_wordNum.setText("1000字");
		InputFilter[] filters = new InputFilter[1];
		// The filter caps the text at 1000 chars, so the count below never goes negative; with 12
		// chars typed it shows 988.
		filters[0] = new InputFilter.LengthFilter(1000);
		et_reply_main_content.setFilters(filters);
		et_reply_main_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Counts the whole current text rather than using the change arguments, so pastes,
				// deletions and emotion inserts all give the same result.
				tv_reply_main_wordNum.setText(getString(R.string.view_note_publish_words_left,
						(1000 - et_reply_main_content.getText().toString().length())));
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		// Tapping the counter clears the text, and the watcher then shows 1000 again.
		tv_reply_main_wordNum.setOnClickListener(this);
		
		mGridViewAdapter = new GridAdapter(this);
		mgv_reply_main_picture.setAdapter(mGridViewAdapter);
		mgv_reply_main_picture.setOnItemClickListener(picsItemListener);
		
		rl_reply_main_record.setOnClickListener(this);
		tv_reply_main_recorder_desc.setOnClickListener(this);
		ll_reply_main_record_icon_box.setOnClickListener(this);
		btn_reply_main_remove_record.setOnClickListener(this);
		btn_reply_main_finish_record.setOnClickListener(this);
		rl_reply_main_play_record_box.setOnClickListener(this);
		iv_reply_main_play_record_delete.setOnClickListener(this);
		rl_reply_main_recorder_box.setOnClickListener(this);
	}
	
	private void initHeaderView(Bundle savedInstanceState){
		mHeaderView = new HeaderView(this,ViewType.REQLY_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.view_title_tweet_comments));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View btnView) {
				// Clears the shared picture state, as the back key and onDestroy also do.
				Bimp.destory();
				return false;
			}
		});
		tvRight = mHeaderView.getOperateTextView();
		tvRight.setText(getString(R.string.group_notice_pub));
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The header's right-hand text acts as the send button.
				publishComment();
			}
		});
		
	}

	private void showLoadingDialog(){
		if (null != mLoadingDialog) {
			mLoadingDialog.show();
		}
	}
	
	private void hideLoadingDialog(){
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch(v.getId()){
			case R.id.et_reply_main_content:
				showKeybroad();
			break;
			case R.id.iv_reply_main_emotion:
				showEmotionSelector();
			break;
			case R.id.iv_reply_main_keybroad:
				showKeybroad();
			break;
			case R.id.tv_reply_main_wordNum:
				et_reply_main_content.setText("");
			break;
			case R.id.rl_reply_main_record:
				initRecord();
			break;
			case R.id.rl_reply_main_play_record_box:
				playAudio();
			break;
			case R.id.iv_reply_main_play_record_delete:
				// Playback is stopped before the file is deleted; clearing mVideo means
				// publishComment will no longer attach audio, and showPlayRecord(false) brings
				// back the record button.
				stopAudio();
				FileUtils.deleteFile(mVoicePath);
				mVideo = null;
				showPlayRecord(false);
			break;
			case R.id.rl_reply_main_recorder_box:
				// A tap on the recorder panel's background cancels only when ros is NONE, so it
				// cannot discard a recording in progress or paused.
				if(ros == RecordOperStatus.NONE){
					resetRecordView();
					cancelRecording();
				}
			break;
			case R.id.tv_reply_main_recorder_desc:
				checkRecordingStatus();
			break;
			case R.id.btn_reply_main_finish_record:
				// recordComplete runs first so the duration is read before resetRecordView sets
				// ros back to NONE and hides the panel.
				recordComplete();
				resetRecordView();
			break;
			case R.id.btn_reply_main_remove_record:
				resetRecordView();
				cancelRecording();
			break;
			case R.id.ll_reply_main_record_icon_box:
				// Like the panel background, the icon box cancels only when ros is NONE.
				if(ros == RecordOperStatus.NONE){
					cancelRecording();
				}
			break;
		}
	}
	
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {

		// Popup rows: 0 opens the camera, 1 opens the multi-select picker; the popup is dismissed
		// after any row.
		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0: // 开启拍照服务
						startActionCamera();
						break;
					case 1: // 支持多选自定义拍照
						startTakePicture();
						break;
				}
				window.dismiss();
			}
		};
		
		// The position just past the last bitmap is treated as the add cell: with 3 pictures,
		// cells 0 to 2 open a preview and cell 3 opens the popup.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 添加图片
			if (position == Bimp.bmp.size()) {
				// The popup is built once on first use and reused after that.
				if (window == null) {
					window = new BottomPopuWindow(ReplyActivityActivity.this, mgv_reply_main_picture);
					List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				UIhelper.lookPictureAtIndex(ReplyActivityActivity.this, position);
			}
		}
	};
	
	private void publishComment() {
		// Playback, keyboard and emotion panel are all shut before checking content, so the
		// loading dialog is not shown over them.
		stopAudio();
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0);
		mEmotionSelector.hide();
		
		String content = et_reply_main_content.getText().toString();
		// flag is true only when text, audio and pictures are all empty; one picture with empty
		// text is still sent, with empty content.
		boolean flag = StringUtils.isEmpty(content) && null == mVideo && Bimp.drr.isEmpty();
		if (!flag) {
			// 发送
			showLoadingDialog();
			
			// -1 stays as the duration when no voice clip is attached.
			long duration = -1;
			File file;
			Map<String, File> annexMap = null;
			
			// 拍摄图片
			for(String path : Bimp.drr) {
				file = new File(path);
				if(file.exists()) {
					if(annexMap == null) {
						annexMap = new HashMap<String, File>();
					}
					annexMap.put(file.getAbsolutePath(), file);
				}
			}
			// 录制的音频
			if(null != mVideo) {
				file = new File(mVoicePath);
				if(annexMap == null) {
					annexMap = new HashMap<String, File>();
				}
				annexMap.put(file.getAbsolutePath(), file);
				duration = mMediaLength;
			}
			executePublishCommentTask(content, duration, annexMap);
		} else {
			FoxToast.showToast(this, getString(R.string.content_can_not_null), Toast.LENGTH_SHORT);
		}
	}
	
	private void executePublishCommentTask(final String content,
			final long duration,final Map<String, File> annexMap) {
		// Cancelling with true asks for interruption of the older task before the field is
		// overwritten.
		if (null != publishCommentTask && publishCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			publishCommentTask.cancel(true);
		}
		publishCommentTask = new BaseTask<Void, ActivityListBean>() {
			@Override
			protected ActivityListBean doInBackground(Void... params) {
				ActivityListBean tempDatas = null;
				try {
					// Any exception becomes an AlbumConnectException passed through
					// publishProgress, and the task then returns null.
					tempDatas = api.publishComment(id, content, duration, annexMap);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		publishCommentTask.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {
			@Override
			public void onSucess(ActivityListBean datas) {
				hideLoadingDialog();
				// Success needs both a non-null bean and isSuccess(); only then is the static flag
				// set and the screen finished, otherwise the user stays to retry.
				if(null != datas && datas.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.send_weike_comment_success, Toast.LENGTH_SHORT);
					ActivityConstant.publishCommentSucceed = true;
					finish();
				}else{
					FoxToast.showWarning(getApplicationContext(), R.string.send_weike_comment_error, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
			   	FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// executeOnExecutor with the thread pool keeps the upload from queueing behind other
		// AsyncTasks on the serial executor.
		publishCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Acts as a toggle: the player is created once with a completion listener that calls
	 * stopAudio, and a tap while playing stops instead of restarting.
	 */
	private void playAudio() {
		if(mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
		}
		if (mediaPlayer.isPlaying()) {		// 如果是播放中点击 ，关闭播放器
			stopAudio();
		} else {
			// reset lets a stopped or finished player take a new data source before
			// PhoneUtils.playAudio.
			mediaPlayer.reset();
			try {
				if(mAnimVoiceIcon == null) {
					// The icon background is cast to AnimationDrawable and cached, so the layout
					// must give this ImageView an animation list background.
					mAnimVoiceIcon = (AnimationDrawable)iv_reply_main_play_record_icon.getBackground();
				}
				mAnimVoiceIcon.start(); // 播放声音图标
				
				PhoneUtils.playAudio(mediaPlayer, mVoicePath);
			} catch (IOException e1) {
				// If the source cannot be read, the icon returns to its first frame and a warning
				// is shown.
				mAnimVoiceIcon.stop();
				mAnimVoiceIcon.selectDrawable(0);
				FoxToast.showWarning(this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Can be called at any time: each part is skipped while it is still null, and the icon goes
	 * back to frame 0 so it looks idle.
	 */
	private void stopAudio(){
		if(null != mediaPlayer) {
			mediaPlayer.stop();
		}
		if(mAnimVoiceIcon != null) {
			mAnimVoiceIcon.stop();
			mAnimVoiceIcon.selectDrawable(0);
		}
	}
	
	/**
	 * 录音，control
	 */
	private void checkRecordingStatus() {
		// Each tap moves ros one step and swaps the label's top drawable and text. Remove is shown
		// while recording and finish only while paused, so a recording has to be paused before it
		// can be finished. setBounds is needed because setCompoundDrawables draws with the
		// drawable's own bounds.
		Drawable voiceImage;
		switch(ros){
			case NONE:	// 准备录音
				ros = RecordOperStatus.START;
				voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
				voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
				tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
				tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);
				
				ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
				btn_reply_main_remove_record.setVisibility(View.VISIBLE);
				btn_reply_main_finish_record.setVisibility(View.GONE);
				startRecording();
			break;
			case START:	// 录音暂停
				ros = RecordOperStatus.PAUSE;
				voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
				voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
				tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
				tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_continue_record);
				
				btn_reply_main_remove_record.setVisibility(View.GONE);
				btn_reply_main_finish_record.setVisibility(View.VISIBLE);
				ll_reply_main_record_icon_box.setVisibility(View.GONE);
				pauseRecording();
			break;
			case PAUSE:	// 录音继续
				ros = RecordOperStatus.START;
				voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
				voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
				tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
				tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);
				
				ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
				btn_reply_main_remove_record.setVisibility(View.VISIBLE);
				btn_reply_main_finish_record.setVisibility(View.GONE);
				startRecording();
			break;
		}
	}
	
	/**
	 * 录音完成
	 */
	private void recordComplete(){
		try {
			// Any exception from stopping or from the duration check goes to onRecorderError,
			// which resets the view and deletes the file.
			mRecorder.stop();
			mMediaLength = mRecorder.getRecordDuration();	// 录音时长
			// A duration of 0 is rejected as too short, and the file is then discarded by
			// onRecorderError.
			if(mMediaLength >= 1) {
				addVoiceToComment();
			}
			else {
				onRecorderError(getString(R.string.ex_audio_not_length_enough));
			}
		} catch (IllegalStateException e) {
			onRecorderError(e.getMessage());
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	
	/**
	 * 暂停录音
	 */
	private void pauseRecording(){
		if(null != mRecorder)
			mRecorder.pause();
	}
	
	/**
	 * 开始录音
	 */
	private void startRecording(){
		try {
			// The first start creates a new UUID-named file and recorder; later starts, after a
			// pause, resume the same recorder through continueToPlay.
			if(mRecorder == null) {
				initVoiceRecorder();
				mRecorder.start();
			}else {
				mRecorder.continueToPlay();
			}
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	
	/**
	 * 取消录音
	 */
	private void cancelRecording(){
		// Stops the recorder if present and clears mVideo, then deletes the file at mVoicePath
		// even if stopping failed. mRecorder itself is kept, so a later startRecording continues
		// with it unless initRecord has cleared it.
		ll_reply_main_record_icon_box.setVisibility(View.GONE);
		try {
			if(null != mRecorder)
				mRecorder.stop();
			mVideo = null;
		} catch (IllegalStateException e) {
			onRecorderError(e.getMessage());
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
		
		if(!StringUtils.isEmpty(mVoicePath)){
			FileUtils.deleteFile(mVoicePath);
		}
	}
	
	private void initVoiceRecorder() {
		// A fresh UUID per recorder gives each recording its own file: build path, then the uuid,
		// then ".amr".
		mVoiceId = StringUtils.getUUID();
		String cPath = Constants.buildFilePath();
		mVoicePath = StringUtils.concat(cPath , mVoiceId , ".amr");
		mRecorder = new FleafMediaRecorder(iv_reply_main_record_icon, mVoicePath);
	}
	
	private void addVoiceToComment() {
		// An existing mVideo is reused so its id and suffix stay the same. A new one gets the id
		// mVoiceId plus "." plus the extension taken from mVoicePath.
		if (null == mVideo) {
			mVideo = new FoxAudio();
			mVideo.setSuffix("amr");
			String id = new StringBuilder(String.valueOf(mVoiceId)).append(".").append(FileUtils.getExt(mVoicePath)).toString();
			mVideo.setId(id);
		}
		String voiceName = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo());
		voiceName = new StringBuilder(String.valueOf(voiceName)).append(".").append(mVideo.getSuffix()).toString();
		mVideo.obj = voiceName;
		mVideo.setLength(mMediaLength);
		File file = new File(mVoicePath);
		// Size is in kilobytes rounded to a whole number: 5632 bytes is 5.5, which rounds to 6.
		float voiceSize = Math.round(file.length() / 1024.0f);
		mVideo.setSize(voiceSize);
		mVideo.setUri(mVoicePath);
		mVideo.setUrl(mVoicePath);
		mVideo.setDownloadState(2);	// 设置audio的当前下载状态
		rl_reply_main_recorder_box.setVisibility(View.GONE);
		showPlayRecord(true);
	}
	
	/**
	 * 控制是否显示语音播放bar
	 * @param show boolean值  true: 显示语音播放bar, false: 显示有语音录制按钮
	 */
	private void showPlayRecord(boolean show) {
		if(show) {
			rl_reply_main_record.setVisibility(View.GONE);
			rl_reply_main_recorder_box.setVisibility(View.GONE);
			rl_reply_main_play_record_box.setVisibility(View.VISIBLE);
			tv_reply_main_play_record_length.setText(DateUtils.formatTimeLong(mMediaLength, 12));
		} else {
			rl_reply_main_record.setVisibility(View.VISIBLE);
			rl_reply_main_play_record_box.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Drops any previous recorder so the next start gets a new file, shuts the keyboard and
	 * emotions, and opens the recorder panel with finish and remove hidden until recording begins.
	 */
	private void initRecord() {
		if(mRecorder != null){
			mRecorder.resertMediaRecord();
			mRecorder = null;
		}
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0);
		mEmotionSelector.hide();
		rl_reply_main_recorder_box.setVisibility(View.VISIBLE);
		btn_reply_main_finish_record.setVisibility(View.GONE);
		btn_reply_main_remove_record.setVisibility(View.GONE);
	}
	
	private void onRecorderError(String errorMsg) {
		// Falls back to a generic message when the exception had none.
		if(StringUtils.isEmpty(errorMsg))
			errorMsg = getString(R.string.ex_device_has_banned);
		
		resetRecordView();
		// The file is deleted and the toast shown only when a recording path exists; an error
		// before initVoiceRecorder has set a path only resets the view.
		if(!StringUtils.isEmpty(mVoicePath)){
			File file = new File(mVoicePath);
			FileUtils.deleteFile(file);
			mVideo = null;
			FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Resets only the UI and ros; the recorder object and the file are left to the caller.
	 */
	private void resetRecordView(){
		ros = RecordOperStatus.NONE;
		Drawable drawable = getResources().getDrawable(R.drawable.btn_press_to_talk);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tv_reply_main_recorder_desc.setCompoundDrawables(null, drawable, null, null);
		tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_to_record);
		ll_reply_main_record_icon_box.setVisibility(View.GONE);
		rl_reply_main_recorder_box.setVisibility(View.GONE);
	}
	
	/**
	 * The emotion and keyboard icons swap so only one is visible; this shows the emotion icon and
	 * hides the panel.
	 */
	private void showKeybroad() {
		iv_reply_main_emotion.setVisibility(View.VISIBLE);
		iv_reply_main_keybroad.setVisibility(View.GONE);
		mEmotionSelector.hide();
		imm.showSoftInput(et_reply_main_content, 0);
	}
	
	private void showEmotionSelector() {
		iv_reply_main_emotion.setVisibility(View.GONE);
		iv_reply_main_keybroad.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mEmotionSelector.show();
	}
	
	private EmotionSelector.EmotionActionListener mEmotionActionListener = new EmotionSelector.EmotionActionListener() {
		@Override
		public void onEmotionDelete() {
			// Deletes a whole "[...]" tag when the char before the cursor is "]": in "hi[smile]"
			// with the cursor at 9, lastIndexOf finds "[" at 2 and chars 2 to 9 go, leaving "hi".
			// Otherwise one char is removed, and with the cursor at 0 nothing happens.
			int iCursorStart = et_reply_main_content.getSelectionStart();
			String strContent = et_reply_main_content.getText().toString();
			if (iCursorStart > 0) {
				// 光标前一个字符
				String strEndTag = strContent.substring(iCursorStart - 1, iCursorStart);
				int iStart = strContent.lastIndexOf("[", iCursorStart - 1);
				if ("]".equals(strEndTag) && iStart >= 0) {
					int iEnd = iCursorStart;
					et_reply_main_content.getText().delete(iStart, iEnd);
				} else {
					et_reply_main_content.getText().delete(iCursorStart - 1, iCursorStart);
				}
			}
		}

		@Override
		public void onEmotionSelect(SpannableString ss) {
			// Inserts at the selection start, so a selected range is kept rather than replaced.
			et_reply_main_content.getText().insert(et_reply_main_content.getSelectionStart(), ss);
		}

		@Override
		public void onBlankEmotionSelect() {

		}
	};
	
	private void addPictureToNote(String path) {
		// Pictures past the ninth are ignored with no message.
		if (Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			mGridViewAdapter.setAction(0);
			mGridViewAdapter.update();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Bimp.destory();
		
		// The recorder and player are released here; the player is also nulled so no later call
		// reaches a released instance.
		if(null != mRecorder)
			mRecorder.onDestroy();
		
		if(null != mediaPlayer) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the grid with action 1 when a new intent is delivered to this running
		// instance.
		mGridViewAdapter.setAction(1);
		mGridViewAdapter.update();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 1 is handled; it relies on mPhotoPath saved by startActionCamera, and
		// a cancelled capture adds nothing.
		case 1:
			if(resultCode == RESULT_OK && !StringUtils.isEmpty(mPhotoPath)) {
				addPictureToNote(mPhotoPath);
				Bimp.oriCameraPaths.add(mPhotoPath);
			}
			break;
		default:
			break;
		}
	}
	
	private void startActionCamera() {
		// The returned path is kept so onActivityResult knows which file the camera wrote.
		mPhotoPath = UIhelper.startActionCamera(this, "start_from_comment");
	}
	
	private void startTakePicture() {
		UIhelper.startTakePicture(this,"start_from_comment");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared pictures and finishes, and the key is still passed on to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Bimp.destory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
