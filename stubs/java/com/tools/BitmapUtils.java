// Replacement of the com.tools BitmapUtils helper, written from its callers: persistImageToSdCard, loadBitmapFromAssets, rotateBitmap, unOomOpts.
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading, turning and saving.
 */
public class BitmapUtils {

	/**
	 * Saves bitmap as dir + name (dir must end with a separator; it is created when missing). A
	 * name ending in .png is written as PNG, anything else as JPEG. Returns whether it was written.
	 */
	public static boolean persistImageToSdCard(String dir, String name, Bitmap bitmap) {
		if (dir == null || name == null || bitmap == null) {
			return false;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dir + name);
			boolean ok = bitmap.compress(format, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException ignored) { }
			}
		}
	}

	/** Decodes the asset named name, or null when there is no such asset. */
	public static Bitmap loadBitmapFromAssets(Context context, String name) throws IOException {
		if (name == null) {
			return null;
		}
		InputStream in;
		try {
			in = context.getAssets().open(name);
		} catch (FileNotFoundException e) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/** A copy of bitmap turned clockwise by degree. */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Decode options that use less memory: RGB_565, purgeable input. */
	@SuppressWarnings("deprecation")
	public static BitmapFactory.Options unOomOpts() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return opts;
	}
}
