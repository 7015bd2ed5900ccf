/*
 * Connects the fields of a NoticeFragment to the views in its inflated layout, and later clears
 * them. bind takes the layout id and a label for each of twenty fields. It looks the view up
 * through the Finder in source and writes it into the matching field of target. Where the field is
 * narrower than View, it casts the view first. unbind sets the same twenty fields back to null, so
 * the target no longer holds views from a layout that has been torn down.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class NoticeFragment$$ViewBinder<T extends NoticeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout that lacks one of these ids makes
   * binding fail at once. The quoted label names the field in that failure. The shared local view
   * is reused for each lookup, and the order of the lookups carries no meaning.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'httpErrView'");
    target.httpErrView = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    // castView narrows the found view to the field's declared type. It gets the same id and label,
    // so a wrong widget type in the layout is reported against the field it was meant for.
    target.tvFileDownloadRate = (TextView) finder.castView(view, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    view = finder.findRequiredView(source, R.id.create_class, "field 'createTextView'");
    target.createTextView = (TextView) finder.castView(view, R.id.create_class, "field 'createTextView'");
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'refreshView'");
    // Fields declared as plain View, like refreshView here, need no cast and take the found view
    // directly.
    target.refreshView = view;
    view = finder.findRequiredView(source, R.id.add_layout, "field 'addLayout'");
    target.addLayout = view;
    view = finder.findRequiredView(source, R.id.add_class, "field 'addTextView'");
    target.addTextView = (TextView) finder.castView(view, R.id.add_class, "field 'addTextView'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) finder.castView(view, R.id.tv_back, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.tv1, "field 'addTtitle'");
    target.addTtitle = (TextView) finder.castView(view, R.id.tv1, "field 'addTtitle'");
    view = finder.findRequiredView(source, R.id.view_tweets_listview, "field 'lvTweets'");
    target.lvTweets = (RefreshListView) finder.castView(view, R.id.view_tweets_listview, "field 'lvTweets'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    target.pbFileDownload = (ProgressBar) finder.castView(view, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.download_box, "field 'vFileDownload'");
    target.vFileDownload = view;
    view = finder.findRequiredView(source, R.id.header_plus, "field 'rivPlus'");
    target.rivPlus = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    target.tvFileDownloadCancel = (ImageView) finder.castView(view, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    target.tvFileDownloadTitle = (TextView) finder.castView(view, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    target.ivFileDownloadIcon = (ImageView) finder.castView(view, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    view = finder.findRequiredView(source, R.id.pull_to_refresh_header_view_icon, "field 'vCloverLoading'");
    target.vCloverLoading = view;
    view = finder.findRequiredView(source, R.id.pull_to_refresh_header_view, "field 'vRefreshHeaderView'");
    target.vRefreshHeaderView = view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    target.back = view;
  }

  /**
   * Must clear exactly the fields that bind filled. A field added to bind but left out here would
   * keep its view alive after unbind.
   */
  @Override public void unbind(T target) {
    target.httpErrView = null;
    target.tvFileDownloadRate = null;
    target.createTextView = null;
    target.refreshView = null;
    target.addLayout = null;
    target.addTextView = null;
    target.tvBack = null;
    target.addTtitle = null;
    target.lvTweets = null;
    target.pbFileDownload = null;
    target.title = null;
    target.vFileDownload = null;
    target.rivPlus = null;
    target.tvFileDownloadCancel = null;
    target.emptyView = null;
    target.tvFileDownloadTitle = null;
    target.ivFileDownloadIcon = null;
    target.vCloverLoading = null;
    target.vRefreshHeaderView = null;
    target.back = null;
  }
}
