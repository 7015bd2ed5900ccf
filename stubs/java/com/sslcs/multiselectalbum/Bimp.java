// Replacement of the multi-select album's Bimp, written from its callers: the shared picture selection of the compose screens.
package com.sslcs.multiselectalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The picture selection shared by the compose screens (static, so it outlives each screen): the
 * chosen paths ({@link #drr}, at most 9), their thumbnails ({@link #bmp}, filled by
 * {@link GridAdapter#update()}, same order) and the paths taken with the camera. Each chosen path
 * also gets a reduced JPEG copy in the album folder, which {@link AlbumFileUtils} hands out for
 * upload.
 */
public class Bimp {

    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    public static List<String> drr = new ArrayList<String>();
    public static List<String> oriCameraPaths = new ArrayList<String>();

    /** Chosen path -> its reduced copy in the album folder. */
    static final Map<String, String> copies = new HashMap<String, String>();
    /** Bumped by every update and clear; a load that finishes under an older number is dropped. */
    static int generation;

    /** Forgets the selection; the reduced copies stay on disk for an upload still under way. */
    public static void clearRecords() {
        generation++;
        bmp.clear();
        drr.clear();
        oriCameraPaths.clear();
        synchronized (copies) {
            copies.clear();
        }
    }

    /** Forgets the selection and deletes its reduced copies. */
    public static void destory() {
        List<String> files;
        synchronized (copies) {
            files = new ArrayList<String>(copies.values());
        }
        clearRecords();
        for (String f : files) {
            new File(f).delete();
        }
    }

    /** Asks the media scanner to add the picture at path to the gallery. */
    public static void scanPhoto(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, null);
    }

    /** Decodes the picture at path reduced by a power of two until its shorter side is near size; null if unreadable. */
    static Bitmap revisionImageSize(String path, int size) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(o.outWidth, o.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
