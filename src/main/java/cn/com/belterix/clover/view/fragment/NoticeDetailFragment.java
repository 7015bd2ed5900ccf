/*
 * Shows one notice in a pager page and lets the user play its voice clip, open pictures, open
 * links and download file attachments, and send a read receipt. onCreate reads the TweetItem
 * argument and registers download listeners. The detail itself is fetched by loadNoticeDetail once
 * the page is both created and visible, and the result flows through updateDetailView into the
 * picture, voice, attachment and receipt sections. Download callbacks are posted to NoticeHandler,
 * which updates progress, opens finished files or starts playback. The voice state moves between
 * READY, PREPARING and PLAYING, and each state redraws the voice row and replaces its click
 * action.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.NoticeApiImpl;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.MediaDownloadManager.OnMediaDownloadListener;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.NoticeClassList;
import cn.com.belterix.clover.view.NoticeDetailView;
import cn.com.belterix.clover.view.TweetNoticeView;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow.WindowDismissListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.FileUtils.OnFileSaveListener;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.GoogleGallery;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class NoticeDetailFragment extends BaseFragment{
    
    /**播放语音*/
    public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS  = 10;
    
    /**文件下载成功*/
    public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS   = 41;
    
    /**更新文件下载速率*/
    public static final int VIEW_STATE_FILE_FLUSH_RATE         = 42;
    
    @Bind(R.id.item_tweet_voice)
    LinearLayout rlVoice;
    
    @Bind(R.id.item_tweet_words)
    LinkTextView noticeContent;
    
    @Bind(R.id.item_tweet_pictures)
    GoogleGallery ggPictures;
    
    @Bind(R.id.widget_attachment_download_title)
    TextView tvFileDownloadTitle;
    
    @Bind(R.id.item_notice_title)
    TextView tvTitle;
    
    @Bind(R.id.item_tweet_publish_date)
    TextView tvDate;
    @Bind(R.id.widget_attachment_download_rate)
    TextView tvFileDownloadRate;
    
    @Bind(R.id.view_load_fail)
    View viewLoadFailed;
    
    @Bind(R.id.item_tweet_attachments)
    LinearLayout llAttachments;
    
    @Bind(R.id.item_tweet_voice_length)
    TextView tvVoiceLength;
    
    @Bind(R.id.notice_type)
    ImageView noticeType;
    
    @Bind(R.id.recept_button)
    Button receptButton;
    
    @Bind(R.id.widget_attachment_download_cancel)
    ImageView tvFileDownloadCancel;
    
    @Bind(R.id.widget_attachment_download_icon)
    ImageView ivFileDownloadIcon;
    
    @Bind(R.id.item_tweet_voice_play)
    ImageView rivVoicePlay;
    
    @Bind(R.id.item_tweet_username)
    TextView tvUser;
    
    @Bind(R.id.download_box)
    View vFileDownload;
    
    @Bind(R.id.tv_readcount)
    TextView tvReadCount;
    
    @Bind(R.id.item_tweet_voice_loading)
    ImageView ivVoiceLoading;
    
    @Bind(R.id.recept_layout)
    View receptLayout;
    
    @Bind(R.id.item_tweet_picture_gallery)
    RelativeLayout rlPictureGallery;
    
    @Bind(R.id.item_tweet_voice_playing)
    ImageView ivVoicePlaying;
    
    @Bind(R.id.widget_attachment_download_pb)
    ProgressBar pbFileDownload;
    
    private NoticeDetailView activity;
    private MediaPlayer mediaPlayer;
    private TweetItem activeTweetItem;
    /**
     * Set when the detail request starts, so that onCreateView and setUserVisibleHint together
     * issue at most one request for this fragment instance.
     */
    private boolean detailRequested;
    private TweetService tweetService;
    private String noticeId;
    private String id;
    private ImageSpanUtils imageSpanUtils;
    
    private FoxMedia currFile;              //当前下载的文件
    /**
     * Grows by each saved chunk in onFileSaving. It is reset to 0 when a file download starts and
     * after one succeeds.
     */
    private long currFileLength = 0;        //当前下载文件的已下载长度
    /**
     * Set from onFileDownloading. When it is still 0, flushDownloadRate shows 0% progress instead
     * of dividing by zero.
     */
    private long currFileTotalLength = 0;   //当前下载文件的总长度
    private AppContext appContext;
    private String uid;
    private String mid;
    private BitmapManager bitmapManager;
    private MediaDownloadManager mediaDownloadManager;
    /**
     * These two listeners are kept in fields because a voice download clears the manager's
     * listeners. onFileButtonClicked re-attaches these same objects before each file download.
     */
    private FileUtils.OnFileDownloadListener fileDownloadListener;
    private OnFileSaveListener fileSaveListener;
    /**
     * Download callbacks post messages here, so the progress and playback updates run on this
     * handler's looper thread instead of the thread that reports the download.
     */
    private NoticeHandler mHander = new NoticeHandler(this);
    
    /**
     * The handler holds the fragment only through a WeakReference, so a pending message does not
     * by itself keep the fragment reachable. reference.get() is read again for each message.
     */
    static class NoticeHandler extends Handler{
        
        WeakReference<NoticeDetailFragment> reference;
        
        public NoticeHandler(NoticeDetailFragment activity){
            reference = new WeakReference<NoticeDetailFragment>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            NoticeDetailFragment fragment = reference.get();
            switch (msg.what) {
               
                //播放语音
                case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
                    // Playback starts only when a voice is active and its URL equals the
                    // downloaded audio's URL. A download for a different clip is ignored. If obj
                    // is null or no voice is active, the method returns early and skips
                    // super.handleMessage.
                    if(msg.obj != null){
                        FoxAudio audio = (FoxAudio) msg.obj;
                        if(audio != null && fragment.activeTweetItem != null
                            && fragment.activeTweetItem.getVoice() != null){

                            if(fragment.activeTweetItem.getVoice().getUrl().equals(audio.getUrl())){
                                fragment.playAudio();
                            }
                            break;
                        }
                    }
                    return;
                    
                case VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
                    // This message is sent from onMediaDownloaded for any finished media that is
                    // not a FoxAudio.
                    FoxMedia file = (FoxMedia) msg.obj;
                    fragment.onFileDownloadSuccess(file);
                    break;
                    
                case VIEW_STATE_FILE_FLUSH_RATE:
                    // This message is sent once for each saved chunk, so the rate text and
                    // progress bar refresh as the bytes arrive.
                    fragment.flushDownloadRate();
                    break;
                    
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
    }
    
    HttpUtils httpUtils;
    ViewSwitcher switcher;
    TweetItem tweetItem;
    
    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.item_notice_detail, null);
        
        // switcher is also the signal that the view exists. setUserVisibleHint loads the detail
        // only when switcher is non-null.
        switcher = (ViewSwitcher)layout.findViewById(R.id.view_switcher);
        // A page the pager builds beside the shown one loads (and so is marked read) once shown.
        if(getUserVisibleHint()){
            loadNoticeDetail();
        }
        // activity is cast to NoticeDetailView because updateDetailView calls its refresh method
        // after a detail loads.
        this.activity = (NoticeDetailView)getActivity();
        
        return layout;
    }
    
    /**
     * 生成新实例
     * @param item 通知
     * @param callBack 删除时的回调，null的时候不回调
     */
    public static NoticeDetailFragment newInstance(TweetItem item, NoticeDeletedCallBack callBack){
        // The callback is set directly on the instance, while the item travels in the arguments
        // under the key "tweet_item", which onCreate reads back.
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setDeletedCallBack(callBack);
        Bundle args = new Bundle();
        args.putSerializable("tweet_item", item);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = AppContext.getInstance();
        this.httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
        this.tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
        this.bitmapManager = appContext.getBitmapManager();
        this.mediaDownloadManager = MediaDownloadManager.getInstance(getActivity());
        // Freshly downloaded audio is sent as a voice message, and any other media is sent as a
        // file message. Both are handled by mHander.
        this.mediaDownloadManager.setOnMediaDownloadListener(new OnMediaDownloadListener<FoxMedia>(){

            @Override
            public void onMediaDownloaded(FoxMedia foxMedia) {
                Message msg = new Message();
                if(foxMedia instanceof FoxAudio){
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
                } else {
                    msg.what = VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
                }
                msg.obj = foxMedia;
                mHander.sendMessage(msg);
            }

            @Override
            public void onMediaAlreadyExist(FoxMedia foxMedia) {
                // A file that already exists needs no progress box. Audio still goes through the
                // handler so the same URL check applies. Other files are opened at once, and any
                // failure to open them shows a warning.
                hideDownloadView();
                if(foxMedia instanceof FoxAudio){
                    Message msg = new Message();
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
                    msg.obj = foxMedia;
                    mHander.sendMessage(msg);
                } else {
                    try {
                        FileUtils.openFile(foxMedia.getUri(), appContext);
                    } catch (Exception e) {
                    	FoxToast.showWarning(getActivity(), R.string.ex_file_not_open, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        this.mediaDownloadManager.setOnFileDownloadListener(fileDownloadListener = new FileUtils.OnFileDownloadListener(){

            @Override
            public void onFileDownloading(long totalLength) {
                currFileTotalLength = totalLength;
            }
            
        }).setOnFileSaveListener(fileSaveListener = new OnFileSaveListener(){
            
            @Override
            public void onFileSaving(long savingLength) {
                // Each callback reports only the size of one chunk, so the total is accumulated
                // here. For this reason onFileButtonClicked resets the total to 0 before every new
                // download.
                currFileLength += savingLength;
                mHander.sendEmptyMessage(VIEW_STATE_FILE_FLUSH_RATE);
            }
            
        });
        this.imageSpanUtils = new ImageSpanUtils();
        // The arguments must hold "tweet_item", as newInstance sets them. id, noticeId and uid
        // start from this item, and loadNoticeDetail may later fill a null noticeId or uid.
        this.tweetItem = (TweetItem) getArguments().get("tweet_item");
        this.id = tweetItem.getId();
        this.noticeId = tweetItem.getNoticeId();
        this.uid = tweetItem.getUid();
        this.mid = appContext.getHost().getId();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible marks the argument item with read status 2. If the view already exists
        // and no request was made, this is the point where the detail loads. Before onCreateView,
        // switcher is null, and onCreateView loads the detail itself.
        if(isVisibleToUser && tweetItem != null){
            tweetItem.setReadStatus(2);
            if(switcher != null && !detailRequested){
                loadNoticeDetail();
            }
        }
    }

    private void flushDownloadRate(){
        // For example, with 512000 bytes saved out of 2048000, the long product 51200000 divided
        // by 2048000 gives a progress of 25. Because the multiplication is done in long, large
        // files do not overflow before the division.
        String strTotal = FileUtils.formatFileSize(currFileTotalLength);
        String strCurr = FileUtils.formatFileSize(currFileLength);
        tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
        int progress = 0;
        if(currFileTotalLength > 0){
            progress = (int) (currFileLength * 100 / currFileTotalLength);
        }
        pbFileDownload.setProgress(progress);
    }
    
    private void onFileDownloadSuccess(FoxMedia file){
    	FoxToast.showToast(getActivity(), getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);
    	
        try {
			// A missing file and a file that no activity can open each get their own warning. In
			// both cases the download state is still reset below.
			FileUtils.openFile(file.getUri(),appContext);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(appContext,R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		}catch(ActivityNotFoundException ee){
			FoxToast.showWarning(appContext,R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
        
        // These resets let the next attachment click start from an empty progress state and hide
        // the download box.
        this.currFile = null;
        this.currFileLength = 0;
        this.currFileTotalLength = 0;
        vFileDownload.setVisibility(View.GONE);
    }
    
    public interface NoticeDeletedCallBack{
        public void onDeleted(TweetItem item);
    }
    
    private NoticeDeletedCallBack deletedCallBack;

    public NoticeDeletedCallBack getDeletedCallBack() {
        return deletedCallBack;
    }

    public void setDeletedCallBack(NoticeDeletedCallBack deletedCallBack) {
        this.deletedCallBack = deletedCallBack;
    }
    
    private void hideDownloadView(){
        //下载完成,重新复制进度信息
        tvFileDownloadRate.setText(appContext.getString(R.string.file_download_length, "0B", "0B"));
        vFileDownload.setVisibility(View.GONE);
    }
    
    private void initDetailView(final TweetItem item){
        // Only the createDate, owner name, title and counts of the loaded item are used here. The
        // school or class icon below is chosen from the type of the argument tweetItem.
        String noticeDate = DateUtils.getDateToStr(item.getCreateDate().getTime());
        //去掉过长的说字
        String user = item.getOwenerName().replaceAll(" 说", "");
        String noticeTitle = item.getTitle();
        
        int readCount = item.getReadCount();
        int notReadCount = item.getNotReadCount();
        // The total is the read count plus the unread count. For example, 12 read and 8 unread
        // pass 12 and 20 to the read_statics string.
        int count = readCount+notReadCount;
        
        tvDate.setText(noticeDate);
        tvTitle.setText(noticeTitle);
        tvTitle.setOnLongClickListener(copyLongClickListener);
        
        noticeContent.setOnLongClickListener(copyLongClickListener);
        noticeContent.setLinkClickListener(linkListener);
        
        tvUser.setText(user);
        // For a sent notice the date uses the brief colour and the read count is shown. Otherwise
        // the date turns red and the read count is hidden.
        if (item.isHasSent()) {
            tvDate.setTextColor(appContext.getResources().getColor(R.color.brief));
            tvReadCount.setVisibility(View.VISIBLE);
        } else {
            tvDate.setTextColor(Color.RED);
            tvReadCount.setVisibility(View.GONE);
        }
        tvReadCount.setText(getResources().getString(R.string.read_statics, readCount, count));
        tvReadCount.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ContactItem host = AppContext.getInstance().getHost();
                // Only a host that is neither a student nor a parent can open the read details. An
                // empty noticeId opens the class list with id and uid, and otherwise
                // TweetNoticeView opens with noticeId and uid.
                if(!host.isStudent() && !host.isParent()){
                    if(StringUtils.isEmpty(noticeId)){
                        goNoticeClassView();
                    } else {
                        goNoticeView();
                    }
                }
            }
        });
        if("school".equals(tweetItem.getType())){
            noticeType.setImageResource(R.drawable.notice_school);
        }
        else {
            noticeType.setImageResource(R.drawable.notice_class);
        }
    }
    
    /**
     * Playback in this fragment uses its own MediaPlayer. The app-wide player is checked only so
     * that playAudio can stop it first.
     */
    private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
        return appContext.getOpenMediaPlayer();
    }
    
    /**
     * This flag is false while a copy popup is open, so a long press on a link does not also open
     * the link. The popup's dismiss listener sets it back to true.
     */
    private boolean isLinkViewClick = true;
    
    private LinkTextView.OnLinkClickListener linkListener = new LinkTextView.OnLinkClickListener() {

        @Override
        public boolean onLinkClick(String url) {
            if(isLinkViewClick){
                UIhelper.loadDateWithUrl(getActivity(), url, url);
            }
            // The listener always returns true, including when the click is ignored while a popup
            // is open.
            return true;
        }
    };
    
    private View.OnLongClickListener copyLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(final View tv) {
            // The copy action puts the text from imageSpanUtils.getImageSpan for the pressed
            // TextView on the clipboard, then closes the popup. Returning false leaves the long
            // press open to other handling by the view.
            isLinkViewClick = false;
            final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(getActivity(), tv);
            copyPopuWindow.setDismissListener(new WindowDismissListener() {
                
                @Override
                public void dismiss() {
                    isLinkViewClick = true;
                }
            });
            copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);   
                    cmb.setText(imageSpanUtils.getImageSpan((TextView)tv,false));
                    copyPopuWindow.dismiss();
                }
            });
            
            copyPopuWindow.show();
            return false;
        }
    };
    
    private void playAudio(){
        // Only one clip plays at a time. The app-wide player is stopped, and then this fragment's
        // previous MediaPlayer is released before a new one is created.
        if(getMediaPlayerInstance().isPlaying()){
            //确保只有一个在播放
            getMediaPlayerInstance().stop();
        }
        // The voice row is redrawn as PLAYING before playback starts, so a click on the row now
        // stops the playback.
        activeTweetItem.setVoiceState(MediaState.PLAYING);
        updateVoiceState();
        
        //播放
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the clip finishes, the state returns to READY and the player is released,
                // so the row offers playback again.
                stopAudio();
            }
        });
        
        try {
            PhoneUtils.playAudio(mediaPlayer, activeTweetItem.getVoice().getUri());
            // The play count is increased only after PhoneUtils.playAudio returns without an
            // IOException. On failure the state is reset and a broken-audio warning is shown
            // instead.
            activeTweetItem.setVoicePlayCount(activeTweetItem.getVoicePlayCount() + 1);
        } catch (IOException e1) {
            stopAudio();
            FoxToast.showWarning(getActivity(), R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
        }
    }
    
    private void stopAudio(){
        if(activeTweetItem != null){
            activeTweetItem.setVoiceState(MediaState.READY);
            updateVoiceState();
        }
        
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            // The field is set to null so that a later playAudio or stopAudio does not stop or
            // release the same player a second time.
            mediaPlayer = null;
        }
    }
    
    private void goNoticeView() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("NOTICEID", noticeId);
        b.putString("UID", uid);
        intent.putExtras(b);
        intent.setClass(getActivity(), TweetNoticeView.class);
        startActivity(intent);
    }
    private void goNoticeClassView() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("uid", uid);
        intent.putExtras(b);
        intent.setClass(getActivity(), NoticeClassList.class);
        startActivity(intent);
    }
    
    private void loadNoticeDetail(){
        // The flag is set before the task is built, so a visibility change during the request does
        // not start a second one.
        detailRequested = true;
        BaseTask<Void, TweetItem> mTask = new BaseTask<Void,TweetItem>(){

            @Override
            protected TweetItem doInBackground(Void... params) {
                TweetItem item = null;
                NoticeApiImpl service = new NoticeApiImpl();
                try {
                    String result = service.getNoticeDetail(getActivity(), id);
                    TweetDTO detail=new Gson().fromJson(result, TweetDTO.class);
                    // An unsuccessful reply or any exception is reported through publishProgress
                    // with the message, and the method returns null. noticeId and uid are taken
                    // from the reply only when they are still null.
                    if(!detail.isSuccess()){
                        publishProgress(new AlbumConnectException(detail.getMsg()));
                    } else{
                        if(noticeId == null){
                            noticeId = detail.getNoticeId();
                        }
                        if(uid == null){
                            uid = detail.getUid();
                        }
                        item = detail.toTweetItem();
                    }
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return item;
            }
            
        };
        mTask.setTaskListener(new TaskListener<TweetItem>() {
            @Override
            public void onSucess(TweetItem result) {
                // If the fragment has lost its activity by the time the result arrives, the views
                // are left untouched. Otherwise the switcher moves past its first child and the
                // content is filled in.
                if(getActivity() != null){
                    switcher.showNext();
                    updateDetailView(result);
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                switcher.showNext();
                viewLoadFailed.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(exception.getMessage())){
                    // The message is compared after trimming with one fixed server text. That case
                    // informs the deletion callback with the argument item, and the warning toast
                    // appears only when a callback is set. Any other non-empty message is shown as
                    // a warning.
                    if("通知已经被删除".equals(exception.getMessage().trim())){
                        if(deletedCallBack != null){
                            deletedCallBack.onDeleted(tweetItem);
                            FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                        }
                    } else{
                        FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        mTask.execute();
    }
    
    private void updateDetailView(TweetItem item){
        // activeTweetItem must be set first, because every update method called below reads it
        // rather than its parameter.
        activeTweetItem = item;
        if (!TextUtils.isEmpty(item.getWords())) {
            noticeContent.setLinkText(imageSpanUtils,item.getWords());
        } else {
            noticeContent.setVisibility(View.GONE);
        }
        initDetailView(item);
        updatePictureView();
        updateVoiceState();
        updateAttachment();
        updateReceipt();
        activity.refresh();
    }
    
    private void updateReceipt() {
        // The receipt row appears only when the item asks for a receipt (receipt 1) and its uid
        // differs from the host's id. With receipt status 2 the button is disabled with the
        // receipted label. With status 1 it offers sending the receipt. Any other status leaves
        // the row as it is.
        if(activeTweetItem.getReceipt() == 1 
            && !activeTweetItem.getUid().equals(AppContext.getInstance().getHost().getId())){
            if(activeTweetItem.getReceiptStatus() == 2) {
                receptLayout.setVisibility(View.VISIBLE);
                receptButton.setText(R.string.notice_receipted);
                receptButton.setEnabled(false);
            } else if(activeTweetItem.getReceiptStatus() == 1) {
                receptLayout.setVisibility(View.VISIBLE);
                receptButton.setText(R.string.notice_send_receipt);
                receptButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled while the request runs, so repeated taps cannot
                        // send a second receipt.
                        receptButton.setText(R.string.sending);
                        receptButton.setEnabled(false);
                        sendReceipt();
                    }
                });
            }
        }
    }
    
    private void sendReceipt() {
        BaseTask<String, SuccessMessageModel> mTask = new BaseTask<String, SuccessMessageModel>(){

            @Override
            protected SuccessMessageModel doInBackground(String... params) {
                SuccessMessageModel model = null;
                try {
                    // params[0] and params[1] come from execute(mid, id) below, so the host id and
                    // then the notice id are passed in that order.
                    String json = tweetService.receiptNotification(params[0], params[1], getActivity());
                    Gson gson = new Gson();
                    model = gson.fromJson(json, SuccessMessageModel.class);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return model;
            }
        };
        mTask.setTaskListener(new TaskListener<SuccessMessageModel>() {
            public void onSucess(SuccessMessageModel result) {
                if(result.isSuccess()) {
                    // On success the button keeps the disabled state set at click time and loses
                    // its click listener. A reply that is not a success, or a failure, restores
                    // the send label and enables the button again.
                    MsgObservable.getInstance().sendMessage(16384, tweetItem);
                    receptButton.setText(R.string.notice_receipted);
                    receptButton.setOnClickListener(null);
                } else {
                    FoxToast.showWarning(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
                    receptButton.setText(R.string.notice_send_receipt);
                    receptButton.setEnabled(true);
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                receptButton.setText(R.string.notice_send_receipt);
                receptButton.setEnabled(true);
            }
        });
        mTask.execute(mid, id);
    }
    
    private void updateAttachment(){
        List<Attachment> attachments = activeTweetItem.getAttachments();
        // The container is emptied before rows are added, so calling this again does not duplicate
        // them. A null or empty list hides the container.
        if(!CollectionUtils.isEmpty(attachments)){
            llAttachments.setVisibility(View.VISIBLE);
            llAttachments.removeAllViews();
            for(int i=0; i<attachments.size(); i++){
                // Only the last row has no bottom margin. For example, with 3 attachments the rows
                // at index 0 and 1 get padding_small below them and the row at index 2 gets 0.
                boolean isLast = i == attachments.size()-1;
                llAttachments.addView(createAttachmentView(attachments.get(i), isLast));
            }
        } else {
            llAttachments.setVisibility(View.GONE);
        }
    }
    
    private View createAttachmentView(final Attachment attachment, boolean isLast){
        View convertView = LayoutInflater.from(appContext).inflate(R.layout.item_attachment, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_tweet_attachment_icon);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.item_tweet_attachment_title);
        tvTitle.setText(attachment.getText());
        // Types with no matching branch keep the layout's default icon.
        if(attachment.getType() == Attachment.Type.LINK){
            icon.setBackgroundResource(R.drawable.icon_link_green);
        } else if(attachment.getType() == Attachment.Type.DOC){
            icon.setBackgroundResource(R.drawable.icon_file_doc);
        } else if(attachment.getType() == Attachment.Type.PPT){
            icon.setBackgroundResource(R.drawable.icon_file_ppt);
        }else if(attachment.getType() == Attachment.Type.XLS){
            icon.setBackgroundResource(R.drawable.icon_file_xls);
        }else if(attachment.getType() == Attachment.Type.TXT){
            icon.setBackgroundResource(R.drawable.icon_file_txt);
        }else if(attachment.getType() == Attachment.Type.ZIP){
            icon.setBackgroundResource(R.drawable.icon_file_rar);
        }
        // Link attachments open in a web view, and every other type starts a file download.
        if(attachment.getType() == Attachment.Type.LINK){
            convertView.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    onLinkButtonClicked(attachment);
                }
            });
        } else {
            convertView.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    onFileButtonClicked(attachment);
                }
            });
        }
        
        // A freshly inflated row with a null parent usually has no layout params, so match-parent
        // width and wrap-content height are created before the margin is set.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
        if(params == null){
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if(!isLast){
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_small);
        } else {
            params.bottomMargin = 0;
        }
        convertView.setLayoutParams(params);
        return convertView;
    }
    
    private void onFileButtonClicked(final Attachment file){
        // The download URL is built from the HTTP host and the media's obj field cast to String,
        // so obj must hold that path string for this attachment.
        currFile = file.toFoxMedia();
        currFile.setFileName(file.getText());
        currFile.setFilePath(Constants.buildFilePath());
        currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(),(String)currFile.obj));
        currFileLength = 0;
        currFileTotalLength = 0;
        showDownloadView(file.getType(), file.getText());
        // The listeners are re-attached here because a voice download sets them to null. Without
        // this step a file download would report no progress.
        mediaDownloadManager.setOnFileDownloadListener(fileDownloadListener).setOnFileSaveListener(fileSaveListener);
        mediaDownloadManager.download(currFile);
    }
    
    private void showDownloadView(Attachment.Type type, String fileName){
        vFileDownload.setVisibility(View.VISIBLE);
        if(type == Attachment.Type.DOC){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
        } else if(type == Attachment.Type.PPT){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
        }else if(type == Attachment.Type.XLS){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
        }else if(type == Attachment.Type.TXT){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
        }else if(type == Attachment.Type.ZIP){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
        }
        tvFileDownloadTitle.setText(fileName);
        // The rate text starts at zero for both sizes until the first chunk triggers
        // flushDownloadRate.
        tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
    }
    
    private void onLinkButtonClicked(final Attachment link){
        UIhelper.goToWebView(getActivity(), link.getUrl(), link.getText());
    }
    
    private void updateVoiceState(){
        // A notice without a voice leaves the voice row untouched, and that row is never made
        // visible.
        if(activeTweetItem == null || activeTweetItem.getVoice() == null){
            return;
        }
        
        rlVoice.setVisibility(View.VISIBLE);
        String voiceLengthStr = DateUtils.formatTimeLong(activeTweetItem.getVoice().getLength(), 12);
        tvVoiceLength.setText(voiceLengthStr);
        MediaState state = activeTweetItem.getVoiceState();
        switch (state) {
            case READY:
                rivVoicePlay.setVisibility(View.VISIBLE);
                ivVoicePlaying.setVisibility(View.GONE);
                ivVoiceLoading.setVisibility(View.GONE);
                //准备就绪，下载语音，播放
                rlVoice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAudio();
                        // Clicking a ready clip first stops any current playback, then rebuilds
                        // the voice URL from the host and the voice's obj field. The file
                        // listeners are cleared so that the voice download does not move the
                        // attachment progress box.
                        activeTweetItem.getVoice().setUrl(Constants.buildFileUrl(
                                httpUtils.getHost(),(String)activeTweetItem.getVoice().obj));
                        mediaDownloadManager.setOnFileDownloadListener(null).setOnFileSaveListener(null);
                        mediaDownloadManager.download(activeTweetItem.getVoice());
                    }
                });
                break;
            case PREPARING:
                rivVoicePlay.setVisibility(View.GONE);
                ivVoicePlaying.setVisibility(View.GONE);
                ivVoiceLoading.setVisibility(View.VISIBLE);
                // The animation starts only if the background is an AnimationDrawable that is not
                // already running, so redrawing the same state does not restart it. Clicks are
                // disabled while the clip is loading.
                final AnimationDrawable animVoiceLoading = (AnimationDrawable) ivVoiceLoading.getBackground();
                if(animVoiceLoading != null && !animVoiceLoading.isRunning()){
                    animVoiceLoading.start();
                }
                rlVoice.setOnClickListener(null);
                break;
            case PLAYING:
                rivVoicePlay.setVisibility(View.GONE);
                ivVoicePlaying.setVisibility(View.VISIBLE);
                ivVoiceLoading.setVisibility(View.GONE);
                final AnimationDrawable animVoicePlaying = (AnimationDrawable) ivVoicePlaying.getBackground();
                if(animVoicePlaying != null && !animVoicePlaying.isRunning()){
                    animVoicePlaying.start();
                }
                //停止播放
                rlVoice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAudio();
                    }
                });
                break;
        }
    }
    
    private OnClickListener onPictureItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each picture view's tag was set to its child index in updatePictureView, so the
            // gallery opens at the picture that was tapped.
            int pictureIndex = (Integer)v.getTag();
            UIhelper.showPicInGallery(getActivity(), GalleryType.tweetImages.getType(), 
                    pictureIndex, activeTweetItem.getPictures());
        }
    };
    
    private void updatePictureView(){
        // A null or empty picture list returns early, and the gallery stays in whatever visibility
        // the layout gives it.
        if(CollectionUtils.isEmpty(activeTweetItem.getPictures())){
            return;
        }
        rlPictureGallery.setVisibility(View.VISIBLE);
        for (int i = 0; i < ggPictures.getChildCount(); i++) {
            ImageView view = (ImageView)ggPictures.getChildAt(i);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(i);
            view.setOnClickListener(onPictureItemClick);
            // With a single picture, only child 0 is shown. With several pictures, each child
            // whose index is below the picture count is shown and the rest are hidden. For
            // example, 3 pictures and 4 child views show children 0 to 2 and hide child 3.
            if(activeTweetItem.getPictures().size() == 1){
                if(i == 0){
                    view.setVisibility(View.VISIBLE);
                    setCacheImage(view, activeTweetItem.getPictures().get(0), false);
                }
                else
                    view.setVisibility(View.GONE);
            } else {
                if( i < activeTweetItem.getPictures().size()){
                    view.setVisibility(View.VISIBLE);
                    setCacheImage(view, activeTweetItem.getPictures().get(i), true);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
    
    private void setCacheImage(ImageView view, FoxBitmap foxBitmap, boolean isThumb){
        // The image is always loaded from the thumbnail URL built from the host and the bitmap,
        // and bitmapManager draws it into the view.
        bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap), view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment ends this fragment's playback and resets the voice row to READY.
        stopAudio();
    }
}
