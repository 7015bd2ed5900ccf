/*
 * An input-box activity that hands typed text or a recorded voice clip back to whoever opened it,
 * then closes. Text goes out through sendMsg, either as the result Intent or as a map given to
 * AppContext, chosen by the "sendType" extra. Tapping the background or a large growth of the root
 * layout also sends, with sendFlag false, while the send button sends with true. Voice runs start,
 * then complete or cancel, and sendVoice returns a clip at least 1 long. A failure at any step
 * deletes the clip file, and some errors are shown as toasts queued through mHandler.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.tools.FileUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;
import com.utils.VoiceRecorder;
import com.widget.ChatMsgLinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ViewSoftInput extends BaseActivity implements MsgEditView.OnActionListener{
    @Override
    public void onCommentsClick() {
    }

    private static final int ROOT_LAYOUT_CHANGED = 0;
    private SharedPreferenceUtils prefer;
    private MsgEditView msgEditView;
    private FoxAudio voice;
    private VoiceRecorder voiceRecorder;// 语音录制
    private MediaRecorder mediaRecorder;    //音频录制
    /**
     * Values of sendType: 0 returns text through setResult, 1 passes it to AppContext.notiySend;
     * sendMsg ignores any other value.
     */
    public static final int TYPE_SEND_DEFAULT = 0;
    public static final int TYPE_SEND_DIY = 1;
    /**
     * Read from the "sendType" extra; when it is absent it is 0, which is TYPE_SEND_DEFAULT.
     */
    private int sendType;
    /**
     * 录音部分
     */
    @Bind(R.id.recorder_bmp)
    ImageView ivRecorderBmp;
    
    @Bind(R.id.soft_input_view)
    View softbg;
    @Bind(R.id.soft_input_layout)
    ChatMsgLinearLayout rootlayout;
    
    /**
     * 录音部分
     * 
     */
    @Bind(R.id.recorder_box)
    LinearLayout llRecorderBox;//录音框部分
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefer=AppContext.getSharedPreferenceUtils();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
        setContentView(R.layout.view_soft_input);
        
        // rootlayout and softbg are used right after setContentView, so they must already be bound
        // to their views by then.
        rootlayout.setOnResizeListener(resizeListener);
        
        // This listener reads msgEditView only when clicked, and msgEditView is assigned a few
        // lines later in this method.
        softbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap outside first closes an open emotion or record panel; only when neither is
                // open does it send and finish.
                if(!msgEditView.isShowEmotion() && !msgEditView.isRecordActive()){
                    sendMsg(sendType,false);
                }else{
                    msgEditView.hideAttachView();
                }
            }
        });
        
        //消息区域view
        msgEditView = new MsgEditView(this){
            @Override
            public boolean isHideSoftInput(){
                return true;
            }
        };
        msgEditView.setViewType(ViewType.TWEET_COMMENT);
        msgEditView.onCreate(savedInstanceState);
        
        sendType = getIntent().getIntExtra("sendType", 0);
        msgEditView.hideVoiceInput();
        String replyStr = getIntent().getStringExtra("replyStr");
        // A non-empty "replyStr" extra becomes the hint; otherwise the default input hint resource
        // is used.
        if(!TextUtils.isEmpty(replyStr)){
            msgEditView.getEtContent().setHint(replyStr);
        }else{
            msgEditView.getEtContent().setHint(R.string.widget_chat_input_textbox_hint);
        }
        //设置消息发送按钮显示文字
        boolean isPublishButton = getIntent().getBooleanExtra("isPublishButton", false);
        if(isPublishButton){
            msgEditView.setSendButtonText(getResources().getString(R.string.publish_operate_text));
        }
        msgEditView.setOnActionListener(this);
    }
    
    
    
    /**
     * mHandler is declared below, but this listener reads it only when a resize happens, after the
     * activity is fully constructed.
     */
    private ChatMsgLinearLayout.OnResizeListener resizeListener = new ChatMsgLinearLayout.OnResizeListener() {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A positive change means the layout grew; for example, oldh 1200 and h 1800 give 600.
            int change = h - oldh;
            // A height of 0 on either side is skipped, so a resize from or to zero height never
            // triggers a send.
            if (oldh == 0 || h == 0) {
                return;
            }
            Message message = mHandler.obtainMessage();
            message.what = ROOT_LAYOUT_CHANGED;
            message.arg1 = change;
            mHandler.sendMessage(message);
        }
    };
    
    
    
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ROOT_LAYOUT_CHANGED:
                    // Growth of more than 300 counts as the input box being dismissed, and the
                    // text is sent with sendFlag false. In the example, 600 sends, but it does not
                    // send while an emotion or record panel is showing.
                    if(msg.arg1>300 && !msgEditView.isShowEmotion() && !msgEditView.isShowRecord()){
                        sendMsg(sendType,false);
                    }
                    break;
                case R.id.VIEW_STATE_TWEETS_ERROR://发送出现异常
                    // Only a message with non-empty text is shown, and the text is toasted as an
                    // exception notice.
                    if(!TextUtils.isEmpty(msg.obj.toString())){
                        FoxToast.showException(ViewSoftInput.this, msg.obj.toString(), 0);
                    }
                    break;   
                default:
                    break;
            }
        }
        
    };
    
    /**
     * 录音按钮按下时
     */
    public void onVoiceRecordingStart() {
        // IOException and RuntimeException from setup or start both end in onRecorderError, which
        // hides the box again and deletes any partly written clip.
        try {
            llRecorderBox.setVisibility(View.VISIBLE);
            initVoiceRecorder();
            voiceRecorder.startRecording();
        } catch (IOException e) {
            onRecorderError();
        } catch (RuntimeException e) {
            onRecorderError();
        }
    }
    
    /**
     * Deletes the clip at filePath + fileName and clears voice. When voice is already null it only
     * hides the box, so calling it again is harmless.
     */
    private void onRecorderError() {
        llRecorderBox.setVisibility(View.GONE);
        if (voice != null) {
            File file = new File(voice.getFilePath() + voice.getFileName());
            FileUtils.deleteFile(file);
            voice = null;
        }
    }
    
    /**
     * 初始化录音类
     */
    private void initVoiceRecorder(){
        voice = new FoxAudio();
        // A fresh UUID names the clip file, so each recording gets its own "<id>.amr" under the
        // built path; the uri is that same full path.
        voice.setId(StringUtils.getUUID());
        voice.setFilePath(Constants.buildFilePath());
        voice.setFileName(voice.getId() + ".amr");
        
        voice.setUri(voice.getFilePath() + voice.getFileName());
        voice.obj = getString(R.string.sys_voice_from_android,AppContext.getInstance().getDevicesInfo()) + ".amr";
        
        try {
            mediaRecorder = Constants.buildMediaRecorder(voice.getFilePath() + voice.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        voiceRecorder = new VoiceRecorder(mediaRecorder,ivRecorderBmp,FleafMediaRecorder.recorderEffectPicResources);
    }
    
    /**
     * 取消录音
     */
    public void onVoiceRecordingCancle() {
        llRecorderBox.setVisibility(View.GONE);
        try {
            voiceRecorder.stopRecording();
        } catch(IllegalStateException e) {
            onRecorderError();
        } catch(Exception e) {
            onRecorderError();
        }
        // This runs whatever the stop did, so a cancelled clip is always deleted; if a catch
        // already ran it, voice is null and this call only hides the box.
        onRecorderError();
    }
    
    /**
     * 录音完成
     */
    public void onVoiceRecordingComplete() {
        llRecorderBox.setVisibility(View.GONE);
        try {
            voiceRecorder.stopRecording();
            long mediaLength = voiceRecorder.getRecordDuration();
            voice.setLength(mediaLength);
            // The duration from the recorder is stored on voice. A value of 0 counts as too short:
            // the clip is deleted and the error text goes through mHandler as a toast.
            if (mediaLength >= 1) {
                sendVoice();
            }else {
                onRecorderError();
                sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
            }
        } catch(IllegalStateException e) {
            onRecorderError();
        } catch(Exception e) {
            onRecorderError();
        }
    }
    
    /**
     * 发送异常时消息
     * @param msg
     */
    private void sendErrorMessage(String msg){
        // obj carries the text, and the Handler's error case reads it.
        mHandler.obtainMessage(R.id.VIEW_STATE_TWEETS_ERROR,msg).sendToTarget();
    }
    @Override
    public void onMessageInputBoxSelected() {
    }
    @Override
    public void onPictureAttachmentClick() {
    }
    @Override
    public void onCameraAttachmentClick() {
    }
    @Override
    public void onMessageChanged(CharSequence s, int start, int before, int count) {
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
    /**
     * words and messageClassify are ignored; sendMsg reads the text straight from the edit box and
     * sends it with sendFlag true.
     */
    @Override
    public void onSendMessageClick(String words, int messageClassify) {
        sendMsg(sendType,true);
    }
    
    /**
     * 发送文字消息
     * 0表示取值，1表示传值
     * */
    private void sendMsg(int sendType,boolean sendFlag){
        switch (sendType) {
            case TYPE_SEND_DEFAULT:
                // The launching Intent is reused as the result, so its original extras go back to
                // the caller along with "words" and "sendFlag".
                Intent it = getIntent();
                it.putExtra("words", msgEditView.getEtContent().getText().toString());
                it.putExtra("sendFlag",sendFlag);
                setResult(RESULT_OK,it);
                break;
            case TYPE_SEND_DIY:
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("words", msgEditView.getEtContent().getText().toString());
                map.put("sendFlag",sendFlag);
                AppContext.getInstance().notiySend(map);
                break;
            default:
                break;
        }
        // The flag is saved and the activity finishes for every sendType, even one that matched no
        // case and so delivered nothing.
        prefer.put("sendFlag", Boolean.valueOf(sendFlag));//保持全文本框的状态
        finish();
        overridePendingTransition(-1, -1);
    }
    /**
     * 发送语音消息
     * */
    private void sendVoice(){
        // A voice clip always returns through setResult, whatever sendType is. FoxAudio goes in as
        // an Intent extra, so it must be Serializable or Parcelable.
        Intent it = getIntent();
        it.putExtra("voice", voice);
        it.putExtra("sendFlag",true);
        setResult(RESULT_OK,it);
        finish();
        overridePendingTransition(-1, -1);
    }
}
