/*
 * Builds one list of plain strings for the tweet and its comments. The first tweetLines entries
 * describe the tweet and are kept; each comment load trims the list back to them and appends the
 * comments again. Footer actions, and text from ViewSoftInput arriving through the app-wide
 * OnSendMessageListener, go through operate. operate calls the tweet service off the UI thread and
 * reloads the comments on success. Voice playback has two steps: a tap starts a
 * MediaDownloadManager download, whose callback plays the clip, and a tap while playing stops it.
 * onDestroy sets destroyed, stops playback and removes the send listener, so a download that
 * finishes later does not start playback.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.dto.TweetCommentsDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import com.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shows one tweet (the TweetItem under {@link #KEY_TWEET_ITEM}): its author, time, title and
 * words, its pictures and voice (a tap fetches the clip, shown in the download box, and plays it
 * or stops it), then its comments; the footer comments (through ViewSoftInput), likes, reports and
 * forwards it (to the host's own feed) through the tweet service, and shares its words.
 */
public class TweetCommentView extends BaseActivity implements OnSendMessageListener {

    /**
     * Extra key under which the caller puts the serializable TweetItem.
     */
    public static final String KEY_TWEET_ITEM = "tweet_item";

    @Bind(R.id.view_footer_transmit)
    TextView transmitText;
    @Bind(R.id.recorder_bmp)
    ImageView ivRecorderBmp;
    @Bind(R.id.widget_attachment_download_pb)
    ProgressBar pbFileDownload;
    @Bind(R.id.view_input)
    View input;
    @Bind(R.id.view_footer_praise)
    TextView praiseText;
    @Bind(R.id.view_footer_comment)
    TextView commentText;
    @Bind(R.id.loading_box)
    View vLoading;
    @Bind(R.id.view_tweet_comment_content_listview)
    IXListView lvContent;
    @Bind(R.id.download_box)
    View vFileDownload;
    @Bind(R.id.view_footer_report)
    TextView reportText;
    @Bind(R.id.view_footer_share)
    TextView shareText;
    @Bind(R.id.widget_attachment_download_rate)
    TextView tvFileDownloadRate;
    @Bind(R.id.view_footer)
    View footer;
    @Bind(R.id.widget_attachment_download_cancel)
    ImageView tvFileDownloadCancel;
    @Bind(R.id.widget_attachment_download_title)
    TextView tvFileDownloadTitle;
    @Bind(R.id.widget_attachment_download_icon)
    ImageView ivFileDownloadIcon;
    @Bind(R.id.loading)
    ImageView ivLoading;

