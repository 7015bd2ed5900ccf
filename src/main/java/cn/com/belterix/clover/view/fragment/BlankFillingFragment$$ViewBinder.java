/*
 * Binds the seven annotated views of BlankFillingFragment: bind looks up each id in the source
 * through the Finder, casts the view to the field's type and assigns it to the target, and unbind
 * sets the same fields back to null.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class BlankFillingFragment$$ViewBinder<T extends BlankFillingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so a
    // layout lacking any of these views cannot be bound silently.
    view = finder.findRequiredView(source, R.id.question_statistic, "field 'qStatistic'");
    target.qStatistic = finder.castView(view, R.id.question_statistic, "field 'qStatistic'");
    view = finder.findRequiredView(source, R.id.question_answer, "field 'qAnswer'");
    target.qAnswer = finder.castView(view, R.id.question_answer, "field 'qAnswer'");
    view = finder.findRequiredView(source, R.id.page_index_text, "field 'pageIndex'");
    target.pageIndex = finder.castView(view, R.id.page_index_text, "field 'pageIndex'");
    // blankStup is bound as the ViewStub itself; the fragment inflates it later, and the stub is
    // gone from the hierarchy once inflated.
    view = finder.findRequiredView(source, R.id.blank_filling_stup, "field 'blankStup'");
    target.blankStup = finder.castView(view, R.id.blank_filling_stup, "field 'blankStup'");
    view = finder.findRequiredView(source, R.id.question_analysis, "field 'qAnalysis'");
    target.qAnalysis = finder.castView(view, R.id.question_analysis, "field 'qAnalysis'");
    view = finder.findRequiredView(source, R.id.question_type, "field 'qType'");
    target.qType = finder.castView(view, R.id.question_type, "field 'qType'");
    view = finder.findRequiredView(source, R.id.question_title, "field 'qTitle'");
    target.qTitle = finder.castView(view, R.id.question_title, "field 'qTitle'");
  }

  /**
   * Clearing the fields drops the fragment's references to the views it was bound to.
   */
  @Override public void unbind(T target) {
    target.qStatistic = null;
    target.qAnswer = null;
    target.pageIndex = null;
    target.blankStup = null;
    target.qAnalysis = null;
    target.qType = null;
    target.qTitle = null;
  }
}
