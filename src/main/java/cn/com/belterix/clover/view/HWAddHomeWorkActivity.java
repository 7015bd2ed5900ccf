/*
 * Screen for composing a homework item: text, up to nine pictures, an optional voice recording and
 * a chosen set of receiver classes, which are sent together through HomeWorkService. Pictures are
 * kept in Bimp's static lists and come back through the camera or album flows. Voice can be
 * captured two ways: the press-to-talk button steps FleafMediaRecorder through the ros states, or
 * the RecordView callbacks drive VoiceRecorder. Both write to attachmentPath and fill the shared
 * voice and mediaLength fields. Receivers come back from HWReceiverActivity with request code 7.
 * Publishing runs in a BaseTask, and errors and state changes reach the UI through MyHandler.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.homeworkdto.HWClassesDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.sslcs.multiselectalbum.AlbumFileUtils;
import com.sslcs.multiselectalbum.Bimp;
import com.sslcs.multiselectalbum.GridAdapter;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.utils.VoiceRecorder;
import com.widget.RotateImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own RecordView listener: onCreate registers it through
 * vVoice.setListener(this), so RecordView's start, delete and completion events come back to the
 * methods below.
 */
public class HWAddHomeWorkActivity extends BaseActivity implements MsgEditView.OnActionListener, RecordView.RecordListener {

    /**
     * Message codes that MyHandler switches on. An error message restores the header, and an
     * image-done message shows the picture grid and hides the processing overlay.
     */
    public static final int VIEW_STATE_IMAGE_DONE = 20;
    public static final int VIEW_STATE_TWEET_ERROR = -2;
    private TextView headerSend;
    private HeaderView headerView;
   /**
    * The bound fields are package-private because HWAddHomeWorkActivity$$ViewBinder assigns them
    * directly.
    */
   @Bind(R.id.view_tweet_publish_scrollview) ScrollView scrollContent;
    @Bind(R.id.view_tweet_publish_pictures) GridView gvPictures;
    @Bind(R.id.view_note_publish_record_button_box) View vRecordWidgets;
    @Bind(R.id.view_note_publish_press_to_talk) TextView rivPressToTalk;
    @Bind(R.id.view_tweet_publish_voice_length) TextView tvVoiceLength;
    @Bind(R.id.recorder_box) LinearLayout llRecorderBox ;
    @Bind(R.id.view_note_publish_voice_tag) TextView tvVoiceTag;
    @Bind(R.id.confim_to_end_recording) Button endRecording;
    @Bind(R.id.remove_recording) Button removeRecording;
    @Bind(R.id.view_tweet_publish_content_input) EditText etContent;
    @Bind(R.id.recorder_bmp) ImageView ivRecorderBmp;
    @Bind(R.id.add_receiver_layout) RelativeLayout addReceiver;
    @Bind(R.id.view_note_publish_voice) View vAddRecord;
    @Bind(R.id.tv_receiver_count) TextView receiverCount;
    @Bind(R.id.view_tweet_publish_voice_icon) ImageView ivVoiceIcon;
    @Bind(R.id.view_tweet_publish_voice_delete) RotateImageView rivVoiceDelete;
    @Bind(R.id.loading) ImageView ivLoading;
    @Bind(R.id.view_note_publish_voice_arrow) ImageView ivVoiceArrow;
   @Bind(R.id.loading_box) View vLoading;
    @Bind(R.id.view_note_publish_voice_record)RecordView vVoice;
    private GridAdapter adtPicture;
    private AppContext appContext;
    /**
     * Holds the activity only through a WeakReference, so messages still queued do not keep a
     * finished activity alive.
     */
    private final MyHandler tweetPubHandler = new MyHandler(this);
    private BottomPopuWindow window;
    protected TagItem lastSelectedSubject;
    private InputMethodManager imm;
    private FoxConfirmDialog dialogDeleteWarning;
    /**
     * Output path handed back by UIhelper.startActionCamera. onActivityResult reads it for request
     * code 1 and adds it as a picture.
     */
    private String path;
    private Animation animCircle;
    /**
     * Path of the current recording file. initVoiceRecorder builds it from
     * Constants.buildFilePath(), a fresh UUID and ".amr". Each error and delete path removes the
     * file at this path.
     */
    private String attachmentPath;
    private String voiceId;
    /**
     * Press-to-talk recorder session. When it is null, the next startRecording creates a new
     * recording. When it is set, startRecording resumes the existing one.
     */
    private FleafMediaRecorder mRecorder;
    /**
     * Comma-joined ids of the selected receiver classes, built in onActivityResult and sent with
     * the homework.
     */
    private String classId;
    /**
     * Duration of the last finished recording. A value below 1 rejects the recording and deletes
     * its file.
     */
    private int mediaLength;
    /**
     * Format template filled with the receiver count as a string when the receiver list comes
     * back.
     */
    private String receiverCountStr;
    /**
     * Stays null until HWReceiverActivity returns. publishHomework refuses to send while it is
     * null or empty.
     */
    private ArrayList<HWClassesDTO> receivers;
    private ArrayList<HWClassesDTO> cacheClassDatas;
    private MediaPlayer mediaPlayer;
    private AnimationDrawable animVoiceIcon;
    private MediaRecorder mediaRecorder;
    private VoiceRecorder voiceRecorder;
    /**
     * Attached recording. A non-null value is what hasVoice tests, so it decides whether back
     * navigation asks before discarding.
     */
    private FoxAudio voice = null;
    private HomeWorkService homeWorkService;
    private int normalWidth = 0;

