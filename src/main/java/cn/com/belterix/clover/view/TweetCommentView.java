package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.ioc.view.BaseActivity;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tweet (the TweetItem under {@link #KEY_TWEET_ITEM}): its author, time, title and
 * words, with a footer to share its words.
 */
public class TweetCommentView extends BaseActivity {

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
        List<String> lines = new ArrayList<String>();
        if (tweetItem != null) {
            String date = tweetItem.getCreateDate() == null ? "" : DateUtils.formatDate(tweetItem.getCreateDate());
            lines.add(tweetItem.getOwenerName() + "  " + date);
            if (tweetItem.getTitle() != null) {
                lines.add(tweetItem.getTitle());
            }
            if (tweetItem.getWords() != null) {
                lines.add(tweetItem.getWords());
            }
        }
        lvContent.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        footer.setVisibility(tweetItem == null ? View.GONE : View.VISIBLE);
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
}