    private TweetItem tweetItem;
    private TweetService tweetService;
    /**
     * Backing list of the ArrayAdapter. Changes reach the screen only through
     * adapter.notifyDataSetChanged.
     */
    private final List<String> lines = new ArrayList<String>();
    /**
     * Number of tweet lines at the head of lines: the header, plus an optional title and optional
     * words, so 1 to 3. Comment lines follow them.
     */
    private int tweetLines;
    private ArrayAdapter<String> adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Set in onDestroy and read by the download callback, which can arrive after the screen has
     * closed.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tweet_comment);
        HeaderView headerView = new HeaderView(this, ViewType.TWEET_COMMENT);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.tweet_title);
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tweetItem = (TweetItem) getIntent().getSerializableExtra(KEY_TWEET_ITEM);
        if (tweetItem != null) {
            String date = tweetItem.getCreateDate() == null ? "" : DateUtils.formatDate(tweetItem.getCreateDate());
            // A tweet always gets a header line, so tweetLines is at least 1. With a title and
            // words it is 3.
            lines.add(tweetItem.getOwenerName() + "  " + date);
            if (tweetItem.getTitle() != null) {
                lines.add(tweetItem.getTitle());
            }
            if (tweetItem.getWords() != null) {
                lines.add(tweetItem.getWords());
            }
        }
        tweetLines = lines.size();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        lvContent.setAdapter(adapter);
        // Without a tweet, the screen shows an empty list and no footer, and nothing below is set
        // up, so operate and loadComments never run with a null tweetItem.
        footer.setVisibility(tweetItem == null ? View.GONE : View.VISIBLE);
        if (tweetItem == null) {
            return;
        }
        tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
        showMedia();
        // Registers this screen app-wide so that onSend receives the typed text; onDestroy clears
        // it again.
        AppContext.getInstance().setOnSendMessageListener(this);
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TweetCommentView.this, ViewSoftInput.class);
                intent.putExtra("sendType", ViewSoftInput.TYPE_SEND_DIY);
                startActivity(intent);
            }
        });
        // A done value of 0 means no success toast: a like only refreshes the count through the
        // reload.
        praiseText.setOnClickListener(action("praise", 0));
        reportText.setOnClickListener(action("report", R.string.tweet_report_success));
        transmitText.setOnClickListener(action("transmit", R.string.tweet_transmit_success));
        loadComments();
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, tweetItem.getWords());
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
    }

    private void showMedia() {
        final HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        if (tweetItem.getPictures() != null && !tweetItem.getPictures().isEmpty()) {
            ViewGroup pictures = (ViewGroup) findViewById(R.id.view_tweet_comment_pictures);
            // 96 dp converted to pixels: at a density of 2.0 each thumbnail is 192 by 192.
            int size = Math.round(96 * getResources().getDisplayMetrics().density);
            for (FoxBitmap picture : tweetItem.getPictures()) {
                ImageView view = new ImageView(this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pictures.addView(view, new LinearLayout.LayoutParams(size, size));
                AppContext.getInstance().getBitmapManager().displayImage(
                        Constants.buildThumbPictureUrl(httpUtils.getHost(), picture), view);
            }
            pictures.setVisibility(View.VISIBLE);
        }
        final FoxAudio voice = tweetItem.getVoice();
        if (voice == null) {
            return;
        }
        View row = findViewById(R.id.item_tweet_voice);
        row.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.item_tweet_voice_length)).setText(DateUtils.formatTimeLong(voice.getLength(), 12));
        final MediaDownloadManager downloads = MediaDownloadManager.getInstance(this);
        // Playback is posted to the UI thread and skipped once destroyed is set.
        downloads.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {
            @Override
            public void onMediaDownloaded(FoxMedia media) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            playVoice();
                        }
                    }
                });
            }

            @Override
            public void onMediaAlreadyExist(FoxMedia media) {
                // A clip already on disk takes the same path as a fresh download, so it plays
                // straight away.
                onMediaDownloaded(media);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a clip plays only stops it. Otherwise the tap fetches the clip and
                // shows the download box until playVoice hides it.
                if (mediaPlayer != null) {
                    stopVoice();
                    return;
                }
                // The URL is set on the voice just before each download, built from the host of
                // the httpUtils bean.
                voice.setUrl(Constants.buildAudioUrl(httpUtils.getHost(), voice));
                tvFileDownloadTitle.setText(R.string.widget_msg_voice);
                vFileDownload.setVisibility(View.VISIBLE);
                downloads.download(voice);
            }
        });
    }

    private void playVoice() {
        vFileDownload.setVisibility(View.GONE);
        // A new player is made for each playback. stopVoice releases it and sets the field to
        // null, which is how the row's tap tells playing from idle.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVoice();
            }
        });
        try {
            PhoneUtils.playAudio(mediaPlayer, tweetItem.getVoice().getUri());
            findViewById(R.id.item_tweet_voice_play).setVisibility(View.GONE);
            findViewById(R.id.item_tweet_voice_playing).setVisibility(View.VISIBLE);
            ((AnimationDrawable) findViewById(R.id.item_tweet_voice_playing).getBackground()).start();
        } catch (IOException e) {
            // A clip that cannot be played releases the player and restores the play icon, just as
            // at the end of playback.
            stopVoice();
            FoxToast.showWarning(this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
        }
    }

    private void stopVoice() {
        // Works without a player too. Then only the icons and the animation are reset, so
        // onDestroy can call it whether or not a clip is playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        findViewById(R.id.item_tweet_voice_play).setVisibility(View.VISIBLE);
        findViewById(R.id.item_tweet_voice_playing).setVisibility(View.GONE);
        ((AnimationDrawable) findViewById(R.id.item_tweet_voice_playing).getBackground()).stop();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        stopVoice();
        AppContext.getInstance().setOnSendMessageListener(null);
        super.onDestroy();
    }

    /** The text typed in ViewSoftInput: sent as a comment when the user sent it. */
    @Override
    public void onSend(Map<String, Object> datas) {
        String words = (String) datas.get("words");
        // Sent only when sendFlag is TRUE and the words hold more than spaces. For example, "  "
        // trims to empty and is dropped.
        if (Boolean.TRUE.equals(datas.get("sendFlag")) && words != null && words.trim().length() > 0) {
            operate("comment", words, 0);
        }
    }

    /**
     * Builds one footer listener. done is a string id for the success toast, or 0 for none.
     */
    private View.OnClickListener action(final String action, final int done) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate(action, null, done);
            }
        };
    }

    /** Sends one action on the tweet; then shows done (if any) and loads the comments again. */
    private void operate(final String action, final String content, final int done) {
        BaseTask<String, Boolean> task = new BaseTask<String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // Passes the host's id, the tweet id and the action name to the service. This
                    // screen uses "comment", "praise", "report" and "transmit", and content is
                    // non-null only for a comment.
                    tweetService.operateTweet(AppContext.getInstance().getHost().getId(), tweetItem.getId(),
                            action, content, TweetCommentView.this);
                    return true;
                } catch (Exception e) {
                    // Any exception is wrapped as an AlbumConnectException and published, so its
                    // message is what onFailed shows.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSucess(Boolean result) {
                if (done != 0) {
                    FoxToast.showToast(TweetCommentView.this, getString(done), 1000);
                }
                // Reloading after every action refreshes both the comment lines and the like count
                // shown in the footer.
                loadComments();
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showWarning(TweetCommentView.this, exception.getMessage(), 1000);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Lists the comments under the tweet and shows its like count. */
    private void loadComments() {
        vLoading.setVisibility(View.VISIBLE);
        BaseTask<String, TweetCommentsDTO> task = new BaseTask<String, TweetCommentsDTO>() {
            @Override
            protected TweetCommentsDTO doInBackground(String... params) {
                try {
                    return tweetService.loadTweetComments(AppContext.getInstance().getHost().getId(),
                            tweetItem.getId(), TweetCommentView.this);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<TweetCommentsDTO>() {
            @Override
            public void onSucess(TweetCommentsDTO result) {
                vLoading.setVisibility(View.GONE);
                // Trims back to the tweet's own lines. With tweetLines 3 and five comments shown,
                // the next reload starts again from 3 lines, so comments are never repeated.
                while (lines.size() > tweetLines) {
                    lines.remove(lines.size() - 1);
                }
                if (result.getComments() != null) {
                    for (TweetCommentsDTO.Comment comment : result.getComments()) {
                        // Date(long) reads getDateline as milliseconds since the epoch. Each
                        // comment becomes one two-line string: the name and date, then the text.
                        lines.add(comment.getName() + "  " + DateUtils.formatDate(new Date(comment.getDateline()))
                                + "\n" + comment.getContent());
                    }
                }
                adapter.notifyDataSetChanged();
                // The label switches between the liked and not-liked strings, each formatted with
                // the like count.
                praiseText.setText(getString(result.isPraised() ? R.string.tweet_praised : R.string.tweet_praise,
                        result.getPraiseCount()));
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // On failure the comment lines from the last successful load stay.
                vLoading.setVisibility(View.GONE);
                FoxToast.showWarning(TweetCommentView.this, exception.getMessage(), 1000);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
