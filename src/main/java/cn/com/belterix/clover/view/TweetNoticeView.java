/*
 * Shows the names of a notice's readers or non-readers in one list, switched by the two header
 * tabs. onCreate reads the notice and sender ids, builds the header and a string adapter over the
 * shared names list, then calls showReaders(true). Each tab tap calls showReaders again, which
 * cancels the running load, empties the list and starts a background fetch whose result refills
 * names.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.MembersDTO;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Who has read a notice, and who has not (the two header tabs). Extras: "NOTICEID" and "UID", the
 * notice and its sender, as NoticeDetailFragment passes them.
 */
public class TweetNoticeView extends BaseActivity {

    private TweetService tweetService;
    private HeaderView headerView;
    private String noticeId;
    private String uid;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, so the adapter made once
     * in onCreate keeps seeing it, and each change needs notifyDataSetChanged.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;
    /**
     * The load in flight, kept so a tab switch can cancel it before starting another.
     */
    private BaseTask<Void, ArrayList<MembersDTO>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tweet_notice);
        tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
        Bundle extras = getIntent().getExtras();
        // Without extras both ids stay null and are passed to the service as null.
        if (extras != null) {
            noticeId = extras.getString("NOTICEID");
            uid = extras.getString("UID");
        }

        headerView = new HeaderView(this, ViewType.CONVERSATION);
        headerView.onCreate(savedInstanceState);
        headerView.getTitleConversion().setVisibility(View.VISIBLE);
        headerView.setConversionVisible();
        headerView.getConversionLeftTextView().setText(R.string.tweet_notice_read);
        headerView.getConversionRightTextView().setText(R.string.tweet_notice_not_read);
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View v) {
                // The left tab (read) and the right tab (not read) are told apart by view id; any
                // other header button does nothing here.
                if (v.getId() == R.id.widget_header_conversion_chat) {
                    showReaders(true);
                } else if (v.getId() == R.id.widget_header_conversion_contacts) {
                    showReaders(false);
                }
                return false;
            }
        });

        tvEmpty = (TextView) findViewById(R.id.tweet_notice_empty);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.tweet_notice_list)).setAdapter(adapter);
        // The read tab is the one selected and loaded first.
        showReaders(true);
    }

    private void showReaders(final boolean read) {
        if (read) {
            headerView.selectConversionChat();
        } else {
            headerView.selectConversionContacts();
        }
        // An earlier load is cancelled before the list is emptied, since both loads would add to
        // the same names list.
        if (task != null) {
            task.cancel(true);
        }
        names.clear();
        adapter.notifyDataSetChanged();
        // The empty/error text is hidden while loading and is only shown again by the listener.
        tvEmpty.setVisibility(View.GONE);
        task = new BaseTask<Void, ArrayList<MembersDTO>>(this) {
            @Override
            protected ArrayList<MembersDTO> doInBackground(Void... params) {
                try {
                    // read chooses which of the two groups the service returns.
                    return tweetService.loadNoticeReaders(uid, noticeId, read, TweetNoticeView.this);
                } catch (Exception e) {
                    // Errors are handed on through publishProgress as an AlbumConnectException,
                    // and null is returned instead of a list.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<ArrayList<MembersDTO>>() {
            @Override
            public void onSucess(ArrayList<MembersDTO> members) {
                for (MembersDTO member : members) {
                    names.add(member.getName());
                }
                adapter.notifyDataSetChanged();
                // An empty reply shows the no-data message in place of rows.
                if (names.isEmpty()) {
                    tvEmpty.setText(R.string.no_data_msg);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exce) {
                tvEmpty.setText(R.string.ex_network_error);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });
        task.asynExecute();
    }
}
