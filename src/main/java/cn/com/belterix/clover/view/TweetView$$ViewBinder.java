/*
 * Generated binder that looks up each view of a TweetView layout by resource id and stores it in
 * the matching field of the target, then clears those fields again on unbind. bind must run
 * against the inflated view or activity passed as source before any of the fields are read. unbind
 * sets the same nineteen fields back to null so the target stops holding the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class TweetView$$ViewBinder<T extends TweetView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so an id missing from the source fails the whole
   * bind. The quoted field description is used only to name the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields declared as plain View, such as topBar, are assigned the found view directly without
    // a cast.
    view = finder.findRequiredView(source, R.id.topBar, "field 'topBar'");
    target.topBar = view;
    // The download widgets (box, cancel, progress bar, title, icon, rate) are bound from separate
    // ids spread through this sequence. Each lookup is independent, so their order here does not
    // matter.
    view = finder.findRequiredView(source, R.id.download_box, "field 'vFileDownload'");
    target.vFileDownload = view;
    // castView casts the found view to the declared type of the target field. A layout element of
    // the wrong class therefore fails during bind rather than later when the field is used.
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.add_class, "field 'addTextView'");
    target.addTextView = finder.castView(view, R.id.add_class, "field 'addTextView'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    target.tvFileDownloadCancel = finder.castView(view, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    target.pbFileDownload = finder.castView(view, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    view = finder.findRequiredView(source, R.id.tv1, "field 'addTtitle'");
    target.addTtitle = finder.castView(view, R.id.tv1, "field 'addTtitle'");
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'httpErrView'");
    target.httpErrView = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    target.tvFileDownloadTitle = finder.castView(view, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    view = finder.findRequiredView(source, R.id.create_class, "field 'createTextView'");
    target.createTextView = finder.castView(view, R.id.create_class, "field 'createTextView'");
    view = finder.findRequiredView(source, R.id.header_plus, "field 'rivPlus'");
    target.rivPlus = view;
    view = finder.findRequiredView(source, R.id.tweet_layout, "field 'tweetLayout'");
    target.tweetLayout = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'refreshView'");
    target.refreshView = view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'loadFailView'");
    target.loadFailView = view;
    view = finder.findRequiredView(source, R.id.add_layout, "field 'addLayout'");
    target.addLayout = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    target.ivFileDownloadIcon = finder.castView(view, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    target.tvFileDownloadRate = finder.castView(view, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    target.back = view;
  }

  /**
   * Nulls every field that bind set, so the target releases its view references. After this, the
   * fields must not be touched until bind runs again.
   */
  @Override public void unbind(T target) {
    target.topBar = null;
    target.vFileDownload = null;
    target.title = null;
    target.addTextView = null;
    target.tvFileDownloadCancel = null;
    target.pbFileDownload = null;
    target.addTtitle = null;
    target.httpErrView = null;
    target.tvFileDownloadTitle = null;
    target.createTextView = null;
    target.rivPlus = null;
    target.tweetLayout = null;
    target.refreshView = null;
    target.tvBack = null;
    target.loadFailView = null;
    target.addLayout = null;
    target.ivFileDownloadIcon = null;
    target.tvFileDownloadRate = null;
    target.back = null;
  }
}
