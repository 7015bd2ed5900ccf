/*
 * Connects the announcement list screen's layout views to the activity's bound fields. bind looks
 * up each of the seven ids in the given source as a required view. Where a field has a narrower
 * type, the view is also cast to that type. unbind sets the same seven fields back to null. The
 * activity must be bound before it reads any of these fields.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class AnnouncementListActivity$$ViewBinder<T extends AnnouncementListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.header_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    // The fields nodataView, errFreshView and erroView are declared as plain View, so the found
    // view is assigned without a cast.
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.layout_top_container, "field 'layoutTopContainer'");
    target.layoutTopContainer = finder.castView(view, R.id.layout_top_container, "field 'layoutTopContainer'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.header_title, "field 'tvTitle'");
  }

  /**
   * Dropping every reference here lets the views be released while the target object is still
   * alive.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.nodataView = null;
    target.layoutTopContainer = null;
    target.mListView = null;
    target.errFreshView = null;
    target.erroView = null;
    target.tvTitle = null;
  }
}
