/*
 * Screen for publishing a recorded video to a class course. The user picks a video, using the add
 * icon or the preview image, and picks a course, which is either preset by the intent extras or
 * chosen in SelectCourseView. onActivityResult stores the file's path, size, name, suffix and
 * thumbnail. Tapping the header's upload text validates the file, course and description, hands a
 * ClassFileDTO to the app's remote manager, then opens UploadWeikeView and finishes. The header's
 * back button asks for confirmation before leaving.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ClassCourse;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PathParser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Weike video publish activity.
 */
public class PublishWeike extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.video_preview)
    ImageView videoPreview;

    @Bind(R.id.view_weike_publish_words)
    EditText etWords;

    @Bind(R.id.view_weike_publish_to)
    LinearLayout selectCourse;

    @Bind(R.id.add)
    ImageView addWeik;

    @Bind(R.id.view_weike_publish_tag)
    TextView textView;

    @Bind(R.id.prviewIcon)
    ImageView previewIcon;

    private HeaderView headerView;

    /**
     * Request code for SelectCourseView; onActivityResult matches it as the literal 1, and treats
     * code 0 as a video result.
     */
    private static final int REQUEST_TYPE_SELECT_COURSE = 1;

    /**
     * Null until it is preset from the intent or returned by SelectCourseView; the upload is
     * refused while it is null.
     */
    private ClassCourse course;

    private FoxConfirmDialog dialog;

    /**
     * Created only when a video result arrives; null means no file was chosen, which
     * checkUploadAble reports.
     */
    private ClassFilePathDTO classFilePathDTO;

    private HttpUtils httpUtils;

    private String action;

    /**
     * Thumbnail of the chosen video that is passed to UploadWeikeView; it stays null if there is
     * no video or no thumbnail could be made.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_weike);
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

        //header的设置
        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
        headerView.setOnButtonClickListener(backClickListener);
        headerView.onCreate(savedInstanceState);
        headerView.getRivPlain().setVisibility(View.GONE);

        TextView tv = headerView.getOperateTextView();
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.headerview_upload_text);
        tv.setOnClickListener(this);

        headerView.setTitle(R.string.publish_weike_title);

        selectCourse.setOnClickListener(this);
        //判断当前APP是否处于上传微课状态
        action = getIntent().getAction();
        // When the screen is launched with action "upload" while an upload state other than -1 is
        // recorded, the upload progress screen is opened on top; this screen is not finished.
        if ("upload".equals(action) && AppContext.getInstance().getUploadWeikeState() != -1) {//正在上传,跳转到微课上传页面
            UIhelper.toUploadWeikeView(this);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String name = (String) bundle.get("courseName");
            Long id = (Long) bundle.get("courseId");
            // A course is preset only when both extras are present, and its row then loses its
            // click listener so it can't be changed; the casts require a String name and a Long
            // id.
            if (!StringUtils.isEmpty(name) && id != null) {
                course = new ClassCourse();
                course.setId(id);
                course.setCourseName(name);
                textView.setText(course.getCourseName());
                selectCourse.setOnClickListener(null);
            }
        }

        addWeik.setOnClickListener(this);
        videoPreview.setOnClickListener(this);

        dialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.publish_weike_cancel_warning);
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
        @Override
        public boolean onClick(View imageButton) {
            dialog.show();
            return true;
        }
    };


    /**
     * 启动选择课程页面
     */
    private void startSelectCourse() {
        Intent intent = new Intent(PublishWeike.this, SelectCourseView.class);
        startActivityForResult(intent, REQUEST_TYPE_SELECT_COURSE);
    }

    /**
     * start upload & finish.
     */
    private void startUpLoadAction() {

        // Checks run in the order file, course, description, and the first failure stops with its
        // own warning, so each tap shows only one message.
        if (!checkUploadAble(classFilePathDTO))
            return;

        if (course == null) {
            FoxToast.showWarning(PublishWeike.this, R.string.publish_weike_select_course, 1000);
            return;
        } else if (StringUtils.isEmpty(etWords.getText().toString())) {
            FoxToast.showWarning(PublishWeike.this, R.string.publish_weike_tips_hint, 1000);
            return;
        }

        ClassFileDTO classFileDTO = new ClassFileDTO();
        classFileDTO.setModelId(1);
        // The URL is built from the HTTP host and the current user's id, which is also set as the
        // uid; a random UUID gives each upload its own id.
        String url = Constants.buildUpLoadWeikeUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId());
        classFileDTO.setUrl(url);
        classFileDTO.setFilePath(classFilePathDTO.getPath());
        classFileDTO.setAction("upload");//public action.
        classFileDTO.setResName(classFilePathDTO.getName());
        classFileDTO.setSuffix(classFilePathDTO.getSuffix());
        UUID uuid = UUID.randomUUID();
        classFileDTO.setId(uuid.toString());
        classFileDTO.setSize(classFilePathDTO.getSize());
        classFileDTO.setFileType(2);
        classFileDTO.setUid(AppContext.getInstance().getHost().getId());

        // Extra parameters sent with the file: the course id, a view flag of 1 and the
        // description.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("courseId", course.getId());
        map.put("isCanView", 1);
        map.put("description", etWords.getText().toString());
        classFileDTO.setParamas(map);
        // The DTO is handed over first, and only then does the screen switch to the upload view
        // and finish.
        AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
        toUploadWeike();
    }

    /**
     * 跳转到微课上传的页面
     */
    private void toUploadWeike() {
        Intent intent = new Intent(PublishWeike.this, UploadWeikeView.class);
        // The thumbnail goes as a Parcelable extra and may be null.
        intent.putExtra("bitmap", bitmap);
        startActivity(intent);
        finish();

    }

    /**
     * 检查文件是否可以被上传
     */
    private boolean checkUploadAble(ClassFilePathDTO fileDto) {

        if (fileDto == null) {
            FoxToast.showWarning(PublishWeike.this, R.string.publish_weike_no_file, 1000);
            return false;
        }

        String filePath = fileDto.getPath();
        // An empty path also covers a video URI that could not be resolved to a path.
        if (StringUtils.isEmpty(filePath)) {
            FoxToast.showWarning(PublishWeike.this, R.string.publish_weike_support_fileType, 1000);
            return false;
        }

        File file = new File(filePath);

        if (!file.exists() || !file.isFile()) {
            FoxToast.showWarning(PublishWeike.this, R.string.ex_file_file_not_found, 1000);
            return false;
        }

        // The limit is 512000 * 1024 = 524,288,000 bytes (500 MB); a file of exactly that size
        // passes, and one byte more is rejected.
        long size = file.length();
        /**
         * 1M = 1024KB, 1KB=1024B ,500M = 1024 * 500 = 512000KB
         */
        if (size > 512000 * 1024) {
            FoxToast.showWarning(PublishWeike.this, R.string.publish_weike_unsupport_filesize, 1000);
            return false;
        }

        String suffix = fileDto.getSuffix();
        // The suffix must equal "mp4" exactly as FileUtils.getExt returned it, so a value such as
        // "mov" fails.
        if (!"mp4".equals(suffix)) {
            FoxToast.showWarning(PublishWeike.this, R.string.publish_weike_support_fileType, 1000);
            return false;
        }

        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The add icon is hidden and disabled and the preview icon shown before the path is
            // checked, so after this only the preview image can start a new pick.
            if (requestCode == 0) {
                classFilePathDTO = new ClassFilePathDTO();
                addWeik.setVisibility(View.GONE);
                addWeik.setOnClickListener(null);
                previewIcon.setVisibility(View.VISIBLE);

                Uri uri = data.getData();
                // If no path is found, classFilePathDTO stays empty and the upload tap reports the
                // problem.
                String path = PathParser.getPath(PublishWeike.this, uri);
                if (path != null) {
                    classFilePathDTO.setPath(path);
                    File file = new File(path);
                    classFilePathDTO.setSize(file.length());
                    // The name is the text after the last slash, e.g. /sdcard/a/clip.mp4 gives
                    // clip.mp4.
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    classFilePathDTO.setName(name);
                    classFilePathDTO.setSuffix(FileUtils.getExt(path));
                    bitmap = ThumbnailUtils.createVideoThumbnail(
                            path, MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (null != bitmap) {
                        videoPreview.setImageBitmap(bitmap);
                    }

                    // A picked file that fails any check closes the screen after its warning.
                    if (!checkUploadAble(classFilePathDTO))
                        finish();
                }
            } else if (requestCode == 1) {
                // The chosen course arrives as a Serializable "course" extra.
                course = (ClassCourse) data.getSerializableExtra("course");
                textView.setText(course.getCourseName());
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The preview image and the add icon both start video capture; the upload text runs the
        // validated upload.
        switch (view.getId()) {
            case R.id.widget_header_tweet_text_operate:
                startUpLoadAction();
                break;
            case R.id.video_preview: {
                UIhelper.startTakeVideo(PublishWeike.this);
                break;
            }
            case R.id.view_weike_publish_to:
                startSelectCourse();
                break;
            case R.id.add:
                UIhelper.startTakeVideo(PublishWeike.this);
                break;
        }
    }
}
