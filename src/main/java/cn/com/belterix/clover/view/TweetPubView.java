/*
 * Builds and sends one notice or homework, made of a title (notices only), up to 1000 characters
 * of text and at most one recorded voice clip. onCreate reads the kind and scope from the intent
 * and sets up the header, the character counter and the voice controls. startRecord, endRecord,
 * stopRecorder and showRecordButton move the voice area between the record button, the recording
 * box and the finished-clip row, and they share recorder, recordPath and voice. publish checks the
 * inputs, packs them into a TweetItem and sends it on a background task to the homework or notice
 * service, closing the screen on success.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.service.HomeWorkService;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.tools.FileUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.util.Date;

/**
 * Publishes a notice or a homework (extra "key_view_type", a ViewType name:
 * TWEET_PUB_NOTIFACATION or TWEET_PUB_HOMEWORK). A notice has a title; "key_is_school" true sends
 * it to the whole school, otherwise to the host's class, as a homework always goes. Words and one
 * voice clip go with it.
 */
public class TweetPubView extends BaseActivity {

    /**
     * Limit on the trimmed content length. The counter button counts down from it, and publish
     * refuses longer text.
     */
    private static final int MAX_WORDS = 1000;

    @Bind(R.id.recorder_bmp)
    ImageView ivRecorderBmp;
    @Bind(R.id.view_tweet_publish_pictures)
    GridView gvPictures;
    @Bind(R.id.view_tweet_publish_scrollview)
    ScrollView scrollContent;
    @Bind(R.id.view_tweet_publish_admin_input)
    EditText adminEditText;
    @Bind(R.id.view_note_publish_record_button_box)
    View vRecordWidgets;
    @Bind(R.id.view_note_publish_voice)
    View vAddRecord;
    @Bind(R.id.view_tweet_publish_voice_delete)
    RotateImageView rivVoiceDelete;
    @Bind(R.id.confim_to_end_recording)
    Button endRecording;
    @Bind(R.id.view_note_publish_voice_tag)
    TextView tvVoiceTag;
    @Bind(R.id.view_tweet_publish_subject)
    LinearLayout llSubject;
    @Bind(R.id.timer_text)
    TextView timerText;
    @Bind(R.id.loading_box)
    View vLoading;
    @Bind(R.id.view_tweet_publish_subject_input)
    EditText etSubject;
    @Bind(R.id.view_note_publish_voice_arrow)
    ImageView ivVoiceArrow;
    @Bind(R.id.view_tweet_publish_course_add)
    RotateImageView rivCourseAdd;
    @Bind(R.id.view_note_publish_words_left)
    Button btnWords;
    @Bind(R.id.view_note_publish_voice_record)
    RecordView vVoice;
    @Bind(R.id.view_tweet_publish_classroom_add)
    RotateImageView rivClassroomAdd;
    @Bind(R.id.view_tweet_publish_subject_add)
    RotateImageView rivSubjectAdd;
    @Bind(R.id.view_tweet_publish_title)
    LinearLayout llTitle;
    @Bind(R.id.receiver_ll)
    View receiverView;
    @Bind(R.id.view_tweet_publish_voice_length)
    TextView tvVoiceLength;
    @Bind(R.id.view_tweet_publish_content_input)
    EditText etContent;
    @Bind(R.id.view_settings_timer)
    CheckBox timerSetting;
    @Bind(R.id.view_tweet_publish_receiver_input)
    AutoCompleteTextView actvReceiver;
    @Bind(R.id.view_tweet_publish_receiver)
    LinearLayout llReceiver;
    @Bind(R.id.view_tweet_publish_voice_icon)
    ImageView ivVoiceIcon;
    @Bind(R.id.view_tweet_publish_admin)
    LinearLayout adminLayout;
    @Bind(R.id.loading)
    ImageView ivLoading;
    @Bind(R.id.view_tweet_publish_course)
    LinearLayout llCourse;
    @Bind(R.id.view_tweet_publish_classroom)
    LinearLayout llClassroom;
    @Bind(R.id.view_tweet_publish_classroom_input)
    EditText etClassroom;
    @Bind(R.id.remove_recording)
    Button removeRecording;
    @Bind(R.id.recorder_box)
    LinearLayout llRecorderBox;
    @Bind(R.id.view_tweet_publish_receiver_add)
    View rivReceiverAdd;
    @Bind(R.id.view_tweet_publish_content)
    LinearLayout llContent;
    @Bind(R.id.tv_choose_count)
    TextView tvReceiverCount;
    @Bind(R.id.view_tweet_publish_title_input)
    EditText etTitle;
    @Bind(R.id.send_timer)
    View timerLayout;
    @Bind(R.id.tv_publish_admin)
    TextView tvPublishAdmin;
    @Bind(R.id.cb_checked)
    CheckBox cbChecked;
    @Bind(R.id.view_tweet_publish_course_input)
    EditText etCourse;
    @Bind(R.id.view_note_publish_press_to_talk)
    TextView rivPressToTalk;
    @Bind(R.id.view_tweet_publish_voice)
    RelativeLayout rlVoice;

