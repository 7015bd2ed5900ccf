// Replacement of the multi-select album's AlbumFileUtils, written from its callers: the reduced copies of the chosen pictures.
package com.sslcs.multiselectalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.media.FoxBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reduced JPEG copies (longest side at most 1280 px) of the chosen pictures, kept in the app's
 * "album" cache folder.
 */
public class AlbumFileUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * The pictures of the current selection ({@link Bimp#drr}, in order) whose reduced copy is in
     * the album folder: uri = the copy's path, file name (and obj) = the original's base name + ".jpg".
     */
    public static List<FoxBitmap> fillListInDir(Context context) {
        List<FoxBitmap> list = new ArrayList<FoxBitmap>();
        for (String path : new ArrayList<String>(Bimp.drr)) {
            String copy;
            synchronized (Bimp.copies) {
                copy = Bimp.copies.get(path);
            }
            if (copy == null || !new File(copy).isFile()) {
                continue;
            }
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            name = (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
            FoxBitmap bitmap = new FoxBitmap();
            bitmap.setUri(copy);
            bitmap.setFileName(name);
            bitmap.obj = name;
            list.add(bitmap);
        }
        return list;
    }

    static File albumDir(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "album");
        dir.mkdirs();
        return dir;
    }

    /** Writes the reduced copy of the picture at path into dir (once per path and date); null if unreadable. */
    static String compress(String path, File dir) {
        File src = new File(path);
        File out = new File(dir, Integer.toHexString((path + src.lastModified()).hashCode()) + ".jpg");
        if (out.isFile()) {
            return out.getAbsolutePath();
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                return out.getAbsolutePath();
            }
            out.delete();
            return null;
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
