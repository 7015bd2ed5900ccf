/*
 * Connects the seventeen view fields of the reply screen to their layout views and clears them
 * again. bind looks up each view by its resource id through the Finder, casts it to the widget
 * type of the matching field and stores it on the target. unbind sets the same seventeen fields
 * back to null. bind has to run before ReplyActivityActivity.onCreate first reads these fields,
 * because nothing else in the document assigns them.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.MyGridView;

/**
 * The type bound limits this binder to ReplyActivityActivity or a subclass, so each field written
 * below must exist on that class with a type the cast can accept.
 */
public class ReplyActivityActivity$$ViewBinder<T extends cn.com.belterix.clover.view.ReplyActivityActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View local is reused for every lookup; it holds the uncast result only until castView
    // hands back the typed reference.
    View view;
    // With ButterKnife, a required view whose id is absent from source raises an error that quotes
    // the description string, so the field is never left null.
    view = (View) finder.findRequiredView(source, R.id.mgv_reply_main_picture, "field 'mgv_reply_main_picture'");
    // castView checks the found view against the field type, here MyGridView; a layout that uses
    // this id for another widget class fails here with the same description.
    target.mgv_reply_main_picture = (MyGridView) finder.castView(view, R.id.mgv_reply_main_picture, "field 'mgv_reply_main_picture'");
    view = (View) finder.findRequiredView(source, R.id.iv_reply_main_record_icon, "field 'iv_reply_main_record_icon'");
    target.iv_reply_main_record_icon = (ImageView) finder.castView(view, R.id.iv_reply_main_record_icon, "field 'iv_reply_main_record_icon'");
    view = (View) finder.findRequiredView(source, R.id.iv_reply_main_play_record_delete, "field 'iv_reply_main_play_record_delete'");
    target.iv_reply_main_play_record_delete = (ImageView) finder.castView(view, R.id.iv_reply_main_play_record_delete, "field 'iv_reply_main_play_record_delete'");
    view = (View) finder.findRequiredView(source, R.id.tv_reply_main_play_record_length, "field 'tv_reply_main_play_record_length'");
    target.tv_reply_main_play_record_length = (TextView) finder.castView(view, R.id.tv_reply_main_play_record_length, "field 'tv_reply_main_play_record_length'");
    // This EditText is the one that ReplyActivityActivity gives a 1000-character filter and a
    // watcher that updates the counter.
    view = (View) finder.findRequiredView(source, R.id.et_reply_main_content, "field 'et_reply_main_content'");
    target.et_reply_main_content = (EditText) finder.castView(view, R.id.et_reply_main_content, "field 'et_reply_main_content'");
    view = (View) finder.findRequiredView(source, R.id.ll_reply_main_record_icon_box, "field 'll_reply_main_record_icon_box'");
    target.ll_reply_main_record_icon_box = (LinearLayout) finder.castView(view, R.id.ll_reply_main_record_icon_box, "field 'll_reply_main_record_icon_box'");
    view = (View) finder.findRequiredView(source, R.id.iv_reply_main_keybroad, "field 'iv_reply_main_keybroad'");
    target.iv_reply_main_keybroad = (ImageView) finder.castView(view, R.id.iv_reply_main_keybroad, "field 'iv_reply_main_keybroad'");
    view = (View) finder.findRequiredView(source, R.id.tv_reply_main_wordNum, "field 'tv_reply_main_wordNum'");
    target.tv_reply_main_wordNum = (TextView) finder.castView(view, R.id.tv_reply_main_wordNum, "field 'tv_reply_main_wordNum'");
    view = (View) finder.findRequiredView(source, R.id.btn_reply_main_finish_record, "field 'btn_reply_main_finish_record'");
    target.btn_reply_main_finish_record = (Button) finder.castView(view, R.id.btn_reply_main_finish_record, "field 'btn_reply_main_finish_record'");
    view = (View) finder.findRequiredView(source, R.id.iv_reply_main_emotion, "field 'iv_reply_main_emotion'");
    target.iv_reply_main_emotion = (ImageView) finder.castView(view, R.id.iv_reply_main_emotion, "field 'iv_reply_main_emotion'");
    view = (View) finder.findRequiredView(source, R.id.tv_reply_main_record, "field 'tv_reply_main_record'");
    target.tv_reply_main_record = (TextView) finder.castView(view, R.id.tv_reply_main_record, "field 'tv_reply_main_record'");
    view = (View) finder.findRequiredView(source, R.id.tv_reply_main_recorder_desc, "field 'tv_reply_main_recorder_desc'");
    target.tv_reply_main_recorder_desc = (TextView) finder.castView(view, R.id.tv_reply_main_recorder_desc, "field 'tv_reply_main_recorder_desc'");
    // The three RelativeLayouts bound from here on are the record button, the recorder panel and
    // the playback bar, whose visibility the activity switches while recording.
    view = (View) finder.findRequiredView(source, R.id.rl_reply_main_record, "field 'rl_reply_main_record'");
    target.rl_reply_main_record = (RelativeLayout) finder.castView(view, R.id.rl_reply_main_record, "field 'rl_reply_main_record'");
    view = (View) finder.findRequiredView(source, R.id.rl_reply_main_recorder_box, "field 'rl_reply_main_recorder_box'");
    target.rl_reply_main_recorder_box = (RelativeLayout) finder.castView(view, R.id.rl_reply_main_recorder_box, "field 'rl_reply_main_recorder_box'");
    view = (View) finder.findRequiredView(source, R.id.rl_reply_main_play_record_box, "field 'rl_reply_main_play_record_box'");
    target.rl_reply_main_play_record_box = (RelativeLayout) finder.castView(view, R.id.rl_reply_main_play_record_box, "field 'rl_reply_main_play_record_box'");
    view = (View) finder.findRequiredView(source, R.id.btn_reply_main_remove_record, "field 'btn_reply_main_remove_record'");
    target.btn_reply_main_remove_record = (Button) finder.castView(view, R.id.btn_reply_main_remove_record, "field 'btn_reply_main_remove_record'");
    view = (View) finder.findRequiredView(source, R.id.iv_reply_main_play_record_icon, "field 'iv_reply_main_play_record_icon'");
    target.iv_reply_main_play_record_icon = (ImageView) finder.castView(view, R.id.iv_reply_main_play_record_icon, "field 'iv_reply_main_play_record_icon'");
  }
  /**
   * Clears exactly the fields bind set, in the same order, so the activity stops holding its
   * views; any later read of these fields gets null.
   */
  @Override
  public void unbind(T target) {
    target.mgv_reply_main_picture = null;
    target.iv_reply_main_record_icon = null;
    target.iv_reply_main_play_record_delete = null;
    target.tv_reply_main_play_record_length = null;
    target.et_reply_main_content = null;
    target.ll_reply_main_record_icon_box = null;
    target.iv_reply_main_keybroad = null;
    target.tv_reply_main_wordNum = null;
    target.btn_reply_main_finish_record = null;
    target.iv_reply_main_emotion = null;
    target.tv_reply_main_record = null;
    target.tv_reply_main_recorder_desc = null;
    target.rl_reply_main_record = null;
    target.rl_reply_main_recorder_box = null;
    target.rl_reply_main_play_record_box = null;
    target.btn_reply_main_remove_record = null;
    target.iv_reply_main_play_record_icon = null;
  }
}