    private AppContext appContext;
    private HeaderView headerView;
    private ViewType viewType;
    private boolean isSchool;
    /**
     * Non-null only while a clip is being recorded; timerTask, endRecord and stopRecorder all test
     * it.
     */
    private FleafMediaRecorder recorder;
    /**
     * UUID of the current clip, used as its file name stem and in the voice id.
     */
    private String recordId;
    /**
     * Cache file of the latest clip, under cacheDir/voice with an .amr suffix.
     */
    private String recordPath;
    /**
     * The finished clip that publish attaches; it is null when there is none.
     */
    private FoxAudio voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tweet_publish);
        appContext = AppContext.getInstance();
        String type = getIntent().getStringExtra("key_view_type");
        // No extra means a notice. A name that is not a ViewType constant makes valueOf throw
        // IllegalArgumentException.
        viewType = type == null ? ViewType.TWEET_PUB_NOTIFACATION : ViewType.valueOf(type);
        // Defaults to false, which gives class scope.
        isSchool = getIntent().getBooleanExtra("key_is_school", false);

        headerView = new HeaderView(this, viewType);
        headerView.onCreate(savedInstanceState);
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView.getRivPlain().setVisibility(View.GONE);
        TextView tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(R.string.publish_operate_text);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // Homework has no title row, which is why publish asks for a title only on notices.
        if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
            headerView.setTitle(R.string.hw_homework_title);
            llTitle.setVisibility(View.GONE);
        } else {
            headerView.setTitle(isSchool ? R.string.notice_tv_title_admin : R.string.notice_tv_title);
            llTitle.setVisibility(View.VISIBLE);
        }

        btnWords.setText(String.valueOf(MAX_WORDS));
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left on the untrimmed text, e.g. 1000 - 1012 = -12 when
                // over. Typing is not blocked; publish rejects over-long text instead.
                btnWords.setText(String.valueOf(MAX_WORDS - s.length()));
            }
        });
        btnWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the counter clears the content.
                etContent.setText("");
            }
        });
        initVoice();
    }

    /** One clip: record (with the level picture and the time), then keep or drop it. */
    private void initVoice() {
        tvVoiceTag.setText(R.string.widget_chat_input_press_to_record);
        File dir = new File(getCacheDir(), "voice");
        // The voice folder must exist before a recorder writes into it; startRecord builds the
        // same path.
        dir.mkdirs();
        vAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });
        endRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endRecord();
            }
        });
        removeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a clip in progress: the recorder is reset without keeping anything, and
                // its file is deleted.
                stopRecorder();
                FileUtils.deleteFile(recordPath);
                showRecordButton();
            }
        });
        rivVoiceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the kept clip's file and forgets it, so publish sends no voice and a new
                // recording can take its place.
                if (voice != null) {
                    FileUtils.deleteFile(voice.getUri());
                    voice = null;
                }
                showRecordButton();
            }
        });
    }

    /**
     * Refreshes the elapsed-time label every 500 ms while recording. Once recorder is null, it
     * stops rescheduling itself.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                timerText.setText(StringUtils.secondsToString(recorder.getRecordDuration()));
                timerText.postDelayed(this, 500);
            }
        }
    };

    private void startRecord() {
        recordId = StringUtils.getUUID();
        // Each recording gets a fresh UUID file name, <cache>/voice/<uuid>.amr, so a new clip does
        // not reuse an earlier file.
        recordPath = new File(new File(getCacheDir(), "voice"), recordId + ".amr").getAbsolutePath();
        recorder = new FleafMediaRecorder(ivRecorderBmp, recordPath);
        try {
            recorder.start();
        } catch (Exception e) {
            recorder = null;
            FoxToast.showException(this, getString(R.string.ex_device_has_banned), Toast.LENGTH_SHORT);
            return;
        }
        vRecordWidgets.setVisibility(View.GONE);
        llRecorderBox.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        // post runs the first tick straight away; each tick then schedules the next.
        timerText.post(timerTask);
    }

    private void endRecord() {
        if (recorder == null) {
            return;
        }
        // The duration is read before stop. If stop throws, length becomes 0 and the clip is
        // thrown away as too short.
        long length = recorder.getRecordDuration();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            length = 0;
        }
        // Nulling recorder also makes a tick that is already running stop rescheduling, alongside
        // removeCallbacks for a queued one.
        recorder = null;
        timerText.removeCallbacks(timerTask);
        // A zero length, for example after a failed stop, deletes the file, warns, and brings the
        // record button back.
        if (length < 1) {
            FileUtils.deleteFile(recordPath);
            FoxToast.showWarning(this, R.string.ex_audio_not_length_enough, Toast.LENGTH_SHORT);
            showRecordButton();
            return;
        }
        // The kept clip: its id is the file name, its uri the local path, and its length is shown
        // in seconds beside it.
        voice = new FoxAudio();
        voice.setSuffix("amr");
        voice.setId(recordId + ".amr");
        voice.setUri(recordPath);
        voice.setLength(length);
        llRecorderBox.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        rlVoice.setVisibility(View.VISIBLE);
        tvVoiceLength.setText(length + getString(R.string.second));
    }

    private void stopRecorder() {
        timerText.removeCallbacks(timerTask);
        if (recorder != null) {
            // Resets a running recorder through resertMediaRecord and forgets it; the recorded
            // file is not touched here.
            recorder.resertMediaRecord();
            recorder = null;
        }
    }

    /**
     * Returns the voice area to its idle state, with only the record controls visible. This is
     * used after a discard or a too-short clip.
     */
    private void showRecordButton() {
        llRecorderBox.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        rlVoice.setVisibility(View.GONE);
        vRecordWidgets.setVisibility(View.VISIBLE);
    }

    private void publish() {
        final boolean isHomework = viewType == ViewType.TWEET_PUB_HOMEWORK;
        final String title = etTitle.getText().toString().trim();
        final String words = etContent.getText().toString().trim();
        // Checks run in order: the title (notices only), then that there is text or a voice clip,
        // then the length limit. The first failure shows a warning and stops.
        if (!isHomework && title.length() == 0) {
            FoxToast.showWarning(this, R.string.tweet_pub_title_not_found, Toast.LENGTH_SHORT);
            return;
        }
        if (words.length() == 0 && voice == null) {
            FoxToast.showWarning(this, R.string.ex_tweet_content_not_found, Toast.LENGTH_SHORT);
            return;
        }
        if (words.length() > MAX_WORDS) {
            FoxToast.showWarning(this, R.string.warn_more_than_max_lenth, Toast.LENGTH_SHORT);
            return;
        }
        // A school notice is sent without class ids; otherwise the class id stored in settings is
        // used.
        final String classIds = isSchool ? null
                : appContext.getSettingManager().getString(Constants.KEY_CLASS_ID);
        final TweetItem item = new TweetItem();
        item.setUid(appContext.getHost().getId());
        item.setOwenerName(appContext.getHost().getName());
        item.setCreateDate(new Date());
        // Homework items carry no title, even if the hidden title field has text.
        item.setTitle(isHomework ? null : title);
        item.setWords(words);
        item.setType(isSchool ? "school" : "class");
        item.setVoice(voice);

        // While sending, the send button is disabled and the title changed so a second tap does
        // not start another send; onFailed restores both.
        vLoading.setVisibility(View.VISIBLE);
        headerView.getOperateTextView().setEnabled(false);
        headerView.setTitle(R.string.view_tweet_publish_sending);
        BaseTask<Void, String> task = new BaseTask<Void, String>(this) {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String id;
                    if (isHomework) {
                        HomeWorkService service = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");
                        id = service.sendHomeWorks(item, classIds, null, TweetPubView.this);
                    } else {
                        TweetService service = (TweetService) BeanFactoryProxy.getBean("tweetService");
                        id = service.publishNotice(item, classIds, TweetPubView.this);
                    }
                    // A null id from the service becomes an empty string, so null is returned only
                    // from the catch below.
                    return id == null ? "" : id;
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<String>() {
            @Override
            public void onSucess(String id) {
                vLoading.setVisibility(View.GONE);
                FoxToast.showToast(TweetPubView.this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
                if (!isHomework) {
                    // Only notices tell the app context that something was published.
                    appContext.notifyNoticePublished();
                }
                finish();
            }

            @Override
            public void onFailed(AlbumConnectException exce) {
                vLoading.setVisibility(View.GONE);
                headerView.getOperateTextView().setEnabled(true);
                // Restores the same title that onCreate chose for this kind and scope.
                headerView.setTitle(isHomework ? R.string.hw_homework_title
                        : isSchool ? R.string.notice_tv_title_admin : R.string.notice_tv_title);
                FoxToast.showException(TweetPubView.this, getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
            }
        });
        task.asynExecute();
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen closes is reset and its timer removed.
        stopRecorder();
        super.onDestroy();
    }
}
