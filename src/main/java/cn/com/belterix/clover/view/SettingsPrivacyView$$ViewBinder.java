/*
 * Copies views from a layout source into the matching fields of a SettingsPrivacyView, and clears
 * those fields again. bind looks up each view by resource id through the Finder. Where the field
 * has a typed view, bind casts it to that type. unbind nulls the same seven fields. bind must run
 * before the activity reads any of these fields.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class SettingsPrivacyView$$ViewBinder<T extends cn.com.belterix.clover.view.SettingsPrivacyView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing one of these ids fails here instead of leaving a
   * null field. The quoted text names the field in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_settings_privacy_receive_whose_chat_message_title, "field 'tvChatMessageTitle'");
    target.tvChatMessageTitle = finder.castView(view, R.id.view_settings_privacy_receive_whose_chat_message_title, "field 'tvChatMessageTitle'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoadingBox'");
    target.vLoadingBox = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_settings_privacy, "field 'vSettings'");
    target.vSettings = view;
    view = finder.findRequiredView(source, R.id.view_settings_privacy_zone_title, "field 'zoneSettingTitle'");
    target.zoneSettingTitle = finder.castView(view, R.id.view_settings_privacy_zone_title, "field 'zoneSettingTitle'");
    view = finder.findRequiredView(source, R.id.view_settings_privacy_zone, "field 'rgZone'");
    target.rgZone = finder.castView(view, R.id.view_settings_privacy_zone, "field 'rgZone'");
    view = finder.findRequiredView(source, R.id.view_settings_privacy_receive_whose_chat_message, "field 'rgChatMessage'");
    target.rgChatMessage = finder.castView(view, R.id.view_settings_privacy_receive_whose_chat_message, "field 'rgChatMessage'");
  }

  /**
   * Nulls each field that bind set, so the target no longer holds these views.
   */
  @Override public void unbind(T target) {
    target.tvChatMessageTitle = null;
    target.vLoadingBox = null;
    target.ivLoading = null;
    target.vSettings = null;
    target.zoneSettingTitle = null;
    target.rgZone = null;
    target.rgChatMessage = null;
  }
}
