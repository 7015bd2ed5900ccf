/*
 * Looks up every view that HomeWorkPubView marks with @Bind inside the given source, casts each
 * one to its field's declared type and stores it on the target activity, and unbind clears the
 * same 21 fields again. The activity's onCreate uses these fields without null checks to attach
 * listeners and adapters, so bind has to have filled them first. Between bind and unbind the
 * target holds strong references to the layout's views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.RecordView;

import com.widget.RotateImageView;

/**
 * The type bound lets this binder fill a HomeWorkPubView or any subclass of it, because it only
 * writes fields declared on HomeWorkPubView.
 */
public class HomeWorkPubView$$ViewBinder<T extends cn.com.belterix.clover.view.HomeWorkPubView> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how source is searched for each id. Each field takes two steps: a required
   * lookup, then a cast for typed fields. The quoted field text is only used to describe the field
   * in error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the inflated
    // layout. A layout that drops any of these ids therefore breaks binding at runtime instead of
    // leaving a null field.
    view = (View) finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
    // castView checks the found view against the field type, Button here, and fails with the same
    // description on a mismatch. Changing a layout element's class means changing the field type
    // in the activity as well.
    target.removeRecording = (Button) finder.castView(view, R.id.remove_recording, "field 'removeRecording'");
    view = (View) finder.findRequiredView(source, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    target.btnFromAlbum = (Button) finder.castView(view, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    view = (View) finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
    target.endRecording = (Button) finder.castView(view, R.id.confim_to_end_recording, "field 'endRecording'");
    view = (View) finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    // Fields declared as plain View need no cast, so the found view is assigned as is. The same
    // holds for vAddRecord, vRecordWidgets, vRecordEffectWidgets, vEditArea and vPictureSelector.
    target.vLoading = view;
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'vAddRecord'");
    target.vAddRecord = view;
    view = (View) finder.findRequiredView(source, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");
    // The layout element behind this id must be a RotateImageView or a subclass of it, or the cast
    // fails.
    target.rivVoiceDelete = (RotateImageView) finder.castView(view, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_record_button_box, "field 'vRecordWidgets'");
    target.vRecordWidgets = view;
    view = (View) finder.findRequiredView(source, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    target.btnFromCamara = (Button) finder.castView(view, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    view = (View) finder.findRequiredView(source, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
    target.tvVoiceLength = (TextView) finder.castView(view, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    target.ivVoiceArrow = (ImageView) finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    // The cast is to TextView because that is the declared type of rivPressToTalk in the activity.
    // It has to stay in step with that declaration.
    target.rivPressToTalk = (TextView) finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    view = (View) finder.findRequiredView(source, R.id.recorder_box, "field 'vRecordEffectWidgets'");
    target.vRecordEffectWidgets = view;
    view = (View) finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecordEffect'");
    target.ivRecordEffect = (ImageView) finder.castView(view, R.id.recorder_bmp, "field 'ivRecordEffect'");
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    target.tvVoiceTag = (TextView) finder.castView(view, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    view = (View) finder.findRequiredView(source, R.id.view_tweet_publish_voice_icon, "field 'ivVoicePlay'");
    target.ivVoicePlay = (ImageView) finder.castView(view, R.id.view_tweet_publish_voice_icon, "field 'ivVoicePlay'");
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = (EditText) finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_content, "field 'vEditArea'");
    target.vEditArea = view;
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_pictures, "field 'gvPictures'");
    target.gvPictures = (GridView) finder.castView(view, R.id.view_note_publish_pictures, "field 'gvPictures'");
    view = (View) finder.findRequiredView(source, R.id.dialog_picture_selector, "field 'vPictureSelector'");
    target.vPictureSelector = view;
    view = (View) finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    // This is the RecordView the activity later registers itself on as RecordListener. The layout
    // must therefore use that class for this id.
    target.vVoice = (RecordView) finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
    view = (View) finder.findRequiredView(source, R.id.cancel, "field 'btnCancel'");
    target.btnCancel = (Button) finder.castView(view, R.id.cancel, "field 'btnCancel'");
  }

  /**
   * Sets to null every field that bind assigned, in the same order. After this the activity keeps
   * no references to the layout's views. Listeners that onCreate attached to those views are not
   * touched here.
   */
  @Override public void unbind(T target) {
    target.removeRecording = null;
    target.btnFromAlbum = null;
    target.endRecording = null;
    target.vLoading = null;
    target.vAddRecord = null;
    target.rivVoiceDelete = null;
    target.vRecordWidgets = null;
    target.btnFromCamara = null;
    target.tvVoiceLength = null;
    target.ivVoiceArrow = null;
    target.rivPressToTalk = null;
    target.vRecordEffectWidgets = null;
    target.ivRecordEffect = null;
    target.tvVoiceTag = null;
    target.ivVoicePlay = null;
    target.etWords = null;
    target.vEditArea = null;
    target.gvPictures = null;
    target.vPictureSelector = null;
    target.vVoice = null;
    target.btnCancel = null;
  }
}
