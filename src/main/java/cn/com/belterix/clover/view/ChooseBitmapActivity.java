/*
 * Lets the user pick pictures for upload in a grid, adding them from the camera or the album
 * through a bottom popup and then uploading every picked path. The picked paths and bitmaps live
 * in the static Bimp lists, so the grid adapter is updated after the camera returns and whenever a
 * new intent arrives. The intent supplies the activity id and the maxSize cap. It also supplies
 * the isOpusResult flag, which is passed on to the album picker, the upload and the next screen.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.Bimp;
import com.sslcs.multiselectalbum.GridAdapter;
import com.utils.CollectionUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ChooseBitmapActivity extends BaseActivity {

	@Bind(R.id.gv_main)
	GridView gv_main;

	private GridAdapter mAdapter;
	private TextView tvRight;
	private HeaderView mHeaderView;

	private String mPhotoPath;

	private long activityId;
	private boolean isOpusResult;

	/**
	 * Cap on picked files; it defaults to 9, is replaced by the maxSize extra, and also limits
	 * which grid tiles respond to taps.
	 */
	private int MAX_FILE_SIZE = 9;
	private ActivityApiImpl api = new ActivityApiImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_file_main);
		initHeaderView(savedInstanceState);
		activityId = getIntent().getLongExtra("id", 0);
		isOpusResult = getIntent().getBooleanExtra("isOpusResult", false);
		MAX_FILE_SIZE = getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
		gv_main.setOnItemClickListener(mOnItemClickListener);

		mAdapter = new GridAdapter(this);
		mAdapter.setMax(MAX_FILE_SIZE);
		gv_main.setAdapter(mAdapter);
	}

	private void initHeaderView(Bundle bundle) {
		mHeaderView = new HeaderView(this,
				ViewType.CHOOSE_UPLOAD_FILE);
		mHeaderView.onCreate(bundle);
		mHeaderView.setTitle(getString(R.string.classfile_tv_pic));
		mHeaderView
				.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

					@Override
					public boolean onClick(View view) {
						return false;
					}

				});
		tvRight = mHeaderView.getOperateTextView();
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(getString(R.string.headerview_upload_text));
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadClick();
			}
		});

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The tile at index Bimp.bmp.size() is the add tile: with 3 pictures, position 3 opens
			// the popup, while positions 0 to 2 preview that picture.
			if (position < MAX_FILE_SIZE) {
				if (position == Bimp.bmp.size()) {
					// The popup is built once and reused on later taps.
					if (null == window) {
						window = new BottomPopuWindow(ChooseBitmapActivity.this,
								view);
						List<String> list = Arrays
								.asList(getResources()
										.getStringArray(R.array.takePicOps));
						window.setInitAdapter(list);
						window.setListViewItemListener(popItemClickListener);
					}
					window.show();
				} else {
					UIhelper.lookPictureAtIndex(ChooseBitmapActivity.this,
							position);
				}

			}

		}
	};
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Indices follow the order of R.array.takePicOps: 0 starts the camera and 1 the album
			// picker, and the popup closes for any choice.
			switch (position) {
			case 0:
				startActionCamera();
				break;
			case 1:
				startTakePicture();
				break;
			}
			window.dismiss();
		}
	};
	BottomPopuWindow window;

	private void startActionCamera() {
		// The returned path is kept because onActivityResult adds it to Bimp.drr only after the
		// camera reports success.
		mPhotoPath = UIhelper
				.startActionCamera(this, "start_from_opus");
	}

	private void startTakePicture() {

		if (isOpusResult) {
			UIhelper.startTakePicture(this, "start_from_opus", true);
		} else {
			UIhelper.startTakePicture(this, "start_from_opus", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 adds the path saved by startActionCamera. The selection never grows
		// beyond MAX_FILE_SIZE entries here.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (Bimp.drr.size() < MAX_FILE_SIZE) {
				Bimp.drr.add(mPhotoPath);
				mAdapter.update();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the grid from the Bimp state when the screen is brought back with a new
		// intent.
		mAdapter.update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.destory();
	}
	
	private void uploadClick(){
		
		// Every picked path is uploaded before moving to the class files screen and closing; with
		// nothing picked, the screen stays open and shows a warning.
		if (!CollectionUtils.isEmpty(Bimp.drr)) {
			for (String path : Bimp.drr) {
				uploadFile(path);
			}
			if (isOpusResult) {
				UIhelper.gotoClassFilesDown(ChooseBitmapActivity.this, 5);
			} else {
				UIhelper.gotoClassFilesDown(ChooseBitmapActivity.this, 3);
			}
			finish();
		} else {
			FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
		}
	}
	
	private void uploadFile(String path) {
		ClassFilePathDTO downloadFileDTO = new ClassFilePathDTO();
		downloadFileDTO.setPath(path);
		// The name is the text between the last "/" and the last ".", and the suffix is the text
		// after the last "."; for "/sdcard/a.b.jpg" that gives "a.b" and "jpg".
		String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
		downloadFileDTO.setName(name);
		String suffix = path.substring(path.lastIndexOf(".") + 1);
		downloadFileDTO.setSuffix(suffix);
		File file = new File(path);
		// The size is only set when the file is found on disk.
		if (file.exists()) {
			downloadFileDTO.setSize(file.length());
		}
		api.uploadOpus(isOpusResult, activityId, 1, downloadFileDTO);
	}
}
