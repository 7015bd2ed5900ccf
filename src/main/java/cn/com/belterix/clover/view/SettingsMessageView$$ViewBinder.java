/*
 * Generated ButterKnife binder that connects the settings screen's views to the package-private
 * fields of a SettingsMessageView, looking each one up by its resource id. bind fills fourteen
 * fields, and unbind clears the same fourteen, so the two methods must list the same fields. bind
 * runs against the inflated layout before the target uses any of these fields.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class SettingsMessageView$$ViewBinder<T extends cn.com.belterix.clover.view.SettingsMessageView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a missing id fails at bind time with the quoted
   * field description instead of leaving a null field. castView converts the found View to the
   * field's declared type, such as CheckBox or TextView.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_settings_vibration, "field 'toggleVibrationRemind'");
    target.toggleVibrationRemind = finder.castView(view, R.id.view_settings_vibration, "field 'toggleVibrationRemind'");
    // examView is declared as a plain View, so the found view is assigned directly without
    // castView; weikeView, vVibrationSetting and vSoundSetting are handled the same way.
    view = finder.findRequiredView(source, R.id.view_settings_exam_notice, "field 'examView'");
    target.examView = view;
    view = finder.findRequiredView(source, R.id.view_settings_msg_select_interval, "field 'tvSelectMsgReceiveInterval'");
    target.tvSelectMsgReceiveInterval = finder.castView(view, R.id.view_settings_msg_select_interval, "field 'tvSelectMsgReceiveInterval'");
    view = finder.findRequiredView(source, R.id.view_tween_notice, "field 'cbTweenNotice'");
    target.cbTweenNotice = finder.castView(view, R.id.view_tween_notice, "field 'cbTweenNotice'");
    view = finder.findRequiredView(source, R.id.view_me_notice, "field 'cbAtMeNotice'");
    target.cbAtMeNotice = finder.castView(view, R.id.view_me_notice, "field 'cbAtMeNotice'");
    view = finder.findRequiredView(source, R.id.view_exam_notice, "field 'cbExamNotice'");
    target.cbExamNotice = finder.castView(view, R.id.view_exam_notice, "field 'cbExamNotice'");
    view = finder.findRequiredView(source, R.id.view_settings_sound, "field 'toggleSoundRemind'");
    target.toggleSoundRemind = finder.castView(view, R.id.view_settings_sound, "field 'toggleSoundRemind'");
    view = finder.findRequiredView(source, R.id.view_info_notice, "field 'cbInfoNotice'");
    target.cbInfoNotice = finder.castView(view, R.id.view_info_notice, "field 'cbInfoNotice'");
    view = finder.findRequiredView(source, R.id.view_weike_notice, "field 'cbWeiKeNotice'");
    target.cbWeiKeNotice = finder.castView(view, R.id.view_weike_notice, "field 'cbWeiKeNotice'");
    view = finder.findRequiredView(source, R.id.view_homework_notice, "field 'cbHomeWorkNotice'");
    target.cbHomeWorkNotice = finder.castView(view, R.id.view_homework_notice, "field 'cbHomeWorkNotice'");
    view = finder.findRequiredView(source, R.id.view_settings_weike_notice, "field 'weikeView'");
    target.weikeView = view;
    view = finder.findRequiredView(source, R.id.view_settings_vibration_box, "field 'vVibrationSetting'");
    target.vVibrationSetting = view;
    view = finder.findRequiredView(source, R.id.view_group_msg, "field 'cbGroupNotice'");
    target.cbGroupNotice = finder.castView(view, R.id.view_group_msg, "field 'cbGroupNotice'");
    view = finder.findRequiredView(source, R.id.view_settings_sound_box, "field 'vSoundSetting'");
    target.vSoundSetting = view;
  }

  /**
   * Nulls every field that bind set, so the target stops referencing the view hierarchy after
   * unbinding; a field added to bind must be added here too.
   */
  @Override public void unbind(T target) {
    target.toggleVibrationRemind = null;
    target.examView = null;
    target.tvSelectMsgReceiveInterval = null;
    target.cbTweenNotice = null;
    target.cbAtMeNotice = null;
    target.cbExamNotice = null;
    target.toggleSoundRemind = null;
    target.cbInfoNotice = null;
    target.cbWeiKeNotice = null;
    target.cbHomeWorkNotice = null;
    target.weikeView = null;
    target.vVibrationSetting = null;
    target.cbGroupNotice = null;
    target.vSoundSetting = null;
  }
}
