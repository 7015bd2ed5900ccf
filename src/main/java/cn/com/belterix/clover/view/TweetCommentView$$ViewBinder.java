/*
 * Binds the seventeen view fields of TweetCommentView to their layout ids and sets each one back
 * to null on unbind. Every lookup is required, so a layout that lacks any of these ids makes bind
 * fail instead of leaving a field null. Views used only as containers stay typed as plain View,
 * and the rest are cast to the field's widget type.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class TweetCommentView$$ViewBinder<T extends cn.com.belterix.clover.view.TweetCommentView> implements ButterKnife.ViewBinder<T> {

  /**
   * Each pair of lines stands alone: find the view by id, then cast and store it. Adding a field
   * means adding one more pair here and one null line in unbind.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_footer_transmit, "field 'transmitText'");
    // The explicit type argument here and the inferred form used further down cast the same way;
    // the target field's type decides the cast.
    target.transmitText = finder.<TextView>castView(view, R.id.view_footer_transmit, "field 'transmitText'");
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.<ImageView>castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    target.pbFileDownload = finder.<ProgressBar>castView(view, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    // input, vLoading, vFileDownload and footer are stored without castView because their fields
    // are plain View.
    view = finder.findRequiredView(source, R.id.view_input, "field 'input'");
    target.input = view;
    view = finder.findRequiredView(source, R.id.view_footer_praise, "field 'praiseText'");
    target.praiseText = finder.castView(view, R.id.view_footer_praise, "field 'praiseText'");
    view = finder.findRequiredView(source, R.id.view_footer_comment, "field 'commentText'");
    target.commentText = finder.castView(view, R.id.view_footer_comment, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    // The list is cast to IXListView, so the view at this id must be that widget or bind fails
    // with a cast error.
    view = finder.findRequiredView(source, R.id.view_tweet_comment_content_listview, "field 'lvContent'");
    target.lvContent = finder.<IXListView>castView(view, R.id.view_tweet_comment_content_listview, "field 'lvContent'");
    view = finder.findRequiredView(source, R.id.download_box, "field 'vFileDownload'");
    target.vFileDownload = view;
    view = finder.findRequiredView(source, R.id.view_footer_report, "field 'reportText'");
    target.reportText = finder.castView(view, R.id.view_footer_report, "field 'reportText'");
    view = finder.findRequiredView(source, R.id.view_footer_share, "field 'shareText'");
    target.shareText = finder.castView(view, R.id.view_footer_share, "field 'shareText'");
    // The widget_attachment_download ids, together with download_box, feed the file-download
    // fields.
    view = finder.findRequiredView(source, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    target.tvFileDownloadRate = finder.castView(view, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    view = finder.findRequiredView(source, R.id.view_footer, "field 'footer'");
    target.footer = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    target.tvFileDownloadCancel = finder.castView(view, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    target.tvFileDownloadTitle = finder.castView(view, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    target.ivFileDownloadIcon = finder.castView(view, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    // R.id.loading and R.id.loading_box are the same ids TimeTableActivity binds, so both layouts
    // must define them.
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
  }

  /**
   * Clears every field bound above, so the target holds no views after unbind; a field added to
   * bind needs a matching line here.
   */
  @Override
  public void unbind(T target) {
    target.transmitText = null;
    target.ivRecorderBmp = null;
    target.pbFileDownload = null;
    target.input = null;
    target.praiseText = null;
    target.commentText = null;
    target.vLoading = null;
    target.lvContent = null;
    target.vFileDownload = null;
    target.reportText = null;
    target.shareText = null;
    target.tvFileDownloadRate = null;
    target.footer = null;
    target.tvFileDownloadCancel = null;
    target.tvFileDownloadTitle = null;
    target.ivFileDownloadIcon = null;
    target.ivLoading = null;
  }
}
