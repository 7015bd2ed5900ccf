/*
 * Screen for submitting one homework answer: the user types text with emotion tags, records at
 * most one voice clip, adds camera pictures or picked files, then taps submit to send everything
 * under the homework id from the launching intent. Recording runs through a three-state machine in
 * ros, driven by the press-to-talk button and backed by a FleafMediaRecorder writing an .amr file
 * at voicePath. Finishing a take builds a FoxAudio in voice, and hasVoice checks that field.
 * Camera results enter the static Bimp lists and picked files enter filepaths, both through
 * onActivityResult. uploadHomeWork gathers text, pictures, files and voice in a background
 * BaseTask; on success a confirm dialog broadcasts the result through MsgObservable with what 16
 * and closes the screen.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.GroupNoticePubAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.EmotionSelector.EmotionActionListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.sslcs.multiselectalbum.AlbumFileUtils;
import com.sslcs.multiselectalbum.Bimp;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class HomeWorkPubView extends BaseActivity implements RecordView.RecordListener {
	
	/**
	 * States of the press-to-talk button. NONE means no take is running, START means recording and
	 * PAUSE means between segments. Each click moves NONE to START, START to PAUSE and PAUSE back
	 * to START, and resertRecordView returns the state to NONE.
	 */
	enum RecordOperStatus{
		NONE, START, PAUSE
	};
	
	@Bind(R.id.remove_recording)		Button removeRecording;
	@Bind(R.id.dialog_picture_selector_from_album)		Button btnFromAlbum;
	@Bind(R.id.confim_to_end_recording)	Button endRecording;
	
	@Bind(R.id.loading_box)				View vLoading;
	@Bind(R.id.view_note_publish_voice)	View vAddRecord;
	@Bind(R.id.dialog_picture_selector_from_camara)	Button btnFromCamara;
	@Bind(R.id.view_tweet_publish_voice_length)	TextView tvVoiceLength;
	@Bind(R.id.view_note_publish_voice_arrow)	ImageView ivVoiceArrow;
	@Bind(R.id.view_note_publish_press_to_talk)	TextView rivPressToTalk;
	@Bind(R.id.view_tweet_publish_voice_delete)		RotateImageView rivVoiceDelete;
	@Bind(R.id.recorder_bmp)	ImageView		ivRecordEffect;
	@Bind(R.id.view_tweet_publish_voice_icon)		ImageView		ivVoicePlay;
	@Bind(R.id.view_note_publish_words)	EditText etWords;
	@Bind(R.id.view_note_publish_pictures)	GridView gvPictures;


	@Bind(R.id.view_note_publish_content)	View vEditArea;
	@Bind(R.id.view_note_publish_record_button_box)	View vRecordWidgets;
	@Bind(R.id.recorder_box)	View vRecordEffectWidgets;
	@Bind(R.id.dialog_picture_selector)	View vPictureSelector;
	@Bind(R.id.view_note_publish_voice_record)		RecordView vVoice;

	@Bind(R.id.cancel)					Button btnCancel;
	


	@Bind(R.id.view_note_publish_voice_tag)	TextView tvVoiceTag;

	private String statNotePubViewTitle = "HomeWorkPubView";

	
	/**
	 * Non-picture attachments picked through request code 8. filter counts them as content, init
	 * adds them to the upload, and their size is passed to the file picker.
	 */
	private List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();
	private EmotionSelector emotionSelector;
	private HeaderView headerView;
	private FoxConfirmDialog dialogDeleteWarning;
	private FoxConfirmDialog dialogClearWordsWarning;

	private TextView tvSend;
	private InputMethodManager imm;
	private FoxAudio voice;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable animVoiceIcon;
	/**
	 * Path of the current .amr take, rebuilt by initVoiceRecorder for each new recorder.
	 * cancelRecording, onRecorderError and onRecordDelete delete the file at this path.
	 */
	private String voicePath;
	private String voiceId;
	/**
	 * Duration read from the recorder in recordComplete. A take is kept only when this is at least
	 * 1; it is also shown through showVoice and stored on the FoxAudio.
	 */
	private long mediaLength;
	private AppContext appContext;
	private FleafMediaRecorder mRecorder;
	private RecordOperStatus ros = RecordOperStatus.NONE;
	private BaseTask<Void, UploadResult> mTask;
	/**
	 * One id per screen instance, sent with every upload attempt. A UUID's 36-character text loses
	 * its four dashes, leaving 32 hex characters.
	 */
	private String uuid;
	/**
	 * Taken from the "HomeWorkId" intent extra at the end of onCreate. It is null when the extra
	 * is missing.
	 */
	private String homeWorkId;
    private GroupNoticePubAdapter adtPicture;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_homework_pub);
		appContext = (AppContext) this.getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		SharedPreferenceUtils.getInstances("account_settings",this);
		uuid = UUID.randomUUID().toString().replaceAll("-", "");
		FoxBitmap deBmp = new FoxBitmap();
		deBmp.setId("aaccb330b7814688af3b0022fea779e3");
		emotionSelector = new EmotionSelector(this);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.do_homework);
		// The header's extra icon is hidden; its text button becomes the submit action instead.
		rivPlain = headerView.getRivPlain();
		rivPlain.setVisibility(View.GONE);
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.tv_submit);
		
		dialogClearWordsWarning = new FoxConfirmDialog(this,
				R.string.view_note_publish_words_clear_title,
				R.string.view_note_publish_words_clear_content);
		// The positive choice empties the text field. The negative choice only hides the dialog.
		dialogClearWordsWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etWords.setText("");
					}
				}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogClearWordsWarning.hide();
					}
				}).setPositiveButtonText(R.string.confirm)
				.setNegativeButtonText(R.string.cancel);
		
		dialogDeleteWarning = new FoxConfirmDialog(this,
				R.string.sys_exit_title,
				R.string.view_tweet_publish_back_warning);
		// Confirming exit first calls Bimp.destory on the static picture state. It then deletes
		// the recorded clip's file, but only when a finished take exists, because voice is null
		// otherwise.
		dialogDeleteWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("static-access")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bimp.destory();

						if (hasVoice()) {
							FileUtils.deleteFile(voice.getUri());
						}
						finish();
					}
				}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteWarning.hide();
					}
				}).setPositiveButtonText(R.string.sys_exit_now)
				.setNegativeButtonText(R.string.sys_continue_edit);

		adtPicture = new GroupNoticePubAdapter(this,filepaths);
		gvPictures.setAdapter(adtPicture);
		gvPictures.setOnItemClickListener(picsItemListener);
		
		// Any unfinished recorder is reset and dropped, so the next press-to-talk starts a fresh
		// file through initVoiceRecorder. The keyboard and emotion panel are closed so they do not
		// cover the recording panel. The remove and end buttons stay hidden until a recording has
		// started.
		vAddRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecorder != null) {
					mRecorder.resertMediaRecord();
					mRecorder = null;
				}
				imm.hideSoftInputFromWindow(etWords.getWindowToken(), 0);
				emotionSelector.hide();

				vRecordWidgets.setVisibility(View.VISIBLE);
				removeRecording.setVisibility(View.GONE);
				endRecording.setVisibility(View.GONE);
			}
		});

		
		endRecording.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recordComplete();
				resertRecordView();
				
			}
		});
		
		removeRecording.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resertRecordView();
				cancelRecording();
				
			}
		});
		// voiceImage only receives setBounds before setCompoundDrawables, which draws nothing
		// without bounds; each branch redoes both steps for its own icon.
		rivPressToTalk.setOnClickListener(new OnClickListener() {
			Drawable voiceImage = null;
			@Override
			public void onClick(View v) {
				
				switch (ros) {
	            case NONE:
	            	// The record panel is disabled once a take starts, and showAddVoiceTag is what
	            	// enables it again.
	            	vRecordWidgets.setEnabled(false);
	            	ros = RecordOperStatus.START;
	            	voiceImage= getResources().getDrawable(R.drawable.btn_press_to_end_talk);
	        	    voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
					rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
	    			rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
					vRecordEffectWidgets.setVisibility(View.VISIBLE);
					removeRecording.setVisibility(View.VISIBLE);
					endRecording.setVisibility(View.GONE);
					// With mRecorder null (the vAddRecord handler ensures this before the panel
					// opens), startRecording builds a new recorder and file.
					startRecording();
	            	break;
					// Pausing is the only state that shows the end button, so a take can be
					// finished only while paused. While recording, only the remove button is
					// offered.
					case START:
						ros = RecordOperStatus.PAUSE;
						voiceImage= getResources().getDrawable(R.drawable.btn_press_to_talk);
	        	        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
						rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
						rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
						removeRecording.setVisibility(View.GONE);
						endRecording.setVisibility(View.VISIBLE);
						vRecordEffectWidgets.setVisibility(View.GONE);
						pauseRecording();
						break;
					// Resuming leaves mRecorder non-null, so startRecording calls continueToPlay
					// on the same recorder instead of opening a new file.
					case PAUSE:
						ros = RecordOperStatus.START;
		            	voiceImage= getResources().getDrawable(R.drawable.btn_press_to_end_talk);
		        	    voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
						rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
						rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
						vRecordEffectWidgets.setVisibility(View.VISIBLE);
						removeRecording.setVisibility(View.VISIBLE);
						endRecording.setVisibility(View.GONE);
						startRecording(); 
						break;
				    default:
					   break;
				}
				
				
				
			}});
		
		
	
		// A tap on the panel's own background closes it but leaves ros and any recorder as they
		// are.
		vRecordWidgets.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vRecordWidgets.setVisibility(View.GONE);
			}
		});
		etWords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 showImm();
			}
			
		});
		vVoice.setListener(this);
		tvSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishNote();
			}
		});
		// The header back button leaves at once when there is no text, no picture and no voice.
		// Otherwise it asks first through dialogDeleteWarning.
		headerView.getRivBack().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   if (StringUtils.isEmpty(etWords.getText()
		                   .toString()) && !hasPicture() && !hasVoice()) {
		               finish();
		           } else {
		               dialogDeleteWarning.show();
		            }
				
			}
		});
		// The empty listener makes the loading box consume taps, so views underneath cannot be
		// pressed while it is shown.
		vLoading.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		homeWorkId = getIntent().getStringExtra("HomeWorkId");
		
		}
	
	/**
	 * Resets only the button icon, its text and the panels, and sets ros to NONE. It neither stops
	 * nor clears mRecorder, so callers pair it with recordComplete or cancelRecording.
	 */
	private void resertRecordView(){
		ros = RecordOperStatus.NONE;
		Drawable voiceImage= getResources().getDrawable(R.drawable.btn_press_to_talk);
	    voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
		rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
		rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
		vRecordEffectWidgets.setVisibility(View.GONE);
		vRecordWidgets.setVisibility(View.GONE);
	}
	private void showImm(){
		 emotionSelector.hide();
	     imm.showSoftInput(etWords, 0);
	}
	
	/**
	 * Builds a fresh name and path per take. For example, a file path of /x/ and an id of abc are
	 * joined into /x/abc.amr. The recorder gets ivRecordEffect to show its effect image.
	 */
	private void initVoiceRecorder() {
		voiceId = StringUtils.getUUID();
		voicePath = StringUtils.concat(new String[]{Constants.buildFilePath(), voiceId, ".amr"});
		mRecorder = new FleafMediaRecorder(ivRecordEffect,voicePath);
	}
	
	private void pauseRecording(){
		if(mRecorder != null){
			mRecorder.pause();
		}
	}
	
	/**
	 * Any failure from creating, starting or resuming the recorder goes to onRecorderError. That
	 * resets the UI and deletes the partial file.
	 */
	private void startRecording(){
		try{
			if(mRecorder == null) {
				initVoiceRecorder();
				mRecorder.start();
			}else {
				mRecorder.continueToPlay();
			}
		}catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	
	/**
	 * The add-voice tag is restored first. The file at voicePath is deleted even when stop fails,
	 * so a cancelled take never survives.
	 */
	private void cancelRecording(){
		showAddVoiceTag();
		try{
		  mRecorder.stop();
		}catch (IllegalStateException e) {
			onRecorderError(e.getMessage());
		}catch (Exception e) {
			onRecorderError(e.getMessage());
		}
		FileUtils.deleteFile(voicePath);
	}
	
	/**
	 * The duration is read only after stop. A take shorter than 1 is rejected through
	 * onRecorderError, which also deletes its file.
	 */
	private void recordComplete(){
		try {
			mRecorder.stop();
			mediaLength = mRecorder.getRecordDuration();
			if (mediaLength >= 1) {
				addVoiceToNote();
			}else {
				onRecorderError(getString(R.string.ex_audio_not_length_enough));
			}
		}catch (IllegalStateException e) {
			onRecorderError(e.getMessage());
		}catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}

	/**
	 * An existing FoxAudio is reused and only its length, size and paths are refreshed. The id is
	 * the take's id plus the path's extension, for example abc.amr.
	 */
	private void addVoiceToNote() {
		if (voice == null) {
			voice = new FoxAudio();
			voice.setSuffix("amr");
			voice.setId(voiceId +"." + FileUtils.getExt(voicePath));
		}
		
		// obj holds the clip's display name: a localized text with device info, plus ".amr".
		// Spaces are removed from it later when the upload names are built.
		voice.obj = getString(R.string.sys_voice_from_android,appContext.getDevicesInfo()) + "." + voice.getSuffix();
		voice.setLength(mediaLength);
		File file = new File(voicePath);
		// Size in kilobytes, rounded to a whole number. For example, 1536 bytes gives 1.5, which
		// rounds to 2.
		float voiceSize = Math.round(file.length() / 1024.0F);
		voice.setSize(voiceSize);
		voice.setUri(voicePath);
		voice.setUrl(voicePath);
		voice.setDownloadState(2);
		vRecordWidgets.setVisibility(View.GONE);
		showVoice();
	}
	
	/**
	 * Hides the clip row and brings back the add-voice tag and arrow. It also re-enables the add
	 * button and the record panel that earlier steps disabled.
	 */
	private void showAddVoiceTag() {
		vVoice.setVisibility(View.GONE);
		vAddRecord.setEnabled(true);
		vRecordWidgets.setEnabled(true);
		tvVoiceTag.setVisibility(View.VISIBLE);
		ivVoiceArrow.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The add button is disabled while a clip is shown, which keeps the note to a single voice
	 * clip.
	 */
	private void showVoice() {
		tvVoiceTag.setVisibility(View.GONE);
		ivVoiceArrow.setVisibility(View.GONE);
		vVoice.setVisibility(View.VISIBLE);
		tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
		vAddRecord.setEnabled(false);
	}
	
	/**
	 * The UI is always reset. The file deletion and toast happen only when a path was already
	 * built, so a failure before initVoiceRecorder ran shows no message.
	 */
	private void onRecorderError(String errorMsg){
		resertRecordView();
		if (!StringUtils.isEmpty(voicePath)) {
			File file = new File(voicePath);
			FileUtils.deleteFile(file);
			FoxToast.showException(this,getString(R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * The player is created once with a completion hook that stops the icon animation. Later calls
	 * reset it to idle so PhoneUtils.playAudio can load the clip again.
	 */
	private void playAudio() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
		} else {
			mediaPlayer.reset();
		}

		if (mediaPlayer.isPlaying()) {
			stopAudio();
		} else {
			try {
				// The play icon's background is cast to AnimationDrawable and cached on first use.
				// If loading fails, the animation is stopped and rewound to frame 0.
				if (animVoiceIcon == null) {
					animVoiceIcon = (AnimationDrawable) ivVoicePlay
							.getBackground();
				}
				animVoiceIcon.start();
				PhoneUtils.playAudio(mediaPlayer, voicePath);
			} catch (IOException e) {
				animVoiceIcon.stop();
				animVoiceIcon.selectDrawable(0);
				FoxToast.showWarning(this, R.string.ex_audio_is_broken,
						Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Safe to call with no player or animation yet. selectDrawable(0) puts the icon back on its
	 * first frame.
	 */
	private void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (animVoiceIcon != null) {
			animVoiceIcon.stop();
			animVoiceIcon.selectDrawable(0);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String commond = intent.getStringExtra("commond");
		if ("finish".equals(commond)) {
			this.finish();
		} else {
			adtPicture.setAction(1);
			adtPicture.update();
			vPictureSelector.setVisibility(View.GONE);
			vEditArea.setVisibility(View.VISIBLE);
			etWords.requestFocus();
		}
	}

	/**
	 * Bimp.drr holds at most 9 paths. With 8 stored, a new one is added; with 9, it is dropped
	 * silently.
	 */
	private void addPictureToNote(String path) {
		if (Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			adtPicture.setAction(0);
			adtPicture.update();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled pickers and a cancelled camera change nothing.
		if (resultCode == -1) {
			switch (requestCode) {
			// The camera returns no path here, so the one stored in the path field when the camera
			// was launched is used. An empty path skips the update.
			case 1:
				if (!StringUtils.isEmpty(path)) {
					addPictureToNote(path);
					Bimp.oriCameraPaths.add(path);
					vPictureSelector.setVisibility(View.GONE);
					vEditArea.setVisibility(View.VISIBLE);
				}
				break;
				
			// Each non-empty path becomes a DTO whose name drops only the last extension. For
			// example, report.final.pdf becomes report.final and a name with no dot stays whole.
			// File.length gives 0 for a missing file.
			case 8 :
				List<String> mData = data.getStringArrayListExtra("list_data");
				if(!CollectionUtils.isEmpty(mData)) {
					for(String filepath : mData) {
						if(!StringUtils.isEmpty(filepath)) {
							ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
							String suffix = FileUtils.getExt(filepath);
							File file = new File(filepath);
							String name = file.getName();
							if(name.lastIndexOf(".") > -1) {
								name = name.substring(0, name.lastIndexOf("."));
							}
							long size = file.length();
							classFilePathDTO.setPath(filepath);
							classFilePathDTO.setSize(size);
							classFilePathDTO.setName(name);
							classFilePathDTO.setSuffix(suffix);
							filepaths.add(classFilePathDTO);
						}
						
					}
				}
				// The adapter is notified even when no path was added.
				adtPicture.notifyDataSetChanged();
				break;
			}
		}
	}
    
	/**
	 * The else-if is the exact negation of the first test, so the warning toast shows whenever
	 * there is no voice, text, picture or file.
	 */
	private boolean filter() {
	    boolean ret = false;
		if ( hasVoice() || hasWords() || hasPicture() || !CollectionUtils.isEmpty(filepaths) ) {
			ret = true;
		}else if(!hasVoice() && !hasWords() && !hasPicture() && CollectionUtils.isEmpty(filepaths)) {
			FoxToast.showToast(this, R.string.warn_upload_homework, Toast.LENGTH_SHORT);
    		ret = false;
		}
		return ret;
	}
	
    /**
     * Playback is stopped and the keyboard and emotion panel are closed before the upload starts,
     * and only when filter found content.
     */
    private void publishNote() {
        if (filter()) {
        	stopAudio();
            hideBottomWidgets();
            uploadHomeWork();
        }
    }
    
    private void hideBottomWidgets() {
    	emotionSelector.hide();
        imm.hideSoftInputFromWindow(etWords.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * The text is read here on the UI thread and captured as final, so the background thread never
     * reads the EditText.
     */
    private void uploadHomeWork() {
        final String words = etWords.getText().toString();
        mTask = new BaseTask <Void,UploadResult>(){
        	@Override
        	protected UploadResult doInBackground(Void... params) {
        		ClassRoomApi service = new ClassRoomApiImpl();
        		LinkedHashMap<String,File> files = new LinkedHashMap<String,File>();
        		LinkedList<String> fileNames = new LinkedList<String>();
        		init(files,fileNames);
        		UploadResult result = null;
        		try {
        			// A null response leaves result null. An exception is not thrown on; it is
        			// wrapped in AlbumConnectException and passed to publishProgress, and null is
        			// returned.
        			String json = service.uploadHomework(mContext, homeWorkId,words, files, fileNames,uuid);
        			if(json != null){
        				Gson gson = new Gson();
        				result = gson.fromJson(json, UploadResult.class);
        			}
        		}catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return result;
        	}
        	
            // Builds the upload in a fixed order: pictures, then files, then voice. Keys are file
            // paths, so a path added twice keeps one map entry while fileNames still gains a
            // second name.
            private void init(LinkedHashMap<String,File> files, LinkedList<String> fileNames){
            	if(hasPicture()){
            		// Pictures are listed from AlbumFileUtils.fillListInDir, not from Bimp.drr,
            		// although hasPicture decides whether this step runs.
            		List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
            		for(FoxBitmap foxBitmap : bitmaps){
            			files.put(foxBitmap.getUri(), new File(foxBitmap.getUri()));
            			fileNames.add(foxBitmap.obj.toString().replaceAll(" ", ""));
            		}
            	}
            	if(!CollectionUtils.isEmpty(filepaths)){
            		for(ClassFilePathDTO pathDTO : filepaths) {
            			File f = new File(pathDTO.getPath());
            			files.put(pathDTO.getPath(), f);
            			fileNames.add(f.getName());
            		}
            	}
            	if(hasVoice()){
            		files.put(voice.getUri(), new File(voice.getUri()));
            		fileNames.add(voice.obj.toString().replaceAll(" ", ""));
            	}
            }
		};
        // A server reply that reports failure shows its own message. A connection failure shows
        // the exception's message.
        mTask.setTaskListener(new TaskListener<UploadResult>() {

			@Override
			public void onSucess(UploadResult result) {
				if(result.isSuccess()){
					createDialog(result);
				}else{
					FoxToast.showWarning(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				}
				
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
        mTask.setFeedListener(new DefaultFeedListener(etWords));
        // The thread-pool executor runs this upload alongside other AsyncTasks instead of queueing
        // it behind them on the serial default.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    /**
     * The dialog cannot be cancelled, so the user has to confirm. Confirming sends the result to
     * observers with what 16 and then closes the screen.
     */
    private void createDialog(final UploadResult result) {
    	FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.sys_exit_title,
				R.string.hw_submit_success);
			dialog.setPositiveButtonText(R.string.btn_dialog_confirm)
			.setOnPositiveButtonClickListener(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							Message msg = new Message();
							msg.obj = result;
							msg.what = 16;
							MsgObservable.getInstance().notifyMsgObservers(msg);
							HomeWorkPubView.this.finish();
						}
					});
			dialog.setCancelable(false);
			dialog.show();
    }

	@Override
	public void onRecordDelete() {
		FileUtils.deleteFile(voicePath);
		this.stopAudio();
		voice = null;
		showAddVoiceTag();
	}

	@Override
	public void onRecordStart() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
		}
		if(mediaPlayer.isPlaying()){
			stopAudio();
		}else{
			playAudio();
		}
	}
	
    private boolean hasPicture() {
    	// Pictures count as present when Bimp.bmp is non-empty, a different list from the Bimp.drr
    	// that addPictureToNote fills.
    	return Bimp.bmp.size() > 0;
    }
	
	private boolean hasVoice() {
		return voice != null;
	}
	
	private boolean hasWords() {
		return StringUtils.isValidInput(etWords.getText().toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // The wake lock is held only between onResume and onPause, so every acquire here has a
        // matching release.
        appContext.getmWakeLock().acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		appContext.getmWakeLock().release();
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onDestroy() {
		if(dialogDeleteWarning != null) {
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		if(dialogClearWordsWarning != null) {
			dialogClearWordsWarning.dismiss();
			dialogClearWordsWarning = null;
		}
		Bimp.clearRecords();
		if(mRecorder != null){
			mRecorder.onDestroy();
		}
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		System.gc();
		super.onDestroy();
	};


	private EmotionActionListener emotionActionListener = new EmotionActionListener() {
		
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			// Inserts the emotion text at the cursor position.
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}
		
		@Override
		public void onEmotionDelete() {
			// substring(selection - 1) runs to the end of the text, so a whole tag is removed only
			// when the cursor sits after a closing bracket that ends the text. For example,
			// "hi[smile]" with the cursor at 9 deletes from index 2 to 9, leaving "hi". Otherwise
			// one character before the cursor goes, and nothing happens at position 0.
			int selection = etWords.getSelectionStart();
			String content = etWords.getText().toString();
			if (selection > 0) {
				String strEndTag = content.substring(selection - 1);
				if ("]".equals(strEndTag) && content.lastIndexOf("[") >= 0)
				{
					int start = content.lastIndexOf("[");
					int end = selection;
					etWords.getText().delete(start, end);
					return;
				}
				etWords.getText().delete(selection - 1, selection);
			}
		}
		
		@Override
		public void onBlankEmotionSelect() {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (vRecordWidgets.getVisibility() == View.VISIBLE) {
				vRecordWidgets.setVisibility(View.GONE);
				// cancelRecording calls stop on mRecorder directly, so it runs only when a
				// recorder exists.
				if(mRecorder != null){
					resertRecordView();
					cancelRecording();
				}
				return true;
			} else if (!StringUtils.isEmpty(etWords.getText()
					.toString()) || hasPicture() || hasVoice()) {
				dialogDeleteWarning.show();
				return true;
			}
		}
			return super.onKeyDown(keyCode, event);
	};

	private OnItemClickListener picsItemListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the last grid cell opens the popup, for example position 2 of 3. The popup is
			// built once and reused after that.
			if (adtPicture.getCount() == position + 1) {
				if(window == null){
					 window = new BottomPopuWindow(HomeWorkPubView.this , gvPictures);
			         List<String> ops = Arrays.asList(getResources().getStringArray(R.array.homeworkUploadOps));
			         window.setInitAdapter(ops);
			         window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};
	
	/**
	 * The camera's output path, remembered from startActionCamera until onActivityResult handles
	 * request code 1.
	 */
	private String path = "";
	
	private OnItemClickListener popItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions must follow the order of R.array.homeworkUploadOps: camera, picture
			// picker, then file picker with the current file count. The popup closes after any
			// choice.
			switch (position) {
			case 0:
				startActionCamera();
				break;
			case 1:
				startTakePicture();
				break;
			case 2:
				UIhelper.startSelectFile(HomeWorkPubView.this, filepaths.size());
				break;
			default:
				break;
			}
			window.dismiss();
		}
		
	};
	
	private void startActionCamera() {
		path = UIhelper.startActionCamera(HomeWorkPubView.this,"start_from_upload");
	}
	
	private void startTakePicture() {
		UIhelper.startTakePicture(HomeWorkPubView.this,"start_from_upload");
	}
	
	private BottomPopuWindow window;
	private RotateImageView rivPlain;
	
	/**
	 * Gson fills these fields by name from the upload response. isSuccess and getMessage come from
	 * Result.
	 */
	class UploadResult extends Result {
		String referenceAnswer;
		ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;
	}
}
