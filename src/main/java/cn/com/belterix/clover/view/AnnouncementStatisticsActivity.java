/*
 * Shows read statistics for one school announcement that arrives in the intent extras under
 * "data". onCreate checks the extra, fills the static texts, wires the back and retry clicks, and
 * starts the first load. requestData runs the API call on the AsyncTask thread pool and shows a
 * loading window. Its listener then fills the read-count text and list adapter, or switches to the
 * no-data or error view. The data and api fields are shared by every load, including each reload
 * started from the error view's refresh button.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.adapter.AnnouncementStatisticsAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AnnouncementApi;
import cn.com.belterix.clover.album.api.AnnouncementApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.AnnouncementStatistics;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.widget.RotateImageView;

public class AnnouncementStatisticsActivity extends BaseActivity {
    private SchoolAnnouncement data = null;
    private AnnouncementApi api = new AnnouncementApiImpl();

    @Bind(R.id.header_back)        RotateImageView ivBack;
    @Bind(R.id.header_title)       TextView tvTitle;
    @Bind(R.id.tv_statistics_tips) TextView tvStatisticsTips;
    @Bind(R.id.tv_read_count_format) TextView tvReadCount;
    @Bind(R.id.listview)           ListView mListView;
    @Bind(R.id.layout_content)     View container;
    @Bind(R.id.view_load_fail)     View nodataView;
    @Bind(R.id.view_http_err)      View erroView;
    @Bind(R.id.refresh_page)       View errFreshView;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_announcement_statistics);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or a null "data" value closes the screen at once, so requestData can
        // rely on data being non-null when it reads data.getId().
        if(bundle != null && bundle.getSerializable("data") != null) {
            data = (SchoolAnnouncement)bundle.getSerializable("data");
            initView();
            setListener();
            // initView and setListener dereference the bound view fields, so those fields must
            // already be bound when this sequence runs.
            requestData();
        } else {
            finish();
        }
    }

    private void initView() {
        tvTitle.setText(R.string.read_statistics);
        tvStatisticsTips.setText(Html.fromHtml(getString(R.string.announcement_statistics_tips)));
    }

    private void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errFreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    // request announcement data from network
    private void requestData() {
        // Restores the content view and hides both the no-data and error views, so a retry from
        // the error view starts from the normal layout.
        container.setVisibility(View.VISIBLE);
        nodataView.setVisibility(View.GONE);
        erroView.setVisibility(View.GONE);
        // Both onSucess and onFailed dismiss this window. Each call, including each retry, creates
        // and shows a new one.
        final LoadingWindow loading = new LoadingWindow(this,getWindow().getDecorView());
        loading.show();
        BaseTask<String, AnnouncementStatistics> task = new BaseTask<String, AnnouncementStatistics>() {
            @Override
            protected AnnouncementStatistics doInBackground(String... params) {
                AnnouncementStatistics result = null;
                try {
                    String id = params[0];
                    result = api.getAnnouncementStatistics(id);
                } catch (Exception e) {
                    // When the call fails, result stays null and the exception, wrapped in
                    // AlbumConnectException, goes to publishProgress instead of being thrown from
                    // the background thread.
                    publishProgress(new AlbumConnectException(e));
                }
                return result;
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<AnnouncementStatistics>() {
            @Override
            public void onSucess(AnnouncementStatistics result) {
                // A null result hides the content and shows the no-data view instead of the list.
                if(result != null) {
                    // The read and unread counts fill the announcement_read_count format string,
                    // and the formatted text is rendered as HTML.
                    tvReadCount.setText(Html.fromHtml(getString(R.string.announcement_read_count,result.getReadCount(),result.getNotreadCount())));
                    AnnouncementStatisticsAdapter adapter =
                            new AnnouncementStatisticsAdapter(AnnouncementStatisticsActivity.this,result.getKeyList(),result.getGyMap());
                    mListView.setAdapter(adapter);
                } else {
                    container.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                }
                loading.dismiss();
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                loading.dismiss();
                container.setVisibility(View.GONE);
                erroView.setVisibility(View.VISIBLE);
                FoxToast.showWarning(AnnouncementStatisticsActivity.this, exception.getMessage(), 1000);
            }
        });
        // Passes the announcement id as params[0]. THREAD_POOL_EXECUTOR lets this task run
        // alongside other AsyncTasks instead of waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId());
    }
}
