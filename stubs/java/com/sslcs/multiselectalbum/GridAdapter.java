// Replacement of the multi-select album's GridAdapter, written from its callers: the picture grid of the compose screens.
package com.sslcs.multiselectalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows the thumbnails of {@link Bimp#bmp}, then one "add" cell (position == Bimp.bmp.size())
 * while fewer than the maximum (9 by default) are chosen. {@link #update()} loads the thumbnails
 * and reduced copies of {@link Bimp#drr} in the background and refreshes the grid on the main
 * thread: with action 0 only the paths added since the last load, with action 1 all of them.
 */
public class GridAdapter extends BaseAdapter {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "album-loader");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private int action;
    private int max = 9;

    public GridAdapter(Context context) {
        this(context, 0);
    }

    /** action as in {@link #setAction(int)}. */
    public GridAdapter(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    /** 0: the next update loads only newly added paths; 1: it reloads the whole selection. */
    public void setAction(int action) {
        this.action = action;
    }

    /** The most pictures that can be chosen; the add cell is hidden once they are. */
    public void setMax(int max) {
        this.max = max;
    }

    public void update() {
        final List<String> paths = new ArrayList<String>(Bimp.drr);
        final int from = action == 1 ? 0 : Math.min(Bimp.bmp.size(), paths.size());
        final int generation = ++Bimp.generation;
        final File dir = AlbumFileUtils.albumDir(context);
        final int thumbSize = Math.round(96 * context.getResources().getDisplayMetrics().density);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> thumbs = new ArrayList<Bitmap>();
                for (int i = from; i < paths.size(); i++) {
                    String path = paths.get(i);
                    thumbs.add(Bimp.revisionImageSize(path, thumbSize));
                    String copy = AlbumFileUtils.compress(path, dir);
                    if (copy != null) {
                        synchronized (Bimp.copies) {
                            Bimp.copies.put(path, copy);
                        }
                    }
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later update or a clear supersedes this load.
                        if (generation != Bimp.generation) {
                            return;
                        }
                        while (Bimp.bmp.size() > from) {
                            Bimp.bmp.remove(Bimp.bmp.size() - 1);
                        }
                        Bimp.bmp.addAll(thumbs);
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        int n = Bimp.bmp.size();
        return n < max ? n + 1 : n;
    }

    @Override
    public Object getItem(int position) {
        return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new SquareImageView(context);
        if (position < Bimp.bmp.size()) {
            view.setImageBitmap(Bimp.bmp.get(position));
        } else {
            int add = context.getResources().getIdentifier("icon_addpic_unfocused", "drawable", context.getPackageName());
            view.setImageResource(add);
        }
        return view;
    }

    /** A cell as high as it is wide, its picture cropped to fill it. */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
