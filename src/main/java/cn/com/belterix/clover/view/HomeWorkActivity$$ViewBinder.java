/*
 * Wires the views of a HomeWorkActivity into its fields. bind looks up each required view by
 * resource id in the source and casts it to the field's type. unbind clears the same four fields
 * so the activity stops holding its views. bind must run before any code reads mListView,
 * emptyView, sift_scroll or sift_layout.
 */
package cn.com.belterix.clover.view;

import android.view.View;

public class HomeWorkActivity$$ViewBinder<T extends cn.com.belterix.clover.view.HomeWorkActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.emptyView, "field 'emptyView'");
    // emptyView is a plain View field, so it is stored without a cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.sift_scroll, "field 'sift_scroll'");
    target.sift_scroll = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.sift_scroll, "field 'sift_scroll'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.sift_layout, "field 'sift_layout'");
    target.sift_layout = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.sift_layout, "field 'sift_layout'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.emptyView = null;
    target.sift_scroll = null;
    target.sift_layout = null;
  }
}
