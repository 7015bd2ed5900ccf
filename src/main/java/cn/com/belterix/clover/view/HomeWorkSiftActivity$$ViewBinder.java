/*
 * Binds the RefreshListView with id listView into HomeWorkSiftActivity.mListView on bind, and
 * clears that field on unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;

public class HomeWorkSiftActivity$$ViewBinder<T extends cn.com.belterix.clover.view.HomeWorkSiftActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
