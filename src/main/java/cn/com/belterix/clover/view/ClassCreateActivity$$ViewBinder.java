/*
 * Wires nine views of a ClassCreateActivity to its fields, and later clears them, through
 * ButterKnife's ViewBinder interface. bind must run before the activity touches any of those
 * fields. unbind sets each one back to null so the activity no longer holds the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ClassCreateActivity$$ViewBinder<T extends ClassCreateActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each pair first looks up the view by id under source, where findRequiredView fails instead of
   * returning null if the id is absent. It then casts the view to the field's declared type, and
   * the quoted text names the field in any resulting error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_class_level, "field 'tvClassLevel'");
    target.tvClassLevel = finder.castView(view, R.id.tv_class_level, "field 'tvClassLevel'");
    view = finder.findRequiredView(source, R.id.btn_create, "field 'btnCreate'");
    target.btnCreate = finder.castView(view, R.id.btn_create, "field 'btnCreate'");
    view = finder.findRequiredView(source, R.id.id_share_sms, "field 'shareSMS'");
    target.shareSMS = finder.castView(view, R.id.id_share_sms, "field 'shareSMS'");
    view = finder.findRequiredView(source, R.id.ll_class_level, "field 'llClassLevel'");
    target.llClassLevel = finder.castView(view, R.id.ll_class_level, "field 'llClassLevel'");
    view = finder.findRequiredView(source, R.id.ll_create_view, "field 'llCreateView'");
    target.llCreateView = finder.castView(view, R.id.ll_create_view, "field 'llCreateView'");
    view = finder.findRequiredView(source, R.id.ll_create_completed, "field 'llCreateCompleted'");
    target.llCreateCompleted = finder.castView(view, R.id.ll_create_completed, "field 'llCreateCompleted'");
    view = finder.findRequiredView(source, R.id.id_share_wechat, "field 'shareWechat'");
    target.shareWechat = finder.castView(view, R.id.id_share_wechat, "field 'shareWechat'");
    view = finder.findRequiredView(source, R.id.et_class_annual, "field 'etClassAnnual'");
    target.etClassAnnual = finder.castView(view, R.id.et_class_annual, "field 'etClassAnnual'");
    view = finder.findRequiredView(source, R.id.et_class_name, "field 'etClassName'");
    target.etClassName = finder.castView(view, R.id.et_class_name, "field 'etClassName'");
  }

  /**
   * Clears exactly the fields assigned in bind, in the same order, so a field added to bind needs
   * a matching line here.
   */
  @Override public void unbind(T target) {
    target.tvClassLevel = null;
    target.btnCreate = null;
    target.shareSMS = null;
    target.llClassLevel = null;
    target.llCreateView = null;
    target.llCreateCompleted = null;
    target.shareWechat = null;
    target.etClassAnnual = null;
    target.etClassName = null;
  }
}
