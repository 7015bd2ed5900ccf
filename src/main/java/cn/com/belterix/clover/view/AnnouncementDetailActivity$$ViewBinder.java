/*
 * Binds the announcement detail screen's view fields. bind looks up each required view by resource
 * id in the source and assigns it to the activity's package-visible field. Views stored in a typed
 * field are cast with castView first. unbind clears the same nine fields. Butter Knife's
 * findRequiredView throws when the id is absent, so bind only works once a layout containing every
 * one of these ids is in place.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.AnnouncementDetailContainer;
import cn.com.belterix.clover.widget.NoScrollListView;

import com.widget.RotateImageView;

public class AnnouncementDetailActivity$$ViewBinder<T extends AnnouncementDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * errFreshView, erroView and nodataView are plain View fields, so they take the found view
   * without a cast. The quoted field description is only used to name the field in the exception
   * message when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_attachment, "field 'attachmentListView'");
    target.attachmentListView = finder.castView(view, R.id.lv_attachment, "field 'attachmentListView'");
    view = finder.findRequiredView(source, R.id.header_plus, "field 'rivPlus'");
    target.rivPlus = finder.castView(view, R.id.header_plus, "field 'rivPlus'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.header_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.wb_content, "field 'webView'");
    target.webView = finder.castView(view, R.id.wb_content, "field 'webView'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.header_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
  }

  /**
   * Nulls exactly the fields bind set, so the target no longer holds references to its views.
   */
  @Override public void unbind(T target) {
    target.attachmentListView = null;
    target.rivPlus = null;
    target.ivBack = null;
    target.errFreshView = null;
    target.erroView = null;
    target.webView = null;
    target.tvTitle = null;
    target.nodataView = null;
    target.container = null;
  }
}
