/*
 * Wires a SiftView's layout views into its fields. bind finds each view by id through the Finder,
 * casts it to the field's type and stores it on the target. unbind sets the same eight fields back
 * to null, after which the target must not use them until it is bound again.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class SiftView$$ViewBinder<T extends SiftView> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.rg_sift, "field 'rgSift'");
    target.rgSift = finder.castView(view, R.id.rg_sift, "field 'rgSift'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'noDataView'");
    // noDataView is declared as a plain View, so it needs no cast.
    target.noDataView = view;
    view = finder.findRequiredView(source, R.id.rb_teacher, "field 'rbTeacher'");
    target.rbTeacher = finder.castView(view, R.id.rb_teacher, "field 'rbTeacher'");
    view = finder.findRequiredView(source, R.id.rb_subject, "field 'rbSubject'");
    target.rbSubject = finder.castView(view, R.id.rb_subject, "field 'rbSubject'");
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.siftList, "field 'siftList'");
    target.siftList = finder.castView(view, R.id.siftList, "field 'siftList'");
    view = finder.findRequiredView(source, R.id.grade_layout, "field 'grade_layout'");
    target.grade_layout = finder.castView(view, R.id.grade_layout, "field 'grade_layout'");
    view = finder.findRequiredView(source, R.id.rb_grade, "field 'rbGrade'");
    target.rbGrade = finder.castView(view, R.id.rb_grade, "field 'rbGrade'");
  }

  @Override 
  public void unbind(T target) {
    target.rgSift = null;
    target.noDataView = null;
    target.rbTeacher = null;
    target.rbSubject = null;
    target.ivLoading = null;
    target.siftList = null;
    target.grade_layout = null;
    target.rbGrade = null;
  }
}
