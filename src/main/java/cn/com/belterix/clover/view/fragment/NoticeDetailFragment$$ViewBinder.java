/*
 * Connects each view field of a NoticeDetailFragment to its view in a layout and later clears
 * those fields. bind looks up every resource id named by the fragment's @Bind annotations in the
 * given source through the ButterKnife Finder, casts the result where a field has a narrower type,
 * and stores it on the target. unbind sets the same fields back to null. bind must run before the
 * fragment touches any of these fields, and unbind must not run before a later bind if the fields
 * are to be used again.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class NoticeDetailFragment$$ViewBinder<T extends NoticeDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout that lacks one of these ids fails here
   * with an error that names the quoted field, rather than leaving a null field to crash later.
   * The shared local view holds each found view only until castView converts it to the field's
   * declared type, for example GoogleGallery for ggPictures or ProgressBar for pbFileDownload.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_tweet_voice, "field 'rlVoice'");
    target.rlVoice = finder.castView(view, R.id.item_tweet_voice, "field 'rlVoice'");
    view = finder.findRequiredView(source, R.id.item_tweet_words, "field 'noticeContent'");
    target.noticeContent = finder.castView(view, R.id.item_tweet_words, "field 'noticeContent'");
    view = finder.findRequiredView(source, R.id.item_tweet_pictures, "field 'ggPictures'");
    target.ggPictures = finder.castView(view, R.id.item_tweet_pictures, "field 'ggPictures'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    target.tvFileDownloadTitle = finder.castView(view, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    view = finder.findRequiredView(source, R.id.item_notice_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.item_notice_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.item_tweet_publish_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.item_tweet_publish_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    target.tvFileDownloadRate = finder.castView(view, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    // viewLoadFailed is declared as a plain View, so the found view is stored directly with no
    // castView step. vFileDownload and receptLayout below are stored the same way.
    target.viewLoadFailed = finder.findRequiredView(source, R.id.view_load_fail, "field 'viewLoadFailed'");
    view = finder.findRequiredView(source, R.id.item_tweet_attachments, "field 'llAttachments'");
    target.llAttachments = finder.castView(view, R.id.item_tweet_attachments, "field 'llAttachments'");
    view = finder.findRequiredView(source, R.id.item_tweet_voice_length, "field 'tvVoiceLength'");
    target.tvVoiceLength = finder.castView(view, R.id.item_tweet_voice_length, "field 'tvVoiceLength'");
    view = finder.findRequiredView(source, R.id.notice_type, "field 'noticeType'");
    target.noticeType = finder.castView(view, R.id.notice_type, "field 'noticeType'");
    view = finder.findRequiredView(source, R.id.recept_button, "field 'receptButton'");
    target.receptButton = finder.castView(view, R.id.recept_button, "field 'receptButton'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    target.tvFileDownloadCancel = finder.castView(view, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    target.ivFileDownloadIcon = finder.castView(view, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    view = finder.findRequiredView(source, R.id.item_tweet_voice_play, "field 'rivVoicePlay'");
    target.rivVoicePlay = finder.castView(view, R.id.item_tweet_voice_play, "field 'rivVoicePlay'");
    view = finder.findRequiredView(source, R.id.item_tweet_username, "field 'tvUser'");
    target.tvUser = finder.castView(view, R.id.item_tweet_username, "field 'tvUser'");
    target.vFileDownload = finder.findRequiredView(source, R.id.download_box, "field 'vFileDownload'");
    view = finder.findRequiredView(source, R.id.tv_readcount, "field 'tvReadCount'");
    target.tvReadCount = finder.castView(view, R.id.tv_readcount, "field 'tvReadCount'");
    view = finder.findRequiredView(source, R.id.item_tweet_voice_loading, "field 'ivVoiceLoading'");
    target.ivVoiceLoading = finder.castView(view, R.id.item_tweet_voice_loading, "field 'ivVoiceLoading'");
    target.receptLayout = finder.findRequiredView(source, R.id.recept_layout, "field 'receptLayout'");
    view = finder.findRequiredView(source, R.id.item_tweet_picture_gallery, "field 'rlPictureGallery'");
    target.rlPictureGallery = finder.castView(view, R.id.item_tweet_picture_gallery, "field 'rlPictureGallery'");
    view = finder.findRequiredView(source, R.id.item_tweet_voice_playing, "field 'ivVoicePlaying'");
    target.ivVoicePlaying = finder.castView(view, R.id.item_tweet_voice_playing, "field 'ivVoicePlaying'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    target.pbFileDownload = finder.castView(view, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
  }

  /**
   * Clears every field that bind set, in the same order, so the fragment no longer holds
   * references to views of a layout that is being torn down. Any later use of these fields before
   * another bind sees null.
   */
  @Override public void unbind(T target) {
    target.rlVoice = null;
    target.noticeContent = null;
    target.ggPictures = null;
    target.tvFileDownloadTitle = null;
    target.tvTitle = null;
    target.tvDate = null;
    target.tvFileDownloadRate = null;
    target.viewLoadFailed = null;
    target.llAttachments = null;
    target.tvVoiceLength = null;
    target.noticeType = null;
    target.receptButton = null;
    target.tvFileDownloadCancel = null;
    target.ivFileDownloadIcon = null;
    target.rivVoicePlay = null;
    target.tvUser = null;
    target.vFileDownload = null;
    target.tvReadCount = null;
    target.ivVoiceLoading = null;
    target.receptLayout = null;
    target.rlPictureGallery = null;
    target.ivVoicePlaying = null;
    target.pbFileDownload = null;
  }
}
