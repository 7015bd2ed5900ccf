/*
 * Fragment that lists the host's tweets page by page, with a changeable cover picture and a
 * no-class state. onCreateView inflates the layout once and keeps it in view; later calls only
 * detach it from its old parent and reload when asked or when the list is empty. loadTweets
 * fetches one page on a background task, and the scroll listener asks for the next page at the end
 * of the list, with tweetItems, currentPage, isExistMoreData and isLoading as their shared state.
 * Tapping the top bar opens an image picker; onActivityResult hands the chosen path to
 * uploadCover, which on success stores it in settings and shows it through showCover.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseFragment;
import com.tools.FileUtils;
import com.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tweet (动态) page that Main puts in its fragment_container: the tweets of the host's circle
 * in pages of 15 under a cover picture the host may change (tap the cover). A tweet opens
 * TweetCommentView; the plus button writes a new one (NotePubView).
 */
public class TweetView extends BaseFragment {

    /**
     * A page that comes back shorter than this is taken to be the last one.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Request code that links the image picker's result to uploadCover.
     */
    private static final int REQUEST_COVER = 1;
    /**
     * Settings key that holds the local path of the last accepted cover, read each time the view
     * is first built.
     */
    private static final String KEY_COVER_PATH = "key_tweet_cover_path";

    @Bind(R.id.topBar)
    View topBar;
    @Bind(R.id.download_box)
    View vFileDownload;
    @Bind(R.id.header_title)
    TextView title;
    @Bind(R.id.add_class)
    TextView addTextView;
    @Bind(R.id.widget_attachment_download_cancel)
    ImageView tvFileDownloadCancel;
    @Bind(R.id.widget_attachment_download_pb)
    ProgressBar pbFileDownload;
    @Bind(R.id.tv1)
    TextView addTtitle;
    @Bind(R.id.view_http_err)
    View httpErrView;
    @Bind(R.id.widget_attachment_download_title)
    TextView tvFileDownloadTitle;
    @Bind(R.id.create_class)
    TextView createTextView;
    @Bind(R.id.header_plus)
    View rivPlus;
    @Bind(R.id.tweet_layout)
    View tweetLayout;
    @Bind(R.id.refresh_page)
    View refreshView;
    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.view_load_fail)
    View loadFailView;
    @Bind(R.id.add_layout)
    View addLayout;
    @Bind(R.id.widget_attachment_download_icon)
    ImageView ivFileDownloadIcon;
    @Bind(R.id.widget_attachment_download_rate)
    TextView tvFileDownloadRate;
    @Bind(R.id.header_back)
    View back;

    private AppContext appContext;
    private SettingManager setting;
    private TweetService tweetService;
    private View view;
    /**
     * Shared by the adapter, the row click handler and loadTweets. Page 1 clears it; later pages
     * append to it.
     */
    private final List<TweetItem> tweetItems = new ArrayList<TweetItem>();
    private TweetAdapter adapter;
    /**
     * Last page loaded; the next scroll load asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * False until a page comes back full, which keeps the scroll listener from asking for more.
     */
    private boolean isExistMoreData;
    /**
     * Set during every load, so onScroll, which fires many times near the end, does not start a
     * second request.
     */
    private boolean isLoading;
    /** True reloads the first page each time the view is made, even when tweets are listed. */
    private boolean forceRefresh;

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        setting = appContext.getSettingManager();
        tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls. It is removed from its old parent because a view can have
        // only one parent when it is returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.view_tweet, container, false);
            initHeader();
            // The list is built in code and added at index 0 of tweetLayout, ahead of that
            // layout's other children.
            ListView lvTweets = new ListView(getActivity());
            ((ViewGroup) tweetLayout).addView(lvTweets, 0);
            adapter = new TweetAdapter();
            lvTweets.setAdapter(adapter);
            lvTweets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(getActivity(), TweetCommentView.class);
                    // position indexes tweetItems directly, since the list has no header rows.
                    intent.putExtra(TweetCommentView.KEY_TWEET_ITEM, tweetItems.get(position));
                    startActivity(intent);
                }
            });
            lvTweets.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView v, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView v, int first, int visible, int total) {
                    // Loads the next page once the last row is visible, e.g. total 15 with first
                    // 10 and visible 5 gives 15 >= 15. total > 0 keeps an empty list from
                    // triggering it.
                    if (total > 0 && first + visible >= total && isExistMoreData && !isLoading) {
                        loadTweets(currentPage + 1);
                    }
                }
            });
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry starts again from page 1, replacing the list.
                    loadTweets(1);
                }
            });
            vFileDownload.setVisibility(View.GONE);
            tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vFileDownload.setVisibility(View.GONE);
                }
            });
            // Shows the cover saved earlier, if its file still exists.
            showCover(setting.getString(KEY_COVER_PATH));
            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_COVER);
                }
            });
            // On the first build, tweets are loaded only when the host has a class.
            if (showClassState()) {
                loadTweets(1);
            }
            return view;
        }
        // On later builds, the first page is reloaded when forceRefresh is set or nothing is
        // listed yet; the class check is not repeated here.
        if (forceRefresh || tweetItems.isEmpty()) {
            loadTweets(1);
        }
        return view;
    }

    private void initHeader() {
        title.setText(R.string.tweet_title);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both back controls pop the fragment back stack rather than finishing the
                // activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        };
        tvBack.setOnClickListener(l);
        back.setOnClickListener(l);
        rivPlus.setVisibility(View.VISIBLE);
        rivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotePubView.class);
                intent.putExtra("key_main_menu_id", 11);
                startActivity(intent);
            }
        });
    }

    /** Without a class there are no tweets: the join (or create) links show instead. */
    private boolean showClassState() {
        if (setting.isHaveClass()) {
            addLayout.setVisibility(View.GONE);
            return true;
        }
        addLayout.setVisibility(View.VISIBLE);
        // Parents get only a message. Other hosts get an underlined join link, and teachers also
        // get a create link when key_createClass is true in shared preferences.
        if (appContext.getHost().isParent()) {
            addTtitle.setText("");
            addTextView.setText(R.string.child_no_classid);
        } else {
            addTtitle.setText(R.string.no_class_id_warning);
            addTextView.setText(Html.fromHtml("<u>" + getString(R.string.join_code_title) + "</u>"));
            addTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), JoinClassByCodeActivity.class));
                }
            });
            if (appContext.getHost().isTeacher()
                    && AppContext.getSharedPreferenceUtils().getBoolean("key_createClass", false)) {
                createTextView.setVisibility(View.VISIBLE);
                createTextView.setText(Html.fromHtml("<u>" + getString(R.string.create_class_title) + "</u>"));
                createTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ClassCreateActivity.class));
                    }
                });
            }
        }
        return false;
    }

    /** Page 1 replaces the list, a later page is added to it. */
    private void loadTweets(final int page) {
        isLoading = true;
        httpErrView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        BaseTask<Void, List<TweetItem>> task = new BaseTask<Void, List<TweetItem>>(getActivity()) {
            @Override
            protected List<TweetItem> doInBackground(Void... params) {
                // The service fills this pager's content for the requested page.
                Pager<TweetItem> pager = new Pager<TweetItem>(PAGE_SIZE, page);
                try {
                    tweetService.loadTweetList(appContext.getHost().getId(), pager, appContext);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    return null;
                }
                // Missing content becomes an empty list, so a successful call always hands
                // onSucess a list.
                return pager.getContent() == null ? new ArrayList<TweetItem>() : pager.getContent();
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<List<TweetItem>>() {
            @Override
            public void onSucess(List<TweetItem> items) {
                isLoading = false;
                if (page == 1) {
                    tweetItems.clear();
                }
                tweetItems.addAll(items);
                currentPage = page;
                // A full page, e.g. 15 of 15, means more may follow; 14 rows end paging.
                isExistMoreData = items.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
                // The load-fail view also serves as the empty state once a load succeeds with no
                // rows at all.
                loadFailView.setVisibility(tweetItems.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(AlbumConnectException exce) {
                isLoading = false;
                // With nothing listed, the error view takes the page; otherwise a toast leaves the
                // rows in place. getActivity is checked because the fragment may be detached by
                // the time the reply arrives.
                if (tweetItems.isEmpty()) {
                    httpErrView.setVisibility(View.VISIBLE);
                } else if (getActivity() != null) {
                    FoxToast.showWarning(getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                }
            }
        });
        task.asynExecute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content Uri goes on. A Uri that gives no file path
        // is ignored.
        if (requestCode == REQUEST_COVER && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = FileUtils.getAbsolutePathFromUri(getActivity(), data.getData());
            if (path != null) {
                uploadCover(path);
            }
        }
    }

    /** Sends the picture as the host's cover; once the server took it, it shows here. */
    private void uploadCover(final String path) {
        BaseTask<Void, String> task = new BaseTask<Void, String>(getActivity()) {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return new TweetApiImpl().UpdateBackPicture(appContext, new File(path));
                } catch (AlbumConnectException e) {
                    publishProgress(e);
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<String>() {
            @Override
            public void onSucess(String result) {
                // The path is stored only after the upload succeeded, so a failed upload leaves
                // the previous cover.
                setting.putConfig(KEY_COVER_PATH, path);
                showCover(path);
                if (getActivity() != null) {
                    FoxToast.showToast(getActivity(), R.string.tweet_cover_updated, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exce) {
                if (getActivity() != null) {
                    FoxToast.showWarning(getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                }
            }
        });
        task.asynExecute();
    }

    private void showCover(String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, a sixteenth of the pixels, to keep the
        // bitmap small.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Only an ImageView top bar can show the picture; otherwise nothing changes.
        if (bitmap != null && topBar instanceof ImageView) {
            ((ImageView) topBar).setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the fragment stack and consumes the key; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** One row per tweet: author and time, then the words. */
    private class TweetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tweetItems.size();
        }

        @Override
        public Object getItem(int position) {
            return tweetItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only new ones are inflated from the platform's two-line
            // layout.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            TweetItem item = tweetItems.get(position);
            // A missing create date shows as an empty string after the author's name.
            String date = item.getCreateDate() == null ? "" : DateUtils.formatDate(item.getCreateDate());
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getOwenerName() + "  " + date);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getWords());
            return convertView;
        }
    }
}
