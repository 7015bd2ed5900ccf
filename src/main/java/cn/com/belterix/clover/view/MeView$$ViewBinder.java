/*
 * Attaches each view field of a MeView to the view with the matching layout id found in a source,
 * and detaches them again. bind looks up each id through the ButterKnife finder. Where the field
 * is narrower than View, it casts the result, and then it assigns the field. The quoted
 * description names the field for error reporting. unbind sets the same 23 fields back to null, so
 * the target holds no views after its layout is released.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.TextProgressBar;

/**
 * Tied to MeView by the type bound, so every field written here must stay non-private in MeView,
 * with the same name and a compatible type.
 */
public class MeView$$ViewBinder<T extends MeView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are looked up in, and target is the MeView that receives them.
   * Each step passes the same id twice, once to the lookup and once to the cast, so the id and the
   * description must be changed together.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // Scratch holder for the fields declared as plain View, which need no cast and are assigned
    // straight from the lookup.
    View view;
    // ButterKnife's findRequiredView fails when the id is absent from source and reports the
    // description string. A layout missing any of these ids stops the whole bind at that point,
    // and later fields stay unset.
    view = finder.findRequiredView(source, R.id.learningView, "field 'learningView'");
    target.learningView = view;
    view = finder.findRequiredView(source, R.id.view_activeness_ll, "field 'activenessV'");
    target.activenessV = view;
    // castView converts the looked-up view to the field's type. If the layout puts a different
    // widget class under this id, the cast fails and the description names the field involved.
    target.levelBar = (TextProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.level_bar, "field 'levelBar'"), R.id.level_bar, "field 'levelBar'");
    view = finder.findRequiredView(source, R.id.metalView, "field 'metalView'");
    target.metalView = view;
    target.beansCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.beansCount, "field 'beansCount'"), R.id.beansCount, "field 'beansCount'");
    target.scoreTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setting_score_tv, "field 'scoreTextView'"), R.id.setting_score_tv, "field 'scoreTextView'");
    target.levelTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setting_level_tv, "field 'levelTextView'"), R.id.setting_level_tv, "field 'levelTextView'");
    target.llClassCode = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_settings_class_code_ll, "field 'llClassCode'"), R.id.view_settings_class_code_ll, "field 'llClassCode'");
    target.draftBox = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_settings_draft_box, "field 'draftBox'"), R.id.view_settings_draft_box, "field 'draftBox'");
    target.llClassFile = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_class_file_ll, "field 'llClassFile'"), R.id.view_class_file_ll, "field 'llClassFile'");
    target.llUser = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_settings_user, "field 'llUser'"), R.id.view_settings_user, "field 'llUser'");
    target.dropBoxCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.dropbox_msg_count, "field 'dropBoxCountView'"), R.id.dropbox_msg_count, "field 'dropBoxCountView'");
    target.ivPhoto = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.view_settings_photo, "field 'ivPhoto'"), R.id.view_settings_photo, "field 'ivPhoto'");
    target.ivRole = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_role, "field 'ivRole'"), R.id.iv_role, "field 'ivRole'");
    target.metalCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.metalText, "field 'metalCount'"), R.id.metalText, "field 'metalCount'");
    target.llClassAlbum = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_class_album_ll, "field 'llClassAlbum'"), R.id.view_class_album_ll, "field 'llClassAlbum'");
    target.ivLevel = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_level, "field 'ivLevel'"), R.id.iv_level, "field 'ivLevel'");
    // beanView is declared as View, so like learningView, activenessV and metalView it skips
    // castView.
    view = finder.findRequiredView(source, R.id.beanView, "field 'beanView'");
    target.beanView = view;
    target.llGroup = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_group_ll, "field 'llGroup'"), R.id.view_group_ll, "field 'llGroup'");
    target.llClassTimetable = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_class_timetable_ll, "field 'llClassTimetable'"), R.id.view_class_timetable_ll, "field 'llClassTimetable'");
    target.llRelatedMe = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_settings_related_me_ll, "field 'llRelatedMe'"), R.id.view_settings_related_me_ll, "field 'llRelatedMe'");
    target.relatedCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.relatede_me_new_msg_count, "field 'relatedCountView'"), R.id.relatede_me_new_msg_count, "field 'relatedCountView'");
    target.tvUserName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.view_settings_username, "field 'tvUserName'"), R.id.view_settings_username, "field 'tvUserName'");
  }

  /**
   * Clears every field that bind set, one for one. A field added to bind must also be added here,
   * or the target keeps a reference to a released view.
   */
  @Override public void unbind(T target) {
    target.learningView = null;
    target.activenessV = null;
    target.levelBar = null;
    target.metalView = null;
    target.beansCount = null;
    target.scoreTextView = null;
    target.levelTextView = null;
    target.llClassCode = null;
    target.draftBox = null;
    target.llClassFile = null;
    target.llUser = null;
    target.dropBoxCountView = null;
    target.ivPhoto = null;
    target.ivRole = null;
    target.metalCount = null;
    target.llClassAlbum = null;
    target.ivLevel = null;
    target.beanView = null;
    target.llGroup = null;
    target.llClassTimetable = null;
    target.llRelatedMe = null;
    target.relatedCountView = null;
    target.tvUserName = null;
  }
}
