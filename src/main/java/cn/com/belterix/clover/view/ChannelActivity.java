/*
 * Shows a paged list of channel items for the channel type passed in the intent, loading pages in
 * a background task and opening an item's web page when it is tapped. Pull-to-refresh resets
 * currentPage to 1 and load-more advances it, and both go through loadChannels. Its
 * GetDataTaskListener either replaces or appends to channelDTOs and decides whether load-more
 * stays enabled. showDataPage switches between the list, the no-data view and the network-error
 * view, and the error view's refresh button restarts loading. channelDTOs is the list the adapter
 * is given and the list the click handler indexes.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ChannelAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道
 */
public class ChannelActivity extends BaseActivity {

    @Bind(R.id.view_http_err)
    View erroView;
    @Bind(R.id.refresh_page)
    View errFreshView;
    @Bind(R.id.view_load_fail)
    View nodataView;
    @Bind(R.id.listView)
    IXListView mListView;

    /**
     * Overwritten in onCreate from the CHANNEL_TYPE extra; "teacher" picks the teacher titles and
     * any other value picks the parent titles.
     */
    String type = "parent";

    private AppContext appContext;
    private ChannelAdapter adapter;
    private BaseTask<Void, ArrayList<ChannelDTO>> loadChannelsTask;
    private HeaderView headerView;
    private HttpUtils httpUtils;
    private TweetService tweetService;
    /**
     * Passed to GetDataTaskListener so a result knows whether it came from load-more or from
     * refresh; it is only compared for equality.
     */
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;
    /**
     * Page size sent with each request, and also the threshold for deciding that no further page
     * exists.
     */
    private int pageLimit = 15;
    /**
     * 1-based page number; refresh sets it to 1 and load-more increments it before the request is
     * started.
     */
    private int currentPage = 1;
    private List<ChannelDTO> channelDTOs = new ArrayList<ChannelDTO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_layout);
        appContext = (AppContext) getApplication();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
        // Without a type there is nothing to load, so the screen closes before any view or
        // listener is set up.
        type = getIntent().getStringExtra(CHANNEL_TYPE);
        if(type==null){
        	finish();
        	return;
        }
        initHeaderView(savedInstanceState);
        // Makes the list visible again before restarting, since the error page hid it.
        errFreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListView.setVisibility(View.VISIBLE);
                mListView.startRefresh();
            }
        });
        adapter = new ChannelAdapter(this);
        mListView.setAdapter(adapter);
        refreshListener = new RefreshListener();
        mListView.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        mListView.setPullLoadEnable(loadMoreLister);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.startRefresh();

    }

    private void initHeaderView(Bundle bundle) {
        headerView = new HeaderView(this);
        headerView.onCreate(bundle);
        if ("teacher".equals(type)) {
            headerView.setTitle(R.string.channel_teacher_title);
        } else {
            headerView.setTitle(R.string.channel_parent_title);
        }
    }

    /**
     * pageType is the channel type sent to the service, while type is the LOAD_MORE or
     * LOAD_REFREASH tag that picks how the result is merged. The request reads currentPage inside
     * doInBackground, so callers change the page before calling this method.
     */
    private void loadChannels(final String pageType, final int type) {

        // A still-running earlier request is cancelled before a new task replaces it in
        // loadChannelsTask.
        if (loadChannelsTask != null && loadChannelsTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadChannelsTask.cancel(true);
        }

        loadChannelsTask = new BaseTask<Void, ArrayList<ChannelDTO>>() {

            @Override
            protected ArrayList<ChannelDTO> doInBackground(Void... params) {
                ArrayList<ChannelDTO> data = new ArrayList<ChannelDTO>();
                // On any exception the error is published as progress, and the empty list created
                // above is returned.
                try {
                    data = tweetService.loadChannelItem(pageType,
                            appContext.getHost().getId(), currentPage, pageLimit,
                            ChannelActivity.this);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        loadChannelsTask.setTaskListener(new GetDataTaskListener(type));
        loadChannelsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * type: 0, 数据为空
     * 1, 数据不为空
     * 2, 访问失败
     *
     * @param type
     */
    private void showDataPage(int type) {
        // Exactly one of the three views ends up visible; any other type value leaves visibility
        // unchanged.
        switch (type) {
            case 0:
                mListView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
                erroView.setVisibility(View.GONE);
                break;
            case 1:
                mListView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);
                erroView.setVisibility(View.GONE);
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                nodataView.setVisibility(View.GONE);
                erroView.setVisibility(View.VISIBLE);
                break;
        }
    }

    class GetDataTaskListener implements BaseTask.TaskListener<ArrayList<ChannelDTO>> {

        int type;

        public GetDataTaskListener(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onSucess(ArrayList<ChannelDTO> result) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            // An empty first page shows the no-data view, but an empty load-more page keeps the
            // existing list visible.
            if (result.size() == 0 && type == LOAD_REFREASH) {
                showDataPage(0);
            } else {
                showDataPage(1);
            }

            // A short page means the last page was reached: with pageLimit 15, a 7-item page
            // disables load-more, while a full 15-item page re-enables it.
            if (result.size() < pageLimit) {
                mListView.disablePullLoad();
            } else {
                mListView.setPullLoadEnable(loadMoreLister);
            }
            // Refresh replaces the list, and load-more appends to it.
            if (type == LOAD_REFREASH) {
                channelDTOs.clear();
            }
            channelDTOs.addAll(result);
            adapter.setData(channelDTOs);
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            // Only a failed refresh swaps in the error page; a failed load-more keeps the items
            // already shown.
            if (type == LOAD_REFREASH) {
                mListView.stopRefresh();
                showDataPage(2);
            } else {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; for example, a failed page 3 leaves currentPage at 2.
                currentPage--;
                mListView.setLoadFailed();
            }
        }

    }

    private LoadMoreListener loadMoreLister;
    private RefreshListener refreshListener;

    private class LoadMoreListener implements IXListViewLoadMore {

        @Override
        public void onLoadMore() {
            currentPage++;
            loadChannels(type, LOAD_MORE);
        }

    }

    private class RefreshListener implements IXListViewRefreshListener {

        @Override
        public void onRefresh() {
            currentPage = 1;
            loadChannels(type, LOAD_REFREASH);
        }

    }
    
    private int TITLE_MAX_LENGTH = 9;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include header rows, so the header count is subtracted to get the
            // index into channelDTOs.
            int realPosition = position - mListView.getHeaderViewsCount();
            ChannelDTO item = channelDTOs.get(realPosition);
            if (item != null) {
            	String url = Constants.buildLoadChannelWebUrl(httpUtils.getHost(), item.getTid());
            	String title ;
            	// An item without a subject is titled by the channel type, matching the header
            	// title.
            	if(StringUtils.isEmpty(item.getSubject())){
            		if("teacher".equals(type)){
            			title = getString(R.string.channel_teacher_title);
            		}else{
            			title = getString(R.string.channel_parent_title);
            		}
            	}else{
            		title = item.getSubject();
            		// Subjects longer than 10 characters keep their first 10 characters plus "...".
            		// For example, a 12-character subject shows 10 characters and "...".
            		if(title.length()>TITLE_MAX_LENGTH+1){
            			title = title.substring(0, TITLE_MAX_LENGTH+1)+"...";
            		}
            	}
            	UIhelper.goToWebView(ChannelActivity.this, url, title);
            }
        }
    };
    /**
     * Intent extra key read in onCreate for the channel type.
     */
    public static final String CHANNEL_TYPE = "channel_type";
}
