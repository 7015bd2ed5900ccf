/*
 * Adds a gallery picture to the posting screen it extends. A tap on the choose view starts the
 * system picker, the returned Uri is resolved to a file path, and that file is kept and previewed.
 * files() gives the chosen picture under the key "picture", or shows a warning and returns null
 * while none has been chosen. path() gives "pictures".
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FoxToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a picture, with a few words, to the host's class album: the picture chosen from the
 * gallery is posted with the text to services/lexin/class/{classId}/pictures.
 */
public class PublishPicture extends ClassPictureCreate {

	private static final int REQUEST_PICTURE = 1;
	private File picture;
	private ImageView preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text.setHint(R.string.class_picture_description_hint);
		preview = (ImageView) findViewById(R.id.class_picture_preview);
		View choose = findViewById(R.id.class_picture_choose);
		choose.setVisibility(View.VISIBLE);
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each check rules out a result the picker can give that holds nothing usable: another
		// request, a cancel, or a result without a Uri.
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = pathOf(data.getData());
			// Only a path that exists on disk replaces the picture, so a failed pick keeps the
			// earlier choice and its preview.
			if (path != null && new File(path).exists()) {
				picture = new File(path);
				preview.setVisibility(View.VISIBLE);
				preview.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}

	private String pathOf(Uri uri) {
		// A file Uri already holds the path. Any other Uri, such as a gallery content Uri, is
		// looked up in the media store's DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null, which onActivityResult treats as no pick. The finally
			// block closes the cursor on both paths.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected int titleRes() {
		return R.string.class_picture_publish;
	}

	@Override
	protected Map<String, File> files() {
		if (picture == null) {
			FoxToast.showWarning(this, getString(R.string.class_picture_choose), Toast.LENGTH_SHORT);
			return null;
		}
		Map<String, File> files = new HashMap<String, File>();
		files.put("picture", picture);
		return files;
	}

	@Override
	protected String path() {
		return "pictures";
	}
}
