/*
 * A screen that shows the progress of the first queued remote job from the shared RemoteManager:
 * its image, file name, loaded and total size, and percentage. The screen registers itself as an
 * observer in onResume and deregisters in onPause. Each status change posts mUpdateTimeTask
 * through mHandler, so the views are refreshed in updateView on the handler's thread. The screen
 * shares two values with AppContext: a temporary bitmap and an upload state. The state is set to 0
 * on creation and to -1 once the upload is cancelled or reaches 100 percent. Pressing cancel only
 * opens a confirmation dialog, and the actual cancellation runs in that dialog's positive handler.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;

import java.util.List;

public class UploadWeikeView extends BaseActivity implements RemotoObserver {

    @Bind(R.id.progressbar)
    ProgressBar progress;
    @Bind(R.id.complete_percent)
    TextView percentText;
    @Bind(R.id.upload_weike_image)
    ImageView image;
    @Bind(R.id.loadingView)
    View loadingView;
    @Bind(R.id.cancel_btn)
    Button btn;
    @Bind(R.id.complete_count)
    TextView countText;
    @Bind(R.id.name)
    TextView nameText;
    @Bind(R.id.loadedView)
    View loadedView;

    private RemoteManager manager;
    private AppContext app;
    private HeaderView headerView;
    /**
     * The handler is created along with the activity, so runnables posted to it run on the thread
     * that built the activity rather than on the thread that reports the status change.
     */
    private Handler mHandler = new Handler();
    private RemoteJob job;
    private FoxConfirmDialog dialog;
    private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
        @Override
        public boolean onClick(View v) {
            return false;
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.show();
        }
    };
    private Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = AppContext.getInstance();
        manager = app.getRemoteManager();

        setContentView(R.layout.upload_weike);
        headerView = new HeaderView(this);
        headerView.setOnButtonClickListener(backClickListener);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.publish_weike_title);
        btn.setOnClickListener(cancelListener);

        // A bitmap passed in the intent is stored in AppContext. If the screen is later created
        // without this extra, it falls back to that stored copy.
        bm = getIntent().getParcelableExtra("bitmap");
        if (bm != null) {
            app.setTempBm(bm);
            image.setImageBitmap(bm);
        } else {
            bm = app.getTempBm();
            if (bm != null) {
                image.setImageBitmap(bm);
            }
        }

        app.setUploadWeikeState(0);

        dialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.upload_weike_cancel_warning);
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deregistering first means no further status callbacks reach this screen while
                // the job is deleted and the activity finishes.
                manager.deregisterRemoteObserver(UploadWeikeView.this);
                // job is still null if updateView has never found a queued job, and in that case
                // there is nothing to delete.
                if (job != null) {
                    manager.deleteRemote(job);
                }
                resertUploadStatus();
                finish();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    /**
     * This recycles the shared bitmap, which can no longer be drawn afterwards. That is why the
     * cancel path calls finish() immediately after this method.
     */
    private void resertUploadStatus() {
        app.setUploadWeikeState(-1);
        bm = app.getTempBm();
        if (bm != null) {
            bm.recycle();
            app.setTempBm(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.registerRemoteObserver(this);
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.deregisterRemoteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This drops any pending mUpdateTimeTask, so updateView cannot run against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
        // Removing the task before posting it leaves at most one pending update, however many
        // status changes arrive before it runs.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.post(mUpdateTimeTask);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updateView();
        }
    };

    private void updateView() {
        // Only the first job in the returned list is shown. If the list is empty, the views keep
        // their previous values and job is left unchanged.
        List<RemoteJob> jobs = manager.getQueuedRemotes(1);
        if (jobs.size() != 0) {
            job = jobs.get(0);
            // The text reads as the loaded size, a slash, then the total size, each formatted by
            // FileUtils.
            countText.setText(FileUtils.formatFileSize(job.getLoadedSize()) + "/" + FileUtils.formatFileSize(job.getClassFile().getSize()));
            percentText.setText(job.getProgress() + "%");
            progress.setProgress(job.getProgress());
            nameText.setText(job.getClassFile().getResName()+"."+job.getClassFile().getSuffix());
            // Once progress reaches 100, the screen switches to the loaded view and stops
            // observing, so later status changes no longer update it.
            if (job.getProgress() == 100) {
                loadedView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                manager.deregisterRemoteObserver(this);
                // The image view still shows the temp bitmap, so clear it from the app context
                // without recycling it.
                app.setUploadWeikeState(-1);
                app.setTempBm(null);
            }
        }
    }

}
