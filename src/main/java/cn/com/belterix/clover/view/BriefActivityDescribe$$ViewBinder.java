/*
 * Generated ButterKnife binder that connects the nine @Bind view fields of a BriefActivityDescribe
 * target to views looked up by resource id in the source, and clears them again. bind does one
 * lookup and one cast per field, in declaration order. unbind sets the same nine fields to null,
 * so the two methods must stay in step whenever a @Bind field in the activity is added, renamed or
 * removed.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.CustomGridView;

public class BriefActivityDescribe$$ViewBinder<T extends BriefActivityDescribe> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView locates the view by id in the source and fails
   * with the quoted field description if it is absent. castView then converts it to the field's
   * declared type, for example CustomGridView for gv_activity_desc.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_activity_desc_attends, "field 'rl_activity_desc_attends'");
    target.rl_activity_desc_attends = finder.castView(view, R.id.rl_activity_desc_attends, "field 'rl_activity_desc_attends'");
    view = finder.findRequiredView(source, R.id.gv_activity_desc, "field 'gv_activity_desc'");
    target.gv_activity_desc = finder.castView(view, R.id.gv_activity_desc, "field 'gv_activity_desc'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_time, "field 'tv_activity_desc_time'");
    target.tv_activity_desc_time = finder.castView(view, R.id.tv_activity_desc_time, "field 'tv_activity_desc_time'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_name, "field 'tv_activity_desc_name'");
    target.tv_activity_desc_name = finder.castView(view, R.id.tv_activity_desc_name, "field 'tv_activity_desc_name'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_title, "field 'tv_activity_desc_title'");
    target.tv_activity_desc_title = finder.castView(view, R.id.tv_activity_desc_title, "field 'tv_activity_desc_title'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_desc, "field 'tv_activity_desc_desc'");
    target.tv_activity_desc_desc = finder.castView(view, R.id.tv_activity_desc_desc, "field 'tv_activity_desc_desc'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_attends, "field 'tv_activity_desc_attends'");
    target.tv_activity_desc_attends = finder.castView(view, R.id.tv_activity_desc_attends, "field 'tv_activity_desc_attends'");
    view = finder.findRequiredView(source, R.id.iv_activity_desc_details_image, "field 'iv_activity_desc_details_image'");
    target.iv_activity_desc_details_image = finder.castView(view, R.id.iv_activity_desc_details_image, "field 'iv_activity_desc_details_image'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_loacation, "field 'tv_activity_desc_loacation'");
    target.tv_activity_desc_loacation = finder.castView(view, R.id.tv_activity_desc_loacation, "field 'tv_activity_desc_loacation'");
  }

  /**
   * Nulls every field that bind set, so the target no longer references the layout's views once it
   * is unbound. Calling this on a target that was never bound just writes nulls.
   */
  @Override public void unbind(T target) {
    target.rl_activity_desc_attends = null;
    target.gv_activity_desc = null;
    target.tv_activity_desc_time = null;
    target.tv_activity_desc_name = null;
    target.tv_activity_desc_title = null;
    target.tv_activity_desc_desc = null;
    target.tv_activity_desc_attends = null;
    target.iv_activity_desc_details_image = null;
    target.tv_activity_desc_loacation = null;
  }
}
