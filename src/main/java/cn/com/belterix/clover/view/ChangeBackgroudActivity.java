/*
 * Lets the user pick a new background from a grid of images supplied by ChangeAdapter, whose final
 * cell opens a two-item dialog for choosing from the album or taking a photo. Tapping any other
 * cell opens PreviewActivity with its position. A picked or captured photo is sent on to
 * CropViewActivity. onActivityResult routes the flow by request code, and a result code of 1 from
 * any started screen finishes this one.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;

import cn.com.belterix.clover.adapter.ChangeAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 切换背景图片
 */
public class ChangeBackgroudActivity extends BaseActivity {

    private HeaderView headerView;

    @Bind(R.id.widget_class_pics_album_gridview)
    GridView gridView;

    private ChangeAdapter adapter;

    private FoxListViewDialog dialogOperater;

    private Uri origUri;

    /**
     * Path for the camera's full-size output, built once per activity instance; every capture
     * writes to this same file.
     */
    private String photoName = Constants.buildOriginPictureName("cropper.png");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_change_backgroud);

        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.preview_chage_title);

        adapter = new ChangeAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(itemClickListener);

        List<TagItem> operationsList = new ArrayList<TagItem>();
        operationsList.add(new TagItem(getString(R.string.from_album)));
        operationsList.add(new TagItem(getString(R.string.from_camara)));

        ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
        dialogOperater = new FoxListViewDialog(this, R.string.preview_chage_title, adtReceiver);
        dialogOperater.setOnDialogDisplayListener(dialogDisplayListener);
        dialogOperater.setOnItemClickListener(popItemClickListener);
    }

    private FoxListViewDialog.OnDialogDisplayListener dialogDisplayListener = new FoxListViewDialog.OnDialogDisplayListener() {

        @Override
        public void onDialogShow() {
            dialogOperater.flush();
        }

        @Override
        public void onDialogHide() {
        }
    };
    
    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow operationsList from onCreate: 0 is the album and 1 is the camera.
            // Each request code equals its position so that onActivityResult can tell the two
            // apart.
            switch (position) {
                case 0:
                    // 直接去从相册选择
                    Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                    intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intentAlbum, 0);
                    break;
                case 1:
                    // 直接去拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("orientation", false);
                    // The camera writes its image to this Uri. getCameraTempFile also stores the
                    // Uri in origUri, because the capture is read back from that file rather than
                    // from the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last cell is the add-photo entry. With getTotalItem at 5, position 4 shows the
            // dialog and positions 0 to 3 open a preview.
            if (adapter.getTotalItem() - 1 == position) {
                dialogOperater.show();
            } else {
                toPreview(position);
            }
        }
    };

    private Uri getCameraTempFile() {

        // Returns the same file on every call and overwrites origUri with its Uri.
        File file = new File(photoName);
        Uri uri = Uri.fromFile(file);
        origUri = uri;
        return uri;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results start a crop, and the source dialog is dismissed first.
        if (resultCode==RESULT_OK) {
            dialogOperater.dismiss();
            switch (requestCode) {
                case 0:
                    // 直接进行截图
                    Uri uri = data.getData();
                    startActionCrop(uri);
                    break;
                case 1:
                    // 进行截图
                    startActionCrop(origUri);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 1) {
            finish();
        }
    }

    private void toPreview(int position) {
        Intent intent = new Intent();
        // The grid position is sent as drawbleId.
        intent.putExtra("drawbleId", position);
        intent.setClass(this, PreviewActivity.class);
        startActivityForResult(intent, 1);
    }

    private void startActionCrop(Uri uri) {
        Intent intent = new Intent();
        intent.setClass(this, CropViewActivity.class);
        intent.putExtra("uri", uri);
        // The crop screen reports back under request code 1; if it returns result code 1, this
        // activity finishes.
        startActivityForResult(intent, 1);
    }
}
