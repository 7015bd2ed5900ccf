/*
 * Fills the view fields of a SystemSettingsView from its inflated layout and clears them again.
 * bind looks up each of ten layout ids in the source, casts each view to its field's type and
 * stores it on the target. unbind sets the same ten fields back to null. bind has to run after the
 * layout is in place, because every lookup is required.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class SystemSettingsView$$ViewBinder<T extends cn.com.belterix.clover.view.SystemSettingsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a view by id and then casts it. The quoted field name is used only in
   * the error raised when the id is missing from the layout or the view has the wrong type, so a
   * layout lacking one of these ids makes bind fail instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_settings_language, "field 'llsettingLanguage'");
    target.llsettingLanguage = finder.castView(view, R.id.view_settings_language, "field 'llsettingLanguage'");
    view = finder.findRequiredView(source, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    target.btnNewMsgRemind = finder.castView(view, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    view = finder.findRequiredView(source, R.id.view_settings_language_tv, "field 'tvLanguage'");
    target.tvLanguage = finder.castView(view, R.id.view_settings_language_tv, "field 'tvLanguage'");
    view = finder.findRequiredView(source, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    target.btnSettingMyAccount = finder.castView(view, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    view = finder.findRequiredView(source, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    target.tvCacheSize = finder.castView(view, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    view = finder.findRequiredView(source, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    target.llSettingAboutFleaf = finder.castView(view, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    view = finder.findRequiredView(source, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    target.llSettingFeedback = finder.castView(view, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    view = finder.findRequiredView(source, R.id.ll_clear_cache, "field 'llClearCache'");
    target.llClearCache = finder.castView(view, R.id.ll_clear_cache, "field 'llClearCache'");
    view = finder.findRequiredView(source, R.id.view_settings_offline, "field 'btnOffline'");
    target.btnOffline = finder.castView(view, R.id.view_settings_offline, "field 'btnOffline'");
    view = finder.findRequiredView(source, R.id.view_settings_account_manager, "field 'btnAccountManager'");
    target.btnAccountManager = finder.castView(view, R.id.view_settings_account_manager, "field 'btnAccountManager'");
  }

  /**
   * Drops the references bind stored, so the target no longer holds these views. Any later use of
   * these fields gets null.
   */
  @Override public void unbind(T target) {
    target.llsettingLanguage = null;
    target.btnNewMsgRemind = null;
    target.tvLanguage = null;
    target.btnSettingMyAccount = null;
    target.tvCacheSize = null;
    target.llSettingAboutFleaf = null;
    target.llSettingFeedback = null;
    target.llClearCache = null;
    target.btnOffline = null;
    target.btnAccountManager = null;
  }
}
