/*
 * Shows the comments of one school announcement, passed in as the serializable "data" extra, in a
 * pull-to-refresh list, and lets the user post comments, reply to them and praise them. A load
 * fetches the top-level comments and a flat list of all comments in a background task. Each child
 * is then hung under its parent before mList, the list the adapter displays, is refilled. Writing
 * goes through a separate input screen: openReplyWindow stores the target id in currentOperateId,
 * and the text arrives in onSend, which the activity listens for between onCreate and onDestroy by
 * registering with AppContext. Successful replies and praises update mList locally instead of
 * reloading.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.AnnouncementCommentAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AnnouncementApi;
import cn.com.belterix.clover.album.api.AnnouncementApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.AnnouncementComment;
import cn.com.belterix.clover.bean.AnnouncementCommentMessage;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnnouncementCommentActivity extends BaseActivity implements
                            IXListViewRefreshListener, OnSendMessageListener {

    @Bind(R.id.header_back)
    RotateImageView ivBack;
    @Bind(R.id.view_load_fail)
    View nodataView;
    @Bind(R.id.listView)
    IXListView mListView;
    @Bind(R.id.refresh_page)
    View errFreshView;
    @Bind(R.id.header_title)
    TextView tvTitle;
    @Bind(R.id.header_plus)
    RotateImageView rivPlus;
    @Bind(R.id.view_http_err)
    View erroView;

    private AnnouncementApi api = new AnnouncementApiImpl();
    /**
     * Announcement taken from the intent; its id keys every load and reply request.
     */
    private SchoolAnnouncement data = null;
    /**
     * Handed to the adapter by setList, so it is cleared and refilled in place, never replaced. It
     * holds top-level comments, each carrying its replies in its own child list.
     */
    private List<AnnouncementCommentMessage> mList = new ArrayList<>();
    private AnnouncementCommentAdapter mAdapter;

    /**
     * An empty string means the next reply is a top-level comment; a comment id means a reply to
     * that comment. It is read when the reply task starts and again in onReplySuccess.
     */
    private String currentOperateId;//当前操作的id
    /**
     * These two tasks are kept so that a new submission can cancel the previous task of the same
     * kind while it is still running.
     */
    private BaseTask<String, String> submitReplyTask;
    private BaseTask<String, String> submitPraiseTask;
    /**
     * At most one loading window is referenced at a time.
     */
    private LoadingWindow loadingWindow;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_announcement_comment);
        Bundle bundle = getIntent().getExtras();
        // Without the announcement there is nothing to load, so the activity closes at once and no
        // views or listeners are set up.
        if (null != bundle && null != bundle.getSerializable("data")) {
            data = (SchoolAnnouncement) bundle.getSerializable("data");
            // initView must run before setListener, which attaches the adapter's reply and praise
            // callbacks only when mAdapter already exists.
            initView();
            setListener();
            // Registers as the app-wide send listener so onSend can receive text from the input
            // screen; onDestroy clears the registration.
            AppContext.getInstance().setOnSendMessageListener(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading window still showing, since a reply or praise task may still be
        // running when the activity is destroyed.
        hideLoading();
        AppContext.getInstance().setOnSendMessageListener(null);
        super.onDestroy();
    }

    private void initView(){
        tvTitle.setText(R.string.comment);
        rivPlus.setVisibility(View.VISIBLE);
        rivPlus.setImageResource(R.drawable.icon_pen_white);
        mAdapter = new AnnouncementCommentAdapter(AnnouncementCommentActivity.this);
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);
        // Registers this activity as the refresh listener; its onRefresh is the path from the list
        // to requestData.
        mListView.setPullRefreshEnable(this);
        mListView.startRefresh();
    }

    private void setListener() {
        //指定点击事件的监听器
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rivPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty id makes the next submitted text a top-level comment.
                openReplyWindow("");
            }
        });
        if(null != mAdapter){
            mAdapter.setOperation(new AnnouncementCommentAdapter.Operation() {

                @Override
                public void onReply(String id) {
                    openReplyWindow(id);
                }

                @Override
                public void onPraise(String id, int position) {
                    // onPraiseSuccess later uses position as an index into mList.
                    submitPraise(id, position);
                }
            });
        }

        errFreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    /**
     * The id is stored because the input screen hands back only text and flags. submitReply reads
     * this id when the text arrives.
     */
    private void openReplyWindow(String id) {
        currentOperateId = id;
        Intent intent = new Intent(AnnouncementCommentActivity.this,ViewSoftInput.class);
        intent.putExtra("sendType",1);
        startActivity(intent);
    }

    private void requestData() {
        // Resets the screen to the list before loading, hiding both the empty view and the error
        // view.
        mListView.setVisibility(View.VISIBLE);
        nodataView.setVisibility(View.GONE);
        erroView.setVisibility(View.GONE);
        BaseTask<String, AnnouncementComment> task = new BaseTask<String, AnnouncementComment>() {

            @Override
            protected AnnouncementComment doInBackground(String... params) {
                AnnouncementComment comment = null;
                try {
                    String articleId = params[0];
                    comment = api.getAnnouncementComment(articleId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception the wrapped AlbumConnectException is passed to
                    // publishProgress and null is returned.
                    this.publishProgress(new AlbumConnectException(e));
                }
                 return comment;
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<AnnouncementComment>() {

            @Override
            public void onSucess(AnnouncementComment result) {
                mListView.stopRefresh();
                // A null result shows the empty view in place of the list.
                if(null == result){
                    mListView.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                }else{
                    List<AnnouncementCommentMessage> parentList = result.getParent();
                    List<AnnouncementCommentMessage> childList = result.getAll();
                    if(null != parentList && null != childList){
                        // The reversal is done in place on the returned list and fixes the order
                        // in which children are appended. For example, if getAll gives [c3, c2,
                        // c1], each parent receives c1, then c2, then c3.
                        Collections.reverse(childList);
                        for(AnnouncementCommentMessage child : childList){
                            addAChild(parentList, child);
                        }
                    }
                    // If parentList is null the list ends up empty, while the list view itself
                    // stays visible.
                    mList.clear();
                    if(null != parentList){
                        mList.addAll(parentList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                mListView.stopRefresh();
                // The error view replaces the list only when nothing is loaded yet. An earlier
                // list stays on screen, and only the toast reports the failure.
                if(CollectionUtils.isEmpty(mList)){
                    mListView.setVisibility(View.GONE);
                    erroView.setVisibility(View.VISIBLE);
                }
                FoxToast.showWarning(AnnouncementCommentActivity.this,exception.getMessage(),1000);
            }
        });
        // Runs on the thread pool instead of AsyncTask's default serial executor, so it does not
        // queue behind other tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId());
    }

    /**
     * Only the items directly in parentList are searched. A child whose parent id is empty, or
     * matches none of them, is skipped without notice. Only the first item with a matching id
     * receives the child, and that item's child list is created on first use.
     */
    private void addAChild(List<AnnouncementCommentMessage> parentList, AnnouncementCommentMessage child){
        if(!CollectionUtils.isEmpty(parentList) && null != child
                && !TextUtils.isEmpty(child.getParentId())){
            for(AnnouncementCommentMessage info : parentList){
                if(child.getParentId().equals(info.getId())){
                    if(null == info.getChildlist()){
                        List<AnnouncementCommentMessage> childList = new ArrayList<>();
                        childList.add(child);
                        info.setChildlist(childList);
                    }else{
                        info.getChildlist().add(child);
                    }
                    break;
                }
            }
        }
    }

    private void submitReply(final String words) {
        // Empty text sends nothing and shows no loading window.
        if(!TextUtils.isEmpty(words)) {
            showLoading();
            // A reply still running is cancelled, with interruption, before the new one starts.
            if (null != submitReplyTask && AsyncTask.Status.RUNNING == submitReplyTask.getStatus()) {
                submitReplyTask.cancel(true);
            }
            submitReplyTask = new BaseTask<String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    try {
                        String articleId = params[0];
                        String parentId = params[1];
                        String content = params[2];
                        result = api.replyAnnouncementComment(articleId, parentId, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.publishProgress(new AlbumConnectException(e));
                    }
                    return result;
                }
            };
            submitReplyTask.setTaskListener(new BaseTask.TaskListener<String>() {

                @Override
                public void onSucess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        onReplySuccess(words, result);
                        // The id is cleared only after onReplySuccess, which still needs it to
                        // decide where the new comment goes. The next pen tap or reply tap sets it
                        // again.
                        currentOperateId = "";
                    } else {
                        FoxToast.showException(AnnouncementCommentActivity.this, getString(R.string.warn_service_repose_isnull), 1000);
                    }
                    hideLoading();
                }

                @Override
                public void onFailed(AlbumConnectException exception) {
                    FoxToast.showWarning(AnnouncementCommentActivity.this, exception.getMessage(), 1000);
                    hideLoading();
                }
            });
            // Parameters are positional and match params[0] to params[2] above: article id, then
            // parent id (currentOperateId at this moment), then the text.
            submitReplyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId(), currentOperateId, words);
        }
    }

    private void onReplySuccess(String word, String result){
        try {
            // The response must be JSON carrying commentId. A parse error or a missing key throws
            // into the catch below, and the list is left unchanged.
            JSONObject json = new JSONObject(result);
            String cId = json.getString("commentId");
            // The displayed time is the device's current time in this pattern, not a time from the
            // response.
            String time = DateUtils.formatNowDate("yyyy-MM-dd HH:mm:ss.0");
            String uName = AppContext.getInstance().getHost().getName();
            String uId = AppContext.getInstance().getHost().getId();
            if (!TextUtils.isEmpty(cId)) {
                AnnouncementCommentMessage newInfo = new AnnouncementCommentMessage(cId, word,
                        currentOperateId, uId, uName, 0, null, time);
                // A top-level comment goes to index 0, so the newest one shows first. A reply is
                // attached under its parent through addAChild, which skips it if the parent is not
                // a top-level item.
                if (TextUtils.isEmpty(currentOperateId)) {
                    mList.add(0, newInfo);
                } else {
                    addAChild(mList, newInfo);
                }
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e){
            return;
        }
    }

    private void submitPraise(final String id, final int position) {
        if(!TextUtils.isEmpty(id)) {
            showLoading();
            // As with replies, a praise still running is cancelled before the new one starts.
            if (null != submitPraiseTask && AsyncTask.Status.RUNNING == submitPraiseTask.getStatus()) {
                submitPraiseTask.cancel(true);
            }
            submitPraiseTask = new BaseTask<String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    try {
                        String pid = params[0];
                        result = api.praiseAnnouncementComment(pid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.publishProgress(new AlbumConnectException(e));
                    }
                    return result;
                }
            };
            submitPraiseTask.setTaskListener(new BaseTask.TaskListener<String>() {

                @Override
                public void onSucess(String result) {
                    if (!TextUtils.isEmpty(result) && result.contains("0")) {
                        onPraiseSuccess(position);
                    } else {
                        FoxToast.showException(AnnouncementCommentActivity.this, getString(R.string.warn_service_repose_isnull), 1000);
                    }
                    hideLoading();
                }

                @Override
                public void onFailed(AlbumConnectException exception) {
                    FoxToast.showWarning(AnnouncementCommentActivity.this, exception.getMessage(), 1000);
                    hideLoading();
                }
            });
            submitPraiseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
        }
    }

    private void onPraiseSuccess(int position){
        // Only the upper bound is checked; a position past the end leaves everything unchanged.
        if(mList.size() > position){
            AnnouncementCommentMessage item = mList.get(position);
            item.setSupportCheck(false);
            // The row is updated locally with no reload. For example, a count of 4 becomes 5, and
            // supportCheck is set to false.
            item.setSupportNum(item.getSupportNum() + 1);
            if(null != mAdapter){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showLoading(){
        if(null != loadingWindow){
            // The old window is dismissed first, so a second showLoading does not leave an earlier
            // window on screen with no reference to it.
            loadingWindow.dismiss();
        }
        loadingWindow = new LoadingWindow(AnnouncementCommentActivity.this, this.getWindow().getDecorView());
        loadingWindow.show();
    }

    private void hideLoading(){
        if(null != loadingWindow){
            loadingWindow.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Every pull-to-refresh reloads the full list from the server.
        requestData();
    }

    @Override
    public void onSend(Map<String, Object> datas) {
        // The map must hold a String under words and a Boolean under sendFlag, because unboxing a
        // missing sendFlag throws. When sendFlag is false, nothing is sent.
        String words = (String) datas.get("words");
        boolean sendFlag = (boolean) datas.get("sendFlag");
        if(sendFlag){
            submitReply(words);
        }
    }
}
