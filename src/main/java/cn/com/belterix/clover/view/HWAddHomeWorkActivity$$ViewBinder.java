/*
 * Copies the views of the homework composition layout into the matching fields of an
 * HWAddHomeWorkActivity, and later clears those fields. bind looks up each view by its resource id
 * in source through the ButterKnife finder and stores it in the target's field. The quoted field
 * description is used in the error ButterKnife raises when an id is missing or a view has the
 * wrong type. unbind sets all twenty fields back to null, so the activity no longer holds its
 * views after unbinding.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The type parameter ties the binder to HWAddHomeWorkActivity and its subclasses. The binder
 * writes the target's fields directly, so those fields must stay non-private.
 */
public class HWAddHomeWorkActivity$$ViewBinder<T extends cn.com.belterix.clover.view.HWAddHomeWorkActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so each id must be present in the inflated layout. One
   * missing id makes bind fail instead of leaving that field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    // castView converts the found view to the declared type of the field. If the layout's widget
    // type and the field type disagree, binding fails with the description "field
    // 'scrollContent'".
    target.scrollContent = finder.castView(view, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    target.gvPictures = finder.castView(view, R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    // vRecordWidgets, vAddRecord and vLoading are declared as plain View, so the found view is
    // assigned with no cast.
    view = finder.findRequiredView(source, R.id.view_note_publish_record_button_box, "field 'vRecordWidgets'");
    target.vRecordWidgets = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    target.rivPressToTalk = finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
    target.tvVoiceLength = finder.castView(view, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'llRecorderBox'");
    target.llRecorderBox = finder.castView(view, R.id.recorder_box, "field 'llRecorderBox'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    target.tvVoiceTag = finder.castView(view, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    view = finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
    target.endRecording = finder.castView(view, R.id.confim_to_end_recording, "field 'endRecording'");
    view = finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
    target.removeRecording = finder.castView(view, R.id.remove_recording, "field 'removeRecording'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_content_input, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.view_tweet_publish_content_input, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    view = finder.findRequiredView(source, R.id.add_receiver_layout, "field 'addReceiver'");
    target.addReceiver = finder.castView(view, R.id.add_receiver_layout, "field 'addReceiver'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'vAddRecord'");
    target.vAddRecord = view;
    view = finder.findRequiredView(source, R.id.tv_receiver_count, "field 'receiverCount'");
    target.receiverCount = finder.castView(view, R.id.tv_receiver_count, "field 'receiverCount'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_icon, "field 'ivVoiceIcon'");
    target.ivVoiceIcon = finder.castView(view, R.id.view_tweet_publish_voice_icon, "field 'ivVoiceIcon'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");
    target.rivVoiceDelete = finder.castView(view, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    target.ivVoiceArrow = finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    target.vVoice = finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
  }

  /**
   * The fields are cleared in the same order bind filled them. After this the activity must not
   * touch any bound view until bind runs again.
   */
  @Override public void unbind(T target) {
    target.scrollContent = null;
    target.gvPictures = null;
    target.vRecordWidgets = null;
    target.rivPressToTalk = null;
    target.tvVoiceLength = null;
    target.llRecorderBox = null;
    target.tvVoiceTag = null;
    target.endRecording = null;
    target.removeRecording = null;
    target.etContent = null;
    target.ivRecorderBmp = null;
    target.addReceiver = null;
    target.vAddRecord = null;
    target.receiverCount = null;
    target.ivVoiceIcon = null;
    target.rivVoiceDelete = null;
    target.ivLoading = null;
    target.ivVoiceArrow = null;
    target.vLoading = null;
    target.vVoice = null;
  }
}