    /**
     * State of the press-to-talk button: NONE, then START, then PAUSE, then START again, and so
     * on. resertRecordView returns it to NONE. onDestroy only stops mRecorder when the state is
     * not NONE.
     */
    private NotePubView.RecordOperStatus ros = NotePubView.RecordOperStatus.NONE;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_add_layout);
        appContext = (AppContext) getApplication();
        // The service is fetched by bean name, and the cast fails at once if that bean is of
        // another type.
        homeWorkService = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        receiverCountStr = appContext.getResources().getString(R.string.hw_tv_receiver_count);
        normalWidth = getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size);
        getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size_thumb);
        animCircle = AnimationUtils.loadAnimation(appContext, R.anim.circle);
        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTIFACATION);
        headerView.onCreate(savedInstanceState);
        headerView.getRivPlain().setVisibility(View.GONE);
        headerSend = headerView.getOperateTextView();
        headerSend.setVisibility(View.VISIBLE);
        headerSend.setText(R.string.hw_homework_publish);
        // Publish button: rejects input that StringUtils.isValidInput refuses. Otherwise it
        // disables itself to block repeated sends, stops any playback, then publishes.
        headerSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error goes through the handler, which shows it and re-enables this button.
                if (!StringUtils.isValidInput(etContent.getText().toString())) {
                    sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
                }else {
                    // Re-enabled by publishHomework's missing-receiver return, by both task
                    // outcomes, and by the handler's error message.
                    v.setEnabled(false);
                    stopAudio();
                    publishHomework();
                }
            }
        }); // 发布
        initTitle();

        addReceiver.setOnClickListener(new mAddReceiverOnClickListener());
        // Discard confirmation, shown by the header back button or the device back key when any
        // text, picture or voice is present.
        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title,
                R.string.view_tweet_publish_back_warning);
        dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the static picture selection through Bimp.destory. If a voice is
                // attached, its file is also deleted before the activity finishes.
                Bimp.destory();
                if (hasVoice()) {
                    FileUtils.deleteFile(voice.getUri());
                }
                finish();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogDeleteWarning.hide();
            }
        }).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);

        // The empty listener makes the loading overlay clickable, so it takes the taps meant for
        // controls underneath while a publish is running.
        vLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        adtPicture = new GridAdapter(this, 1);
        gvPictures.setAdapter(adtPicture);
        gvPictures.setOnItemClickListener(picsItemListener);
        initView();
        // Opening the record panel throws away any unfinished press-to-talk session. The next
        // button press then starts a new file through initVoiceRecorder.
        vAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder!=null){
                    mRecorder.resertMediaRecord();
                    mRecorder =null;
                }
                vRecordWidgets.setVisibility(View.VISIBLE);
                removeRecording.setVisibility(View.GONE);
                endRecording.setVisibility(View.GONE);
            }
        });
        // recordComplete runs first because it still needs the recorder state. resertRecordView
        // then puts the button back to NONE and hides the panel.
        endRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               recordComplete();               resertRecordView();
            }
        });

        // The view is reset first. cancelRecording then stops the recorder, restores the add-voice
        // tag and deletes the file.
        removeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resertRecordView();
                cancelRecording();
            }
        });
        // Each tap advances ros. Example: the first tap (NONE) starts recording and shows the
        // remove button. The second tap (START) pauses and shows the end button. The third tap
        // (PAUSE) calls startRecording again, which resumes because mRecorder is already set.
        rivPressToTalk.setOnClickListener(new View.OnClickListener() {
            Drawable voiceImage=null;
            @Override
            public void onClick(View v) {
                switch (ros) {
                    case NONE: {
                        /**没有录音，所有操作都没进行时*/
                        vRecordWidgets.setEnabled(false);
                        ros = NotePubView.RecordOperStatus.START;
                         voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        llRecorderBox.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        endRecording.setVisibility(View.GONE);
                        startRecording();
                        break;
                    }
                    case START: {
                        ros = NotePubView.RecordOperStatus.PAUSE;
                        voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
                        rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
                         removeRecording.setVisibility(View.GONE);
                        endRecording.setVisibility(View.VISIBLE);
                        llRecorderBox.setVisibility(View.GONE);
                        pauseRecording();
                        break;
                    }case PAUSE:{
                        ros = NotePubView.RecordOperStatus.START;
                         voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        llRecorderBox.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        endRecording.setVisibility(View.GONE);
                        startRecording();
                        break;
                    }
                }
            }
        });
        // Tapping the record panel itself hides it. This only works while the panel is enabled.
        vRecordWidgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               vRecordWidgets.setVisibility(View.GONE);
            }
        });
        vVoice.setListener(this);
    }

    private void startActionCamera() {
        // Only the returned path is kept. The picture itself is added when the result arrives.
        path = UIhelper.startActionCamera(this, "start_from_homework");
    }

    private void startTakePicture() {
        UIhelper.startTakePicture(this, "start_from_homework");
    }

    /**
     * Pausing with no session does nothing.
     */
    private void pauseRecording() {
        if (mRecorder!=null)
        mRecorder.pause();
    }

    /**
     * Any failure, including the IllegalStateException thrown by initVoiceRecorder, is routed to
     * onRecorderError, which resets the button and deletes the partial file.
     */
    private void startRecording() {
        try {
            if (mRecorder==null) {
                initVoiceRecorder();
                mRecorder.start();
            }else
            {
                mRecorder.continueToPlay();
            }
        }catch (Exception error){
            onRecorderError(error.getMessage());
        }


    }



    /**
     * The tag is restored before stopping. A failed stop, including one with no recorder, is
     * reported through onRecorderError. The file at attachmentPath is then deleted either way.
     */
    private void cancelRecording() {
        showAddVoiceTag();
        try {
            mRecorder.stop();

        } catch (IllegalStateException ise) {
            onRecorderError(ise.getMessage());

        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
        FileUtils.deleteFile(attachmentPath);
    }


    /**
     * The view is always reset. The file delete and the toast happen only once a recording path
     * exists, so an error before the first initVoiceRecorder shows no message.
     */
    private void onRecorderError(String errorMsg) {
        resertRecordView();
        if (!StringUtils.isEmpty(attachmentPath)) {
            File file = new File(attachmentPath);
            FileUtils.deleteFile(file);
            FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stops the recorder and keeps the clip only if its duration is at least 1. Example: a
     * duration of 0 goes to onRecorderError with the too-short message, and the file is deleted.
     */
    private void recordComplete() {
        try {
            mRecorder.stop();
            mediaLength = mRecorder.getRecordDuration();
            // 进行长度检测，长度不足则删除对应的东西
            if (mediaLength >= 1) {
                addVoiceToNote();

            } else {
                onRecorderError(getString(R.string.ex_audio_not_length_enough));
            }
        }catch (IllegalStateException ise) {
            onRecorderError(ise.getMessage());

        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
    }

    /**
     * Returns the press-to-talk button to its idle icon and text, state NONE, and hides both the
     * level box and the record panel.
     */
    private void resertRecordView() {
        ros = NotePubView.RecordOperStatus.NONE;
        Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
        rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
        llRecorderBox.setVisibility(View.GONE);
        vRecordWidgets.setVisibility(View.GONE);
    }

    /**
     * Shows the add-voice tag and arrow in place of the player, and enables adding another
     * recording.
     */
    private void showAddVoiceTag() {
        vVoice.setVisibility(View.GONE);
        vAddRecord.setEnabled(true);
        vRecordWidgets.setEnabled(true);
        tvVoiceTag.setVisibility(View.VISIBLE);
        ivVoiceArrow.setVisibility(View.VISIBLE);
    }

    /**
     * The FoxAudio is created only once, so its id stays the one from the first recording. Length,
     * size and paths are refreshed on every call. Size is kilobytes rounded to the nearest whole
     * number: 1536 bytes gives 1.5, which rounds to 2.
     */
    private void addVoiceToNote() {
        if (voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "."
                    + FileUtils.getExt(attachmentPath));
        }
        // Display name is the device-info string plus the voice's suffix, giving a name that ends
        // in ".amr".
        voice.obj = getString(R.string.sys_voice_from_android,
                appContext.getDevicesInfo()) + "." + voice.getSuffix();
        voice.setLength(mediaLength);
        File file = new File(attachmentPath);
        float voiceSize = Math.round(file.length() / 1024f);
        voice.setSize(voiceSize);
        voice.setUri(attachmentPath);
        voice.setUrl(attachmentPath);
        voice.setDownloadState(2);
        vRecordWidgets.setVisibility(View.GONE);
        showVoice();

    }

    private void showVoice() {
        tvVoiceTag.setVisibility(View.GONE);
        ivVoiceArrow.setVisibility(View.GONE);
        vVoice.setVisibility(View.VISIBLE);
        tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
        vAddRecord.setEnabled(false);
    }

    /**
     * Marks success on the application context and finishes. setPackage keeps the HAS_NEW
     * broadcast inside this app's own package.
     */
    private void onHomeWorkSuccess() {
        FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
        appContext.setAddHWSuccess(true);
        finish();
        Intent intent = new Intent().setAction("cn.com.belterix.homework.HAS_NEW");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 初始化视图显示
     */
    private void initView() {
        // The header back button is taken over only when text, pictures or voice exist, and the
        // discard dialog is shown instead. Returning false lets the header handle back as usual.
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View view) {
                int id = view.getId();
                boolean consumed = false;
                if (id == R.id.widget_header_back) {
                    if (!StringUtils.isEmpty(etContent.getText().toString()) || hasPicture()
                            || hasVoice()) {
                        dialogDeleteWarning.show();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });
    }

    /**
     * Each session gets a new UUID and file path. mRecorder is created before the MediaRecorder.
     * If building the MediaRecorder fails, mRecorder is set back to null and the failure is
     * rethrown as an IllegalStateException.
     */
    private void initVoiceRecorder() {
        voiceId = StringUtils.getUUID();
        attachmentPath = StringUtils.concat(new String[]{Constants.buildFilePath(), voiceId, ".amr"});
        mRecorder = new FleafMediaRecorder(ivRecorderBmp,attachmentPath);
        try {
            mediaRecorder = Constants.buildMediaRecorder(attachmentPath);
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder = null;
            throw new IllegalStateException(e.getMessage(), e);
        }
        // VoiceRecorder wraps the new MediaRecorder. The RecordView callbacks use it, and
        // onDestroy stops it.
        voiceRecorder = new VoiceRecorder(mediaRecorder, ivRecorderBmp,
                FleafMediaRecorder.recorderEffectPicResources);
    }

    /**
     * Same FoxAudio setup as addVoiceToNote, but the name always ends in ".amr" and only the
     * length label is updated. The RecordView flow uses it after a recording completes.
     */
    private void addVoiceToTweet() {
        if (voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "." + FileUtils.getExt(attachmentPath));
        }
        voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + ".amr";
        voice.setLength(mediaLength);
        File file = new File(attachmentPath);
        float voiceSize = Math.round(file.length() / 1024f);
        voice.setSize(voiceSize);
        voice.setUri(attachmentPath);
        voice.setUrl(attachmentPath);
        voice.setDownloadState(2);
        tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
    }

    /**
     * The player is created once with a listener that stops the animation when playback ends, and
     * reset before any later playback. The icon animation starts before the audio. Any exception
     * from playing is reported and the icon returns to its first frame.
     */
    private void playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放结束时停止动画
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
                if (animVoiceIcon == null) {
                    // The voice icon's background must be an AnimationDrawable. A failed cast is
                    // not among the caught exceptions.
                    animVoiceIcon = (AnimationDrawable) ivVoiceIcon.getBackground();
                }
                animVoiceIcon.start();
                PhoneUtils.playAudio(mediaPlayer, attachmentPath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                onPlayAudioFailed(e);
            } catch (SecurityException e) {
                e.printStackTrace();
                onPlayAudioFailed(e);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onPlayAudioFailed(e);
            } catch (IOException e) {
                e.printStackTrace();
                onPlayAudioFailed(e);
            }
        }
    }

    /**
     * The icon returns to frame 0, so it looks idle again after a failure.
     */
    private void onPlayAudioFailed(Exception e) {
        if (animVoiceIcon != null) {
            animVoiceIcon.stop();
            animVoiceIcon.selectDrawable(0);
        }
        FoxToast.showException(this, getString(R.string.ex_record_prefix, e.getMessage()), Toast.LENGTH_SHORT);
    }

    /**
     * Safe to call before anything has played, because both the player and the animation are
     * checked for null.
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
    public void onMessageChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onMessageInputBoxSelected() {

    }

   /**
    * Before a RecordView recording starts, any earlier recording is removed: its file is deleted,
    * voice is cleared and the player is released. The new clip then replaces it completely.
    */
   @Override
    public void onVoiceRecordingStart() {
        if (!StringUtils.isEmpty(attachmentPath)) {
            onRecorderError();
            voice = null;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // An IOException only deletes the file. A RuntimeException, which includes
        // initVoiceRecorder's IllegalStateException, also shows a toast.
        try {
            llRecorderBox.setVisibility(View.VISIBLE);
            initVoiceRecorder();
            voiceRecorder.startRecording();
        } catch (IOException e) {
            onRecorderError();
        } catch (RuntimeException e) {
            onRecorderError();
            FoxToast.showException(this, getString(R.string.ex_record_prefix, e.getMessage()), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hides the level box and deletes the file at attachmentPath, without touching voice or the
     * button state.
     */
    private void onRecorderError() {
        llRecorderBox.setVisibility(View.GONE);
        File file = new File(attachmentPath);
        FileUtils.deleteFile(file);
    }

    /**
     * After showing the grid, the view scrolls to the bottom so the newest picture can be seen.
     */
    private void showPictureGridView() {
        if (gvPictures.getVisibility() != View.VISIBLE) {
            gvPictures.setVisibility(View.VISIBLE);
        }
        scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
    }


    @Override
    public void onVoiceRecordingCancle() {
        llRecorderBox.setVisibility(View.GONE);
        try {
            voiceRecorder.stopRecording();
        } catch (IllegalStateException ise) {
            onRecorderError();
        } catch (Exception e) {
            onRecorderError();
        }
        onRecorderError();
    }

    /**
     * Stops VoiceRecorder and attaches the clip only if its duration is at least 1. A shorter clip
     * is deleted and reported through the handler.
     */
    @Override
    public void onVoiceRecordingComplete() {
        llRecorderBox.setVisibility(View.GONE);
        try {
            voiceRecorder.stopRecording();
            mediaLength = voiceRecorder.getRecordDuration();
            // 进行长度检测，长度不足则删除对应的东西
            if (mediaLength >= 1) {
                addVoiceToTweet();
            } else {
                onRecorderError();
                sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
            }
        } catch (IllegalStateException ise) {
            onRecorderError();
        } catch (Exception e) {
            onRecorderError();
        }

        // The scroll is posted so it runs after layout and sees the new content height.
        scrollContent.post(new Runnable() {
            @Override
            public void run() {
                scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onPictureAttachmentClick() {
    UIhelper.startTakePicture(this,"start_from_homework");
    }
    /**
     * A new intent for this activity means the picture selection may have changed, so the adapter
     * is refreshed and the grid shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        adtPicture.update();
        showPictureGridView();
    }

    @Override
    public void onCameraAttachmentClick() {
      path = UIhelper.startActionCamera(this,"start_from_homework");
    }

    @Override
    public void onVideoAttachmentClick() {

    }

    @Override
    public void onCameraShootingAttachmentClick() {

    }

    @Override
    public void onLocationAttachmentClick() {

    }

    @Override
    public void onBusinessCardAttachmentClick() {

    }

    @Override
    public void onFacetimeAttachmentClick() {

    }

    @Override
    public void onSendMessageClick(String words, int messageClassify) {
    }

    /**
     * Cancelled or failed results are ignored. Code 1 adds the camera picture from path, and code
     * 7 takes the receiver selection from HWReceiverActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 拍照
                    if (!StringUtils.isEmpty(path)) {
                        addPictureToTweet(path);
                        showPictureGridView();
                    }
                    break;
                case 7:
                    receivers = data.getParcelableArrayListExtra("Receivers");
                    cacheClassDatas = data.getParcelableArrayListExtra("CacheClassDatas");
                    if (receivers != null && receivers.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        // Builds classId by adding each id followed by a comma. Example: ids 3 and
                        // 5 give "3,5,", and the trailing comma is then cut off to leave "3,5".
                        int cacheClassDatasSize = receivers.size();
                        for (int i = 0; i < cacheClassDatasSize; i++) {
                            HWClassesDTO hwc = receivers.get(i);
                            sb.append(hwc.getId());
                            sb.append(",");
                        }
                        classId = sb.toString();
                        if (!StringUtils.isEmpty(classId)) {
                            classId = classId.substring(0, classId.length() - 1);
                        }
                    }
                    // The receiver label is updated on every code 7 result. An empty list leaves
                    // classId as it was.
                    receiverCount.setText(String.format(receiverCountStr,
                            receivers.size() + ""));
                    break;
            }
        }
    }

    /**
     * At most nine picture paths are kept. A tenth is dropped without any message.
     */
    private void addPictureToTweet(String path) {
        if (Bimp.drr.size() < 9) {
            Bimp.drr.add(path);
            adtPicture.update();
        }
    }

    /**
     * Text comes from the input box, and pictures from AlbumFileUtils.fillListInDir. voice may be
     * null when nothing was recorded.
     */
    private TweetItem createTweet() {
        TweetItem tweet = new TweetItem();
        tweet.setWords(etContent.getText().toString());
        List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
        tweet.setPictures(bitmaps);
        tweet.setVoice(voice);
        return tweet;
    }

    /**
     * Reads Bimp's static list, so the result depends on the shared picture selection rather than
     * on this activity's own fields.
     */
    private boolean hasPicture() {
        return Bimp.bmp.size() > 0;
    }

    private boolean hasVoice() {
        return voice != null;
    }

    /**
     * Hides the back button and shows the overlay with the spinning icon while sending.
     */
    private void showPublishView() {
        headerView.setTitle(R.string.view_tweet_publish_sending);
        headerView.getRivPlain().setVisibility(View.GONE);
        headerView.getRivBack().setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animCircle);
    }

    private void hidePictureProcessingView() {
        initTitle();
        vLoading.setVisibility(View.GONE);
        ivLoading.clearAnimation();
        headerView.getRivBack().setVisibility(View.VISIBLE);
        headerView.getRivPlain().setVisibility(View.GONE);
    }

    /**
     * Returns early, with the button enabled again, when no receivers are chosen. Otherwise the
     * network call runs in the background task.
     */
    private void publishHomework() {
        if (receivers==null||receivers.size()==0){
            FoxToast.showToast(this, R.string.hw_add_receiver_msg, Toast.LENGTH_SHORT);
            headerSend.setEnabled(true);
            return;
        }
        showPublishView();
        BaseTask<Void, String> mTask = new BaseTask<Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String data = null;
                try {
                    TweetItem homework = createTweet();
                    data = homeWorkService.sendHomeWorks(homework,classId,null,null);
                    homework.setId(data);
                } catch (Exception e) {
                    // A failure is passed to publishProgress wrapped in an AlbumConnectException,
                    // and data stays null.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        // Success finishes the activity through onHomeWorkSuccess. Failure always shows the
        // generic network error rather than the exception's message.
        mTask.setTaskListener(new BaseTask.TaskListener<String>() {
            @Override
            public void onSucess(String result) {
                onHomeWorkSuccess();
                headerSend.setEnabled(true);
            }

            @Override
            public void onFailed(AlbumConnectException e) {
                onTweetPublishedFailed(getResources().getString(R.string.ex_network_error));
                headerSend.setEnabled(true);
            }
        });
        mTask.execute();
    }

    private void onTweetPublishedFailed(String errorMsg) {
        initTitle();
        headerView.getRivPlain().setVisibility(View.GONE);
        headerView.getRivBack().setVisibility(View.VISIBLE);
        ivLoading.clearAnimation();
        vLoading.setVisibility(View.GONE);
        FoxToast.showException(this, errorMsg, Toast.LENGTH_SHORT);
    }

    private void initTitle() {
        headerView.setTitle(R.string.hw_homework_add_title);
    }

    /**
     * The cell at position Bimp.bmp.size() is the trailing add cell. With three pictures,
     * positions 0 to 2 open the preview and position 3 opens the source chooser.
     */
    private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == Bimp.bmp.size()) {
                // The chooser popup is built once and reused. The soft keyboard is hidden when it
                // opens.
                if (window == null) {
                    window = new BottomPopuWindow(HWAddHomeWorkActivity.this, gvPictures);
                    List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
                    window.setInitAdapter(ops);
                    window.setListViewItemListener(popItemClickListener);
                }
                window.show();
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
              UIhelper.lookPictureAtIndex(HWAddHomeWorkActivity.this,position);
            }
        }

    };


    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 starts the camera and position 1 opens picture selection. The popup is
            // dismissed for any position.
            switch (position) {
                case 0:// 拍摄
                   startActionCamera();
                    break;
                case 1:// 照相馆选择
                    startTakePicture();
                    break;
            }
            window.dismiss();
        }
    };





    /**
     * Errors go through MyHandler, so the header restore and button re-enable run from the
     * handler's queue.
     */
    private void sendErrorMessage(String message) {
        Message msg = new Message();
        msg.what = VIEW_STATE_TWEET_ERROR;
        msg.obj = message;
        tweetPubHandler.sendMessage(msg);
    }

    /**
     * Teardown clears the app-wide subject and grade lists and the static picture selection, and
     * releases the player. Stop failures are only logged, so the remaining resources are still
     * released.
     */
    @Override
    protected void onDestroy() {
        if (dialogDeleteWarning != null) {
            dialogDeleteWarning.dismiss();
            dialogDeleteWarning = null;
        }
        if (appContext.getSubjectList() != null) {
            appContext.getSubjectList().clear();
        }
        if (appContext.getGradeList() != null) {
            appContext.getGradeList().clear();
        }
        Bimp.destory();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // mRecorder is stopped only while the button is in the START or PAUSE state.
        if (mRecorder != null && ros != NotePubView.RecordOperStatus.NONE) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (voiceRecorder != null) {
            try {
                voiceRecorder.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

    /**
     * The back key is captured only when text, pictures or voice exist, and the discard dialog
     * opens instead. Otherwise default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK && (!StringUtils.isEmpty(etContent.getText().toString()) || hasPicture()
                    || hasVoice())) {
            dialogDeleteWarning.show();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }


    /**
     * Messages are handled through the weak reference that the constructor stores.
     */
    static class MyHandler extends Handler {

        WeakReference<HWAddHomeWorkActivity> reference;

        public MyHandler(HWAddHomeWorkActivity activity) {
            reference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            HWAddHomeWorkActivity activity = reference.get();
            switch (msg.what) {

                case VIEW_STATE_TWEET_ERROR:
                    String errorMsg = (String) msg.obj;
                    activity.onTweetPublishedFailed(errorMsg);
                    activity.headerSend.setEnabled(true);
                    break;
                case VIEW_STATE_IMAGE_DONE:
                    activity.showPictureGridView();
                    activity.hidePictureProcessingView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCommentsClick() {

    }

    /**
     * Removing the attached recording deletes its file, stops any playback and clears voice, so
     * hasVoice becomes false.
     */
    @Override
    public void onRecordDelete() {
        FileUtils.deleteFile(attachmentPath);
        stopAudio();
        voice = null;
        showAddVoiceTag();
    }

    /**
     * Despite its name, this plays back the attached recording. A tap while playing stops
     * playback, and any other tap starts it through playAudio.
     */
    @Override
    public void onRecordStart() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放结束时停止动画
                    stopAudio();
                }
            });
        }
        if (mediaPlayer.isPlaying()) {
            stopAudio();
        } else {
            playAudio();
        }
    }

    /**
     * Opens the receiver picker with the current selection and cached class data. The result comes
     * back to onActivityResult as request code 7.
     */
    class mAddReceiverOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(appContext, HWReceiverActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("Receivers", receivers);
            bundle.putParcelableArrayList("CacheClassDatas", cacheClassDatas);
            intent.putExtras(bundle);
            startActivityForResult(intent, 7);
        }
    }
}
