/*
 * Connects the group info screen's layout views to the activity's fields, and releases them again.
 * bind looks up each view by its resource id in the given source through the finder. Where the
 * field's declared type is narrower than View, it casts the view to that type, then assigns it to
 * the target. unbind sets those same fields back to null. bind must run after the layout is set
 * and before any field is used, and unbind clears every field that bind filled.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class GroupInfoActivity$$ViewBinder<T extends GroupInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * source. A layout edit that drops or renames one of these ids therefore breaks binding at this
   * call rather than leaving a null field. Fields typed as plain View take the found view
   * directly. The rest go through castView, which gets the same id and description for its error
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.groupChatTv, "field 'groupChatTv'");
    target.groupChatTv = finder.castView(view, R.id.groupChatTv, "field 'groupChatTv'");
    view = finder.findRequiredView(source, R.id.im_arrow_right, "field 'im_arrow_right'");
    target.im_arrow_right = finder.castView(view, R.id.im_arrow_right, "field 'im_arrow_right'");
    view = finder.findRequiredView(source, R.id.tv_group_info_setting, "field 'tv_group_info_setting'");
    target.tv_group_info_setting = finder.castView(view, R.id.tv_group_info_setting, "field 'tv_group_info_setting'");
    view = finder.findRequiredView(source, R.id.member_layout, "field 'member_layout'");
    target.member_layout = finder.castView(view, R.id.member_layout, "field 'member_layout'");
    view = finder.findRequiredView(source, R.id.group_avatar, "field 'groupAvatar'");
    target.groupAvatar = finder.castView(view, R.id.group_avatar, "field 'groupAvatar'");
    // group_file, group_notice, group_pic, group_code_ll and group_avatar_layout are held as plain
    // View. Their layout element types can change without touching this binder.
    view = finder.findRequiredView(source, R.id.group_file, "field 'groupFileView'");
    target.groupFileView = view;
    view = finder.findRequiredView(source, R.id.group_notice, "field 'groupNoticeView'");
    target.groupNoticeView = view;
    view = finder.findRequiredView(source, R.id.tv_group_name, "field 'tv_group_name'");
    target.tv_group_name = finder.castView(view, R.id.tv_group_name, "field 'tv_group_name'");
    view = finder.findRequiredView(source, R.id.group_pic, "field 'groupPicView'");
    target.groupPicView = view;
    view = finder.findRequiredView(source, R.id.group_member_count, "field 'group_member_count'");
    target.group_member_count = finder.castView(view, R.id.group_member_count, "field 'group_member_count'");
    view = finder.findRequiredView(source, R.id.chatFilesTv, "field 'chatFilesTv'");
    target.chatFilesTv = finder.castView(view, R.id.chatFilesTv, "field 'chatFilesTv'");
    view = finder.findRequiredView(source, R.id.group_name_layout, "field 'group_name_layout'");
    target.group_name_layout = finder.castView(view, R.id.group_name_layout, "field 'group_name_layout'");
    view = finder.findRequiredView(source, R.id.group_code_ll, "field 'groupCodeLl'");
    target.groupCodeLl = view;
    view = finder.findRequiredView(source, R.id.tv_operate_group, "field 'tv_operate_group'");
    target.tv_operate_group = finder.castView(view, R.id.tv_operate_group, "field 'tv_operate_group'");
    view = finder.findRequiredView(source, R.id.group_avatar_layout, "field 'group_avatar_layout'");
    target.group_avatar_layout = view;
    view = finder.findRequiredView(source, R.id.parent_layout, "field 'parent_layout'");
    target.parent_layout = finder.castView(view, R.id.parent_layout, "field 'parent_layout'");
    view = finder.findRequiredView(source, R.id.group_info_setting_layout, "field 'group_info_setting_layout'");
    target.group_info_setting_layout = finder.castView(view, R.id.group_info_setting_layout, "field 'group_info_setting_layout'");
    view = finder.findRequiredView(source, R.id.group_member_layout_title, "field 'group_member_layout_title'");
    target.group_member_layout_title = finder.castView(view, R.id.group_member_layout_title, "field 'group_member_layout_title'");
    view = finder.findRequiredView(source, R.id.group_member_layout, "field 'group_member_layout'");
    target.group_member_layout = finder.castView(view, R.id.group_member_layout, "field 'group_member_layout'");
  }

  /**
   * Nulls the nineteen fields that bind filled, in the same order, so the activity keeps no
   * references to views of a layout it no longer shows. Any field added to bind needs a matching
   * line here.
   */
  @Override public void unbind(T target) {
    target.groupChatTv = null;
    target.im_arrow_right = null;
    target.tv_group_info_setting = null;
    target.member_layout = null;
    target.groupAvatar = null;
    target.groupFileView = null;
    target.groupNoticeView = null;
    target.tv_group_name = null;
    target.groupPicView = null;
    target.group_member_count = null;
    target.chatFilesTv = null;
    target.group_name_layout = null;
    target.groupCodeLl = null;
    target.tv_operate_group = null;
    target.group_avatar_layout = null;
    target.parent_layout = null;
    target.group_info_setting_layout = null;
    target.group_member_layout_title = null;
    target.group_member_layout = null;
  }
}
