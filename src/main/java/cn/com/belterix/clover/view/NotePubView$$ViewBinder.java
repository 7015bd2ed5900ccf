/*
 * Copies each layout view that the note publish screen needs into that screen's fields, and later
 * clears those fields again. bind looks up each id in source through the finder. Where a field has
 * a narrower type, castView converts the view, and the quoted field text is the label used if the
 * view is missing or has the wrong type. unbind nulls the same twenty-three fields, so the screen
 * keeps no view references once it is torn down. bind can only succeed after the layout holding
 * these ids has been inflated.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.RecordView;

import com.widget.RotateImageView;

/**
 * Typed on T extends NotePubView, so the same binder can fill the fields of NotePubView or of any
 * subclass of it.
 */
public class NotePubView$$ViewBinder<T extends NotePubView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error that names the quoted field, instead of returning null,
   * so a missing id stops binding here rather than causing a later null dereference.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    target.rivKeyboard = (RotateImageView) finder.castView(view, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    target.tvVoiceTag = (TextView) finder.castView(view, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");
    target.rivVoiceDelete = (RotateImageView) finder.castView(view, R.id.view_tweet_publish_voice_delete, "field 'rivVoiceDelete'");
    // vAddRecord, emotiosPanel, vLoading, vEditArea and vPictureSelector are declared as plain
    // View, so they are assigned without castView and any widget type under those ids is accepted.
    view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'vAddRecord'");
    target.vAddRecord = view;
    view = finder.findRequiredView(source, R.id.widget_chat_input_emotions, "field 'emotiosPanel'");
    target.emotiosPanel = view;
    view = finder.findRequiredView(source, R.id.cancel, "field 'btnCancel'");
    target.btnCancel = (Button) finder.castView(view, R.id.cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
    target.tvVoiceLength = (TextView) finder.castView(view, R.id.view_tweet_publish_voice_length, "field 'tvVoiceLength'");
    // loading_box is the overlay container and loading is the image inside it; the screen uses the
    // container to block taps and the image to run its animation.
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_pictures, "field 'gvPictures'");
    target.gvPictures = (GridView) finder.castView(view, R.id.view_note_publish_pictures, "field 'gvPictures'");
    view = finder.findRequiredView(source, R.id.view_note_publish_content, "field 'vEditArea'");
    target.vEditArea = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_visual_text, "field 'tvVisual'");
    target.tvVisual = (TextView) finder.castView(view, R.id.view_note_publish_visual_text, "field 'tvVisual'");
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = (ImageView) finder.castView(view, R.id.loading, "field 'ivLoading'");
    // vVoice must be a RecordView, because the screen registers itself on it as the record
    // listener right after binding.
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    target.vVoice = (RecordView) finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
    view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    target.btnFromCamara = (Button) finder.castView(view, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    view = finder.findRequiredView(source, R.id.dialog_picture_selector, "field 'vPictureSelector'");
    target.vPictureSelector = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = (EditText) finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    target.rivEmotion = (RotateImageView) finder.castView(view, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    target.ivVoiceArrow = (ImageView) finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    target.btnClearWords = (Button) finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    view = finder.findRequiredView(source, R.id.view_note_publish_visual, "field 'llVisual'");
    target.llVisual = (LinearLayout) finder.castView(view, R.id.view_note_publish_visual, "field 'llVisual'");
    // fgvEmotions is cast to the project's CustomGridView, not to a plain GridView, so the layout
    // must use that widget under this id.
    view = finder.findRequiredView(source, R.id.view_note_emotion_pictures, "field 'fgvEmotions'");
    target.fgvEmotions = (CustomGridView) finder.castView(view, R.id.view_note_emotion_pictures, "field 'fgvEmotions'");
    view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    target.btnFromAlbum = (Button) finder.castView(view, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_icon, "field 'ivVoicePlay'");
    target.ivVoicePlay = (ImageView) finder.castView(view, R.id.view_tweet_publish_voice_icon, "field 'ivVoicePlay'");
  }

  /**
   * The fields are set to null in the same order bind filled them; the screen must not touch any
   * bound view after this runs.
   */
  @Override public void unbind(T target) {
    target.rivKeyboard = null;
    target.tvVoiceTag = null;
    target.rivVoiceDelete = null;
    target.vAddRecord = null;
    target.emotiosPanel = null;
    target.btnCancel = null;
    target.tvVoiceLength = null;
    target.vLoading = null;
    target.gvPictures = null;
    target.vEditArea = null;
    target.tvVisual = null;
    target.ivLoading = null;
    target.vVoice = null;
    target.btnFromCamara = null;
    target.vPictureSelector = null;
    target.etWords = null;
    target.rivEmotion = null;
    target.ivVoiceArrow = null;
    target.btnClearWords = null;
    target.llVisual = null;
    target.fgvEmotions = null;
    target.btnFromAlbum = null;
    target.ivVoicePlay = null;
  }
}
