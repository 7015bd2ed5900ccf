// Replacement of the multi-select album's PhotoActivity, written from its caller (UIhelper.lookPictureAtIndex): the preview of one chosen picture.
package com.sslcs.multiselectalbum;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the chosen picture at the index "ID" of {@link Bimp#drr} on its own screen; back returns. */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setBackgroundColor(Color.BLACK);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int side = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        view.setImageBitmap(Bimp.revisionImageSize(Bimp.drr.get(getIntent().getIntExtra("ID", 0)), side));
        setContentView(view);
    }
}
