/*
 * Shows a preview of one of eight preset backgrounds with the signed-in user's avatar, signature
 * and background name, and lets the user apply it or back out. onCreate fetches the HTTP helper
 * and then calls initView, which reads the background index from the launching intent and wires
 * both buttons. The change button starts a ChangeBackTask, and its listener handles the server
 * reply. On success the listener stores the reply in preferences, clears the cached background
 * image, returns result 1 to the caller and closes. drawbleId drives both the preview and the
 * request, so it must be set before any click.
 */
package cn.com.belterix.clover.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.ChangeBackTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.io.File;

public class PreviewActivity extends BaseActivity {
    @Bind(R.id.dialog_button_positive)
    Button changeButton;
    @Bind(R.id.pic_content_tv)
    TextView conTextView;
    @Bind(R.id.sign_tv)
    TextView signTextView;
    @Bind(R.id.background_img)
    ImageView backImageView;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.dialog_button_negative)
    Button cancleButton;
    @Bind(R.id.user_avatar)
    ImageView avar;
    @Bind(R.id.pic_name_tv)
    TextView picNameTextView;
    /**
     * Display names read from a resource array and indexed by the same drawbleId as ids.
     */
    private String[] picNames;
    Bitmap bitmap;
    private AppContext appContext;
    /**
     * Index into ids, taken from the intent extra and reset to 0 when it is out of range.
     */
    int drawbleId;
    private LoadingWindow loadingWindow;
    private HeaderView headerView;
    private HttpUtils httpUtils;
    private String uid;
    private SharedPreferenceUtils preferenceUtils;
    private BitmapManager bitmapManager;
    /**
     * Added to the index to form the code sent with the change request.
     */
    private static final int numId = 151;
    /**
     * Eight backgrounds, so the valid indexes are 0 to 7.
     */
    int[] ids = { R.drawable.preview_backgroud_1,
            R.drawable.preview_backgroud_2, R.drawable.preview_backgroud_3,
            R.drawable.preview_backgroud_4, R.drawable.preview_backgroud_5,
            R.drawable.preview_backgroud_6, R.drawable.preview_backgroud_7,
            R.drawable.preview_backgroud_8 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_preview);
        // Must run before initView, which reads httpUtils.getHost() to build the avatar URL.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        initView(savedInstanceState);
    }

    boolean memoryCacheFinished = false;

    boolean diskCacheFinished = false;

    private void initView(Bundle savedInstanceState) {
        preferenceUtils = SharedPreferenceUtils.getInstances("account_settings",
                this);
        appContext = AppContext.getInstance();
        uid = appContext.getHost().getId();
        picNames = getResources().getStringArray(R.array.preview_name_list);
        bitmapManager = appContext.getBitmapManager();
        // The avatar URL is built from the server host and the user id read just above.
        bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), uid), avar);
        // Falls back to a fixed no-signature string when the host's status is empty.
        if (!StringUtils.isEmpty(AppContext.getInstance().getHost()
                .getStatus()))
        {
            signTextView.setText(AppContext.getInstance().getHost()
                    .getStatus());
        } else {
            signTextView.setText(R.string.view_settings_signature_nodata);
        }

        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.preview_title);
        // A missing extra gives 0, the first background.
        drawbleId = getIntent().getIntExtra("drawbleId", 0);
        // An index of 8 or more, e.g. 9, is reset to 0. This keeps the array reads in range, and
        // the request then sends the code of the image actually shown.
        if (drawbleId < ids.length) {
            backImageView.setBackgroundResource(ids[drawbleId]);
            picNameTextView.setText(picNames[drawbleId]);
        } else {
            drawbleId = 0;
            backImageView.setBackgroundResource(ids[0]);
            picNameTextView.setText(picNames[0]);
        }
        cancleButton.setOnClickListener(cancleClickListener);
        changeButton.setOnClickListener(changeClickListener);
    }

    private View.OnClickListener cancleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays disabled until the task listener re-enables it, so repeated taps can't start
            // overlapping requests.
            changeButton.setEnabled(false);
            bitmap = BitmapFactory.decodeResource(getResources(),
                    ids[drawbleId]);
            loadingWindow = new LoadingWindow(PreviewActivity.this, v);
            loadingWindow.show();
            // No file is sent; the request carries only the background code.
            initTask(null);
        }
    };

    private void initTask(File file) {
        ChangeBackTask changeBackTask = new ChangeBackTask(this);
        changeBackTask.setTaskListener(taskListener);
        // Integer addition runs before the string join, so index 2 gives 2 + 151 = 153 and sends
        // "153", not "2151".
        changeBackTask.execute(file, drawbleId + numId + "");
    }

    private BaseTask.TaskListener<String> taskListener = new BaseTask.TaskListener<String>() {
        @Override
        public void onSucess(String result) {
            changeButton.setEnabled(true);
            loadingWindow.dismiss();
            // A reply of "0" means the change was refused; any other value is treated as success
            // and stored as the update marker.
            if (!"0".equals(result)) {
                FoxToast.showToast(PreviewActivity.this,
                        R.string.preview_success_chage, 1000);
                // Keyed by the host id so each account keeps its own marker.
                preferenceUtils.put("center_room_update"+AppContext.getInstance().getHost().getId(), result);
    			// Drops the cached copy of this user's background image so the next load fetches
    			// the new one.
    			bitmapManager.clearFrontCache(PreviewActivity.this, Constants.buildLoadBgViewUrl(httpUtils.getHost(), uid));
                // Result code 1 tells the launching screen that the background changed.
                setResult(1);
                finish();
            } else {
                FoxToast.showWarning(PreviewActivity.this,
                        R.string.preview_fail_chage, 1000);
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            // Re-enables the button and removes the loading window so the user can try again.
            changeButton.setEnabled(true);
            loadingWindow.dismiss();
            FoxToast.showWarning(PreviewActivity.this, exception.getCause()
                    .getMessage(), 1000);
        }
    };
}
