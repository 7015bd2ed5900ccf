/*
 * Connects the receiver-selection fragment's view fields to views found under the given source,
 * and releases them again. bind looks up each id with findRequiredView, which throws if the view
 * is missing. It then casts the view to the field's declared type. unbind nulls the same fields,
 * so the target no longer holds the view hierarchy. bind must run after the layout exists, and the
 * fields stay null after unbind.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cn.com.belterix.clover.bj8z.parent.R;

public class SNoticeReceiversFragment$$ViewBinder<T extends SNoticeReceiversFragment> implements ViewBinder<T> {
  /**
   * The quoted field text passed with each id only names the field in the error raised when the
   * lookup or the cast fails.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
    target.operateTv = finder.castView(view, R.id.header_operate, "field 'operateTv'");
    view = finder.findRequiredView(source, R.id.notifacation_receiver_checkbox_parent, "field 'parentBox'");
    target.parentBox = finder.castView(view, R.id.notifacation_receiver_checkbox_parent, "field 'parentBox'");
    view = finder.findRequiredView(source, R.id.notifacation_receiver_checkbox_teacher, "field 'teacherBox'");
    target.teacherBox = finder.castView(view, R.id.notifacation_receiver_checkbox_teacher, "field 'teacherBox'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    // back is declared as a plain View, so it is assigned directly without castView.
    target.back = view;
    view = finder.findRequiredView(source, R.id.notifacation_receiver_checkbox_student, "field 'studentBox'");
    target.studentBox = finder.castView(view, R.id.notifacation_receiver_checkbox_student, "field 'studentBox'");
    view = finder.findRequiredView(source, R.id.all_receiver_role_checkbox, "field 'roleBox'");
    target.roleBox = finder.castView(view, R.id.all_receiver_role_checkbox, "field 'roleBox'");
    view = finder.findRequiredView(source, R.id.all_receiver_grade_checkbox, "field 'receiverBox'");
    target.receiverBox = finder.castView(view, R.id.all_receiver_grade_checkbox, "field 'receiverBox'");
    view = finder.findRequiredView(source, R.id.listview, "field 'lvContent'");
    target.lvContent = finder.castView(view, R.id.listview, "field 'lvContent'");
    view = finder.findRequiredView(source, R.id.ll_choose_all, "field 'llChooseAll'");
    target.llChooseAll = finder.castView(view, R.id.ll_choose_all, "field 'llChooseAll'");
    view = finder.findRequiredView(source, R.id.all_receiver_checkbox, "field 'allBox'");
    target.allBox = finder.castView(view, R.id.all_receiver_checkbox, "field 'allBox'");
  }

  /**
   * Resets all eleven fields that bind sets. A field added to bind needs a matching line here, or
   * the target keeps the old view after unbind.
   */
  @Override public void unbind(T target) {
    target.operateTv = null;
    target.parentBox = null;
    target.teacherBox = null;
    target.titleTv = null;
    target.back = null;
    target.studentBox = null;
    target.roleBox = null;
    target.receiverBox = null;
    target.lvContent = null;
    target.llChooseAll = null;
    target.allBox = null;
  }
}
