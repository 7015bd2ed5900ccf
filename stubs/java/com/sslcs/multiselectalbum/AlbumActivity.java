// Replacement of the multi-select album's AlbumActivity, written from its callers (UIhelper.startTakePicture and the compose screens' onNewIntent): it picks through the system's picture picker.
package com.sslcs.multiselectalbum;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Asks the system's picture picker for images (several at once where it allows), adds each chosen
 * picture's path to {@link Bimp#drr} up to 9 in all, and brings the screen named by the "caller"
 * extra back with a new intent, whose onNewIntent shows them. A cancelled pick just closes it.
 */
public class AlbumActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    private static final int MAX = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<Uri>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                if (Bimp.drr.size() >= MAX) {
                    break;
                }
                String path = pathOf(uri);
                if (path != null) {
                    Bimp.drr.add(path);
                }
            }
            Intent back = new Intent();
            back.setComponent((ComponentName) getIntent().getParcelableExtra("caller"));
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(back);
        }
        finish();
    }

    /** A file Uri's own path, else the picture's bytes copied into the picture folder; null if unreadable. */
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            return in == null ? null : FileUtils.persistFileToSdCard(Constants.buildPicturePath(),
                    UUID.randomUUID().toString() + ".jpg", in, 0, null).getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
