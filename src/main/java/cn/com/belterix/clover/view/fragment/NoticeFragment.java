/*
 * Shows a paged list of notices, fetching pages of 15 from TweetService on the app executor and
 * applying each result on the main thread through MyHandler. A refresh resets to page 1 and
 * replaces the list contents, while load-more increments currentPage and appends. Both update the
 * flags isRefreshing, isLoadingMore and isExistMoreData, which decide whether the list widget may
 * ask for another page. The list is saved to a cache so a newly built view can show items before
 * the network answers. saveListState and restoreList carry the scroll position and the
 * isSyncNotice setting from one view to the next. A published notice (onPub) schedules a refresh,
 * and a MsgObservable message can mark one item's receipt status.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.NoticeListAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.listener.OnPubNoticeListener;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.entity.TweetList;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.ClassCreateActivity;
import cn.com.belterix.clover.view.JoinClassByCodeActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.NoticeDetailView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseFragment;
import com.tools.CacheUtils;
import com.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

public class NoticeFragment extends BaseFragment implements OnPubNoticeListener,Observer{

    public static final String TAG = "Clover-TweetView";

    /**
     * 加载更多成功
     */
    public static final int VIEW_STATE_TWEETS_LOAD_SUCCESS = 0;
    /**
     * 加载完毕
     */
    public static final int VIEW_STATE_TWEETS_REFRESH_SUCCESS = 1;
    /**
     * 加载失败页面
     */
    public static final int VIEW_STATE_TWEETS_ERROR = -1;
    /**
     * 空列表
     */
    public static final int VIEW_STATE_EMPTY_LIST = 2;
    /**
     * 音频下载成功
     */
    public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 10;
    /**
     * 显示图片
     */
    public static final int VIEW_STATE_SHOW_PICTURES_IN_TWEET = 31;
    /**
     * 文件下载成功
     */
    public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
    /**
     * 刷新文件下载进度
     */
    public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;

    /**
     * Created on the first successful refresh and null until then. onTweetsRefreshedSuccess relies
     * on that null to tell the first display apart from later ones.
     */
    private NoticeListAdapter adtTweets;
    /** 加载更多的标识 */
    private volatile boolean isLoadingMore;
    /**
     * Handle to the load-more task that is running, kept so setUserVisibleHint can cancel it when
     * the fragment becomes hidden.
     */
    private Future<?> loadMoreF;
    /**
     * Volatile because RefreshTweetItems changes it on an executor thread, while loadMoreData,
     * loadTweetsFromServer and setUserVisibleHint read it on the main thread.
     */
    private volatile boolean isRefreshing;
    /**
     * The adapter displays this list, and it is also handed to AppContext. The handler's merges
     * and the cache writes in refreshCache synchronize on it.
     */
    private List<TweetItem> tweetItems = new ArrayList<TweetItem>();
    /**
     * Set to true only when the last fetch returned a full page of 15, which tells the list
     * another page may exist. The detail screen also receives it.
     */
    private boolean isExistMoreData = false;
    /**
     * Number of the last page loaded, counting from 1. A refresh resets it, load-more adds one,
     * and a load-more error takes that one back.
     */
    private int currentPage = 1;
    private Pager<TweetItem> pager;

    private TweetService tweetService;
    private AppContext appContext;

    /**
     * Kept across onCreateView calls so the list, its adapter and its scroll state survive the
     * fragment's view being detached and attached again.
     */
    private View view;
    private CacheUtils cacheUtilsForTweet;

    @Bind(R.id.widget_attachment_download_rate)
    TextView tvFileDownloadRate;
    @Bind(R.id.create_class)
    TextView createTextView;
    @Bind(R.id.refresh_page)
    View refreshView;
    @Bind(R.id.add_layout)
    View addLayout;
    @Bind(R.id.add_class)
    TextView addTextView;
    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.tv1)
    TextView addTtitle;
    @Bind(R.id.view_tweets_listview)
    RefreshListView lvTweets;
    @Bind(R.id.view_load_fail)
    View emptyView;
    @Bind(R.id.widget_attachment_download_pb)
    ProgressBar pbFileDownload;
    @Bind(R.id.header_title)
    TextView title;
    @Bind(R.id.header_back)
    View back;
    @Bind(R.id.download_box)
    View vFileDownload;
    @Bind(R.id.header_plus)
    View rivPlus;
    @Bind(R.id.view_http_err)
    View httpErrView;
    @Bind(R.id.widget_attachment_download_cancel)
    ImageView tvFileDownloadCancel;
    @Bind(R.id.widget_attachment_download_title)
    TextView tvFileDownloadTitle;
    @Bind(R.id.widget_attachment_download_icon)
    ImageView ivFileDownloadIcon;

    @Bind(R.id.pull_to_refresh_header_view_icon)
    View vCloverLoading;
    @Bind(R.id.pull_to_refresh_header_view)
    View vRefreshHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        tweetService = (TweetService)BeanFactoryProxy.getBean("tweetService");
        cacheUtilsForTweet = (CacheUtils) BeanFactoryProxy.getBean("cacheUtilsForTweet");
        // Registering with MsgObservable here is paired with deleteObserver in onDestroy; update
        // is called for each message it publishes.
        setting = appContext.getSettingManager();
        MsgObservable.getInstance().addObserver(this);
    }

    private void showEmptyTips() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyTips() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * The retry control on the error page starts a page-1 refresh; refreshTweetItems hides this
     * page again.
     */
    private void showNetErrPage(){
        httpErrView.setVisibility(View.VISIBLE);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTweetItems();
            }
        });
    }
    /**
     * When true, the first successful refresh scrolls to the top instead of restoring the saved
     * position. onTweetsRefreshedSuccess sets it to true after a restore, so restoring happens
     * only once per fragment.
     */
    private boolean forceRefresh;

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the view built before is reused. It is first removed from its old
        // parent, because an Android view can have only one parent and cannot be added to the new
        // container while still attached.
        if(view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            view = inflater.inflate(R.layout.view_notice_list, null);

            initHeader();
            lvTweets.setOnItemClickListener(noticeItemClickListener);

            // A new list object is created and registered with AppContext before any data arrives,
            // and the handler later fills this same object in place.
            tweetItems = new ArrayList<TweetItem>();
            appContext.setNoticeItems(tweetItems);
            currentPage = 1;
            lvTweets.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
                @Override
                public void refreshingData(RefreshListView lVTweets) {
                    refreshTweetItems();
                }
                @Override
                public void loadMoreData(RefreshListView lVTweets) {
                    // Load-more is refused while a refresh runs, and the list's loading state is
                    // reset. Otherwise, unless a page is already loading, the next page is
                    // requested. For example, with currentPage 2 it asks for page 3 with 15 items
                    // per page.
                    if (isRefreshing) {
                        lvTweets.setLoadingMoreDataState(false);
                    } else if (!isLoadingMore) {
                        isLoadingMore = true;
                        currentPage++;
                        pager = new Pager<TweetItem>(15, currentPage);
                        loadTweetsFromServer();
                    }
                }
            });
            // A forced refresh skips the cache and fetches page 1 right away. Otherwise cached
            // items are shown first, and loadDataFromCache falls back to a network refresh when
            // the cache is empty.
            if(forceRefresh) {
                showRefreshView();
                refreshTweetItems();
            } else {
                // saveListState writes isSyncNotice. When it is false, the cache is read on the
                // executor behind the refresh animation. When it is true, the cache is read at
                // once on this thread.
                boolean isSync = setting.getBoolean("isSyncNotice");
                if(!isSync) {
                    showRefreshView();
                    appContext.getExecutor().execute(loadCacheTask);
                } else {
                    loadCacheTask.run();
                }
            }

        }
        return view;
    }

    private Runnable loadCacheTask = new Runnable() {
        @Override
        public void run() {
            loadDataFromCache();
        }
    };

    /**
     * Works out paging state from the cached item count at 15 per page. For 37 items: 37/15 = 2
     * with remainder 7, so currentPage becomes 3 and no more data is assumed. For 30 items:
     * remainder 0, so currentPage is 2 and another page may exist.
     */
    private void loadDataFromCache() {
        List<TweetItem> items = tweetService.loadTweetFromCache(appContext.getNotificationTweetCacheName());
        if(!CollectionUtils.isEmpty(items)) {
            int rem = items.size()%15;
            currentPage = items.size()/15;
            if(rem != 0) {
                isExistMoreData = false;
                currentPage += 1;
            } else {
                isExistMoreData = true;
            }
            // This may run on an executor thread, so the items reach the list only through the
            // handler. The REFRESH_SUCCESS message replaces the list contents on the main thread.
            Message msg = tweetHandler.obtainMessage(VIEW_STATE_TWEETS_REFRESH_SUCCESS, items);
            msg.sendToTarget();
        } else {
            tweetHandler.post(refreshNotice);
        }
    }

    private AdapterView.OnItemClickListener noticeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks an unread item as read on the spot, adding 1 to its read count and taking 1
            // from its unread count, so the row updates without asking the server.
            TweetItem item = (TweetItem)((Adapter)parent.getAdapter()).getItem(position);
            if(item != null) {
                int readCount = item.getReadCount();
                int notReadCount =item.getNotReadCount();
                if(NOT_READ == item.getReadStatus()) {
                    readCount ++;
                    notReadCount --;
                    item.setReadCount(readCount);
                    item.setNotReadCount(notReadCount);
                    item.setReadStatus(HAS_READ);
                }
                Intent intent = new Intent(getActivity(), NoticeDetailView.class);
                // Subtracts the list's header rows, so the extra holds an index into the data
                // rather than a row number. With one header, tapping row 3 sends 2.
                intent.putExtra("position", position - lvTweets.getHeaderViewsCount());
                intent.putExtra("isExistMoreData", isExistMoreData);
                intent.putExtra("currentPage", currentPage);
                startActivity(intent);
            }

        }
    };

    /**
     * Read-status codes compared against TweetItem.getReadStatus in the click handler.
     */
    static final int NOT_READ = 1;
    static final int HAS_READ = 2;

    private void initHeader() {
        title.setText(R.string.from_notification);
        // default header
        View.OnClickListener l = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        };

        tvBack.setOnClickListener(l);
        back.setOnClickListener(l);
        // Only teachers get the plus button. Its action depends on two settings: both true opens a
        // popup with both choices, and an admin role alone opens publishing with the flag set to
        // true. A class alone opens it with the flag false, and neither shows the join-class
        // dialog.
        if(appContext.getHost().isTeacher()){
            rivPlus.setVisibility(View.VISIBLE);
            rivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isAdminRole = setting.isHaveSchoolNotice();
                    boolean hasClass = setting.isHaveClass();
                    if(isAdminRole && hasClass) {
                        showListPopup();
                    } else if(isAdminRole && !hasClass) {
                        UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, true);
                    } else if(!isAdminRole && hasClass) {
                        UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, false);
                    } else {
                        UIhelper.showJoinClassDialog(getActivity(), null);
                    }
                }
            });
        }
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setTag("tag2");
        XmppMsgController.Factory.create(0).attachView(tvBack);
    }
    private SettingManager setting;
    private RTListWindow mListWindow;
    /**
     * The popup is built once and reused. Row 0 publishes a class notice, which needs a class, and
     * every other row publishes with the flag set to true.
     */
    private void showListPopup() {
        if(mListWindow == null) {
            List<OperItem> datas = new ArrayList<OperItem>();
            OperItem classNotice = new OperItem(R.string.notice_tv_title,R.drawable.ic_popup_class_notice);
            OperItem schoolNotice = new OperItem(R.string.notice_tv_title_admin,R.drawable.ic_popup_school_notice);
            datas.add(classNotice);
            datas.add(schoolNotice);
            mListWindow = new RTListWindow(getActivity());
            mListWindow.setList(datas);
            mListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    if(position == 0) {
                        if(!setting.isHaveClass()) {
                            UIhelper.showJoinClassDialog(getActivity(), null);
                            return;
                        }
                        UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, false);
                    }  else {
                        UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, true);
                    }
                    mListWindow.dismiss();
                }
            });
        }
        mListWindow.show(rivPlus);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible, a pending notice refresh is run now instead of waiting on mHandler,
        // and an empty list that is not already refreshing is loaded. On becoming hidden, a
        // running load-more is interrupted and its flags are reset, so the next request can start.
        if (isVisibleToUser && lvTweets != null) {
            if(hasNotice) {
                mHandler.removeCallbacks(refreshNotice);
                refresh();
            } else if(!isRefreshing&&tweetItems.size()==0){
                refresh();
            }
        } else if(!isVisibleToUser && loadMoreF != null && !loadMoreF.isDone()) {
            loadMoreF.cancel(true);
            isLoadingMore = false;
            lvTweets.setLoadingMoreDataState(false);
        }
    }

    private void refreshNewNoticeTips() {
        // Clears the new-notice counter through the controller only when it is above zero. It runs
        // after each successful refresh.
        if(XmppMsgController.noticeCounter.get()>0){
            XmppMsgController.Factory.create(0).resert(SysType.NEW_NOTICE);
            XmppMsgController.Factory.create(0).refresh();
        }
    }

    private void showRefreshView() {
        // refresh top of the lv_tweets.
        tweetHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
        if(CollectionUtils.isEmpty(tweetItems))  {
            vRefreshHeaderView.setVisibility(View.VISIBLE);
            animCloverLoading = (AnimationDrawable) vCloverLoading.getBackground();
            animCloverLoading.start();
        } else {
            lvTweets.showHeaderView();
            lvTweets.startLoadingAnimation();
        }
    }

    // Load the next page of notices in the background unless a refresh is running.
    private void loadTweetsFromServer() {
        // A running refresh blocks load-more, and the list's loading state is reset so it can ask
        // again later.
        if(!isRefreshing) {
            loadMoreF = appContext.getExecutor().subit(loadTweetsTask);
        } else {
            lvTweets.setLoadingMoreDataState(false);
        }
    }

    private Runnable loadTweetsTask = new Runnable() {
        @Override
        public void run() {

            // loadMoreData already set isLoadingMore when it submitted the task.
            isLoadingMore = true;
            isExistMoreData = false;
            // The pager is normally built in loadMoreData; this fallback uses currentPage as it
            // stands.
            if (pager == null) {
                pager = new Pager<TweetItem>(15, currentPage);
            }

            try {
                tweetService.loadSimpleNoticeList(appContext.getHost().getId(),
                        pager, getActivity());
            } catch (Exception e) {
                // On failure isLoadingMore stays set here, and the handler's ERROR case clears it
                // and takes back the page increment.
                sendErrorMessage(e.getMessage());
                return;
            }

            List<TweetItem> tweets = pager.getContent();
            if (!CollectionUtils.isEmpty(tweets)) {
                // Only a full page of 15 suggests another page exists. For example, 9 items means
                // the end has been reached.
                if (tweets.size() == 15) {
                    isExistMoreData = true;
                } else {
                    isExistMoreData = false;
                }
                tweetHandler.obtainMessage(VIEW_STATE_TWEETS_LOAD_SUCCESS, tweets).sendToTarget();
            } else {
                isExistMoreData = false;
                // An empty page still sends LOAD_SUCCESS with no items, so the handler only
                // updates the list's load-more state.
                tweetHandler.sendEmptyMessage(VIEW_STATE_TWEETS_LOAD_SUCCESS);
            }

            isLoadingMore = false;
        }
    };

    // Asynch refresh newest tweets.
    public void refresh() {
        // Does nothing until onCreateView has inflated and bound the list.
        if (lvTweets != null) {
            showRefreshView();
            refreshTweetItems();
        }
    }

    public void refreshTweetItems() {
        // Clears the error page and empty tips and sets isRefreshing before starting the task, so
        // load-more requests made meanwhile are refused.
        currentPage = 1;
        Pager<TweetItem> newPager = new Pager<TweetItem>(15, currentPage);
        isExistMoreData = false;
        httpErrView.setVisibility(View.GONE);
        hideEmptyTips();
        isRefreshing = true;
        appContext.getExecutor().execute(new RefreshTweetItems(newPager));
    }
    /**
     * Passes scroll events to the list so its own pull-to-refresh and load-more detection keeps
     * working after this listener replaces it.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            lvTweets.onScrollStateChanged(view, scrollState);
            switch (scrollState) {
                default:
                    break;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lvTweets.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    private void onTweetsRefreshedSuccess() {
        // The first successful refresh attaches the adapter and the scroll listener and stops the
        // full-size loading animation. Later refreshes only notify the adapter.
        if (adtTweets == null) {
            if (tweetItems == null) {
                tweetItems = new ArrayList<TweetItem>();
            }
            adtTweets = new NoticeListAdapter(getActivity());
            adtTweets.setList(tweetItems);
            lvTweets.setAdapter(adtTweets);
            lvTweets.setOnScrollListener(onScrollListener);
            if(animCloverLoading!=null){
                vRefreshHeaderView.setVisibility(View.GONE);
                animCloverLoading.stop();
                animCloverLoading = null;
            }
        } else {
            adtTweets.notifyDataSetChanged();
        }

        lvTweets.refreshingDataComplete();
        // setting loadMore, if no more data to be loaded

        if (!isExistMoreData) {
            lvTweets.noMoreDataToBeLoaded();
        } else {
            lvTweets.loadMoreDataComplete();
        }
        refreshNewNoticeTips();
        hasNotice = false;
        // A forced refresh shows the top of the list. Otherwise the position saved by
        // saveListState is restored once, and forceRefresh becomes true.
        if(forceRefresh) {
            lvTweets.setSelection(0);
        }else {
            restoreList();
            forceRefresh = true;
        }
    }

    private void showTweetView() {
        adtTweets.notifyDataSetChanged();
        if (!isExistMoreData) {
            lvTweets.noMoreDataToBeLoaded();
        } else {
            lvTweets.loadMoreDataComplete();
        }
        // Turns load-more back on after each appended page; the line before has already chosen
        // which end-of-data state to show.
        lvTweets.setExistMoreData(true);
    }

    private MyHandler tweetHandler = new MyHandler(this);
    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment in memory. All list and flag changes from background tasks are applied here on the
     * main thread.
     */
    static class MyHandler extends Handler {
        WeakReference<NoticeFragment> reference;

        public MyHandler(NoticeFragment activity) {
            reference = new WeakReference<NoticeFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticeFragment activity = reference.get();
            switch (msg.what) {
                case VIEW_STATE_TWEETS_ERROR:
                    String errorMsg = (String) msg.obj;
                    // Takes back the page increment made in loadMoreData, so the next load-more
                    // asks for the same page again.
                    activity.currentPage--;
                    activity.isLoadingMore = false;
                    activity.showErrorMessage(errorMsg);
                    activity.lvTweets.setLoadingMoreDataState(false);
                    break;
                case VIEW_STATE_TWEETS_LOAD_SUCCESS:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<TweetItem> _items = (List<TweetItem>) msg.obj;
                        // New items are appended under the list lock, then the whole list is
                        // written to the cache.
                        synchronized (activity.tweetItems) {
                            activity.tweetItems.addAll(_items);
                        }
                        activity.refreshCache();
                    }
                    activity.showTweetView();
                    break;
                case VIEW_STATE_TWEETS_REFRESH_SUCCESS:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<TweetItem> _items = (List<TweetItem>) msg.obj;
                        synchronized (activity.tweetItems) {
                            // A refresh replaces the contents in place, so the adapter and
                            // AppContext keep holding the same list object.
                            activity.tweetItems.clear();
                            activity.tweetItems.addAll(0,_items);
                        }
                        activity.refreshCache();
                    }
                    activity.onTweetsRefreshedSuccess();
                    break;
                case VIEW_STATE_EMPTY_LIST:
                    // An empty page 1 ends the refresh animations and shows the empty-list tips.
                    activity.lvTweets.refreshingDataComplete();
                    activity.hideRefreshView();
                    activity.showEmptyTips();
                    break;
                case R.id.VIEW_TWEETS_REFRESH_TOP:
                    activity.lvTweets.setSelection(0);
                    break;
                case R.id.SHOW_NET_ERROR_PAGE:
                    activity.lvTweets.refreshingDataComplete();
                    // A network error shows the full error page only when nothing is listed. With
                    // items already shown, it only shows a toast and keeps the list.
                    if(activity.tweetItems==null||activity.tweetItems.size()==0){
                        activity.showNetErrPage();
                    } else {
                        String _errorMsg = (String) msg.obj;
                        activity.showErrorMessage(_errorMsg);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    private class RefreshTweetItems implements Runnable {

        Pager<TweetItem> newPager;

        private RefreshTweetItems(Pager<TweetItem> newPager) {
            super();
            this.newPager = newPager;
        }

        @Override
        public void run() {
            try {
                // Fetches page 1 into the given pager. Any exception ends the refresh and shows
                // the network error instead.
                tweetService.loadSimpleNoticeList(appContext.getHost().getId(),
                        newPager, getActivity());
            } catch (Exception e) {
                isRefreshing = false;
                Message msg = tweetHandler.obtainMessage(R.id.SHOW_NET_ERROR_PAGE, e.getMessage());
                msg.sendToTarget();
                return;
            }
            List<TweetItem> tweets = newPager.getContent();
            refreshCache();
            if (!CollectionUtils.isEmpty(tweets)) {
                // Unlike load-more, this treats 15 or more items as a sign that further pages may
                // exist.
                if (tweets.size() >= 15) {
                    isExistMoreData = true;
                } else {
                    isExistMoreData = false;
                }
                Message msg = tweetHandler.obtainMessage(VIEW_STATE_TWEETS_REFRESH_SUCCESS,
                        tweets);
                msg.sendToTarget();
            } else {
                tweetHandler.sendEmptyMessage(VIEW_STATE_EMPTY_LIST);
            }
            // Cleared only after the result has been queued to the handler, so load-more stays
            // blocked until then.
            isRefreshing = false;
        }

    }

    private void showErrorMessage(String errorMsg) {
        FoxToast.showWarning(getActivity(), errorMsg, Toast.LENGTH_SHORT);

        hideRefreshView();
    }

    /**
     * Stops the full-size animation only if it is running, and always hides its header.
     */
    private void hideRefreshView(){
        if (animCloverLoading != null && animCloverLoading.isRunning()) {
            animCloverLoading.stop();
        }
        vRefreshHeaderView.setVisibility(View.GONE);
    }

    /**
     * Goes through the handler so the ERROR case can reset paging state on the main thread.
     */
    private void sendErrorMessage(String errorMsg) {
        Message msg = new Message();
        msg.what = VIEW_STATE_TWEETS_ERROR;
        msg.obj = errorMsg;
        tweetHandler.sendMessage(msg);
    }

    private boolean isAuth(){
        return true;
    }

    @Override
    public void onResume() {
        // isAuth returns true, so this takes the else branch: the list is shown and the
        // join/create layout is hidden.
        if (!isAuth()) {
            lvTweets.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            if(appContext.getHost().isParent()){
                addTextView.setText(R.string.child_no_classid);
                addTtitle.setText("");
            } else {
                addTtitle.setText(R.string.no_class_id_warning);
                addTextView.setText(Html.fromHtml("<u>"+getString(R.string.join_code_title)+"</u>"));
                addTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),JoinClassByCodeActivity.class);
                        startActivity(intent);
                    }
                });
                if(appContext.getHost().isTeacher() && AppContext.getSharedPreferenceUtils().getBoolean("key_createClass", false)){
                    createTextView.setVisibility(View.VISIBLE);
                    createTextView.setText(Html.fromHtml("<u>"+getString(R.string.create_class_title)+"</u>"));
                    createTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),ClassCreateActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        } else {
            addLayout.setVisibility(View.GONE);
            lvTweets.setVisibility(View.VISIBLE);
        }
        if(adtTweets!=null) {
            adtTweets.notifyDataSetChanged();
        }
        // Registers for publish events each time the fragment resumes; onDestroy clears the
        // registration.
        appContext.setOnPubNoticeListener(this);
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //保存列表当前的滚动位置
        saveListState();
    }
    @Override
    public void onDestroy() {
        // Drops queued handler messages before teardown and unregisters from both listeners.
        tweetHandler.removeCallbacksAndMessages(null);
        appContext.setOnPubNoticeListener(null);
        MsgObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    private AnimationDrawable animCloverLoading;
    @Override
    public void onPub() {
        showRefreshView();
        hasNotice = true;
        mHandler.post(refreshNotice);
    }
    Handler mHandler = new Handler();

    private boolean hasNotice;
    private Runnable refreshNotice = new Runnable() {
        @Override
        public void run() {
            refreshTweetItems();
        }
    };

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * The back key pops the fragment back stack. This cast assumes the host activity is Main.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ms;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Main main = (Main) getActivity();
            main.getSupportFragmentManager().popBackStack();
            ms = true;
        } else {
            ms = super.onKeyDown(keyCode, event);
        }
        return ms;
    }
    private void refreshCache(){
        refreshCache(-1);
    }
    /**
     * A positive limit caches only the first min(limit, size) items. For example, limit 15 with 40
     * items saves 15. Any other limit saves the whole list, and an empty result writes nothing.
     */
    private void refreshCache(int limit){
        synchronized (tweetItems) {
            List<TweetItem> temp;
            if(limit>0){
                temp = new ArrayList<TweetItem>();
                int size = Math.min(limit, tweetItems.size());
                for (int i = 0; i < size; i++) {
                    temp.add(tweetItems.get(i));
                }
            } else {
                temp = tweetItems;
            }
            if(!CollectionUtils.isEmpty(temp)){
                cacheUtilsForTweet.saveObject(new TweetList(temp), appContext.getNotificationTweetCacheName());
            }
        }
    }

    /**
     * Does nothing if the list has no child rows. For lists longer than 15: at the top,
     * isSyncNotice is set true and the cache is cut to the first 15. Past row 75 it is set false,
     * and anywhere else true.
     */
    private void saveListState() {
        View c = lvTweets.getChildAt(0);
        if (c == null) {
            return;
        }
        int top = c.getTop();
        int firstVis = lvTweets.getFirstVisiblePosition();
        setting.setNoticeVisPos(firstVis);
        setting.setNoticeTopOffet(top);

        int count = 15;
        int size = tweetItems.size();
        if(size>count) {
            if(firstVis==0) {
                setting.putConfig("isSyncNotice", true);
                refreshCache(count);
            } else if(firstVis>75) {
                setting.putConfig("isSyncNotice", false);
            } else {
                setting.putConfig("isSyncNotice", true);
            }
        } else {
            setting.putConfig("isSyncNotice", true);
        }
    }

    /**
     * Scrolls back to the row and pixel offset that saveListState stored.
     */
    private void restoreList() {
        int top = setting.getNoticeTopOffet();
        int position = setting.getNoticeVisPos();
        lvTweets.setSelectionFromTop(position, top);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                // For a message of this kind, the item is found by equals in tweetItems. If
                // present, it is marked, and the message is then recycled for reuse.
                case 1 << 14:
                    int index = tweetItems.indexOf(msg.obj);
                    if(index!=-1) {
                        refreshReceiptCache(index);
                    }
                    msg.recycle();
                    break;
            }
        }
    }
    private void refreshReceiptCache(int index){
        // Sets receipt status 2 on the matched item, redraws the list and saves the whole list to
        // the cache.
        tweetItems.get(index).setReceiptStatus(2);
        adtTweets.notifyDataSetChanged();
        refreshCache();
    }
}
