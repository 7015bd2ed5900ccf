/*
 * Connects each view field of a JudgeQuestionFragment to the view with the matching id in the
 * given source. bind looks up each id with findRequiredView, casts the found view to the field's
 * declared type and stores it on the target. unbind clears the same seven fields. bind has to run
 * before the fragment reads these fields.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class JudgeQuestionFragment$$ViewBinder<T extends JudgeQuestionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The field description passed with each id lets a missing view be reported by field name.
   * judgeStup receives the ViewStub itself, so the fragment still has to inflate it before the
   * radio buttons exist.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_statistic, "field 'qStatistic'");
    target.qStatistic = finder.castView(view, R.id.question_statistic, "field 'qStatistic'");
    view = finder.findRequiredView(source, R.id.question_title, "field 'qTitle'");
    target.qTitle = finder.castView(view, R.id.question_title, "field 'qTitle'");
    view = finder.findRequiredView(source, R.id.question_answer, "field 'qAnswer'");
    target.qAnswer = finder.castView(view, R.id.question_answer, "field 'qAnswer'");
    view = finder.findRequiredView(source, R.id.page_index_text, "field 'pageIndex'");
    target.pageIndex = finder.castView(view, R.id.page_index_text, "field 'pageIndex'");
    view = finder.findRequiredView(source, R.id.question_analysis, "field 'qAnalysis'");
    target.qAnalysis = finder.castView(view, R.id.question_analysis, "field 'qAnalysis'");
    view = finder.findRequiredView(source, R.id.judge_stup, "field 'judgeStup'");
    target.judgeStup = finder.castView(view, R.id.judge_stup, "field 'judgeStup'");
    view = finder.findRequiredView(source, R.id.question_type, "field 'qType'");
    target.qType = finder.castView(view, R.id.question_type, "field 'qType'");
  }

  /**
   * Setting every field back to null stops the fragment holding on to the views while the fragment
   * object lives on. Reading these fields afterwards gives null.
   */
  @Override public void unbind(T target) {
    target.qStatistic = null;
    target.qTitle = null;
    target.qAnswer = null;
    target.pageIndex = null;
    target.qAnalysis = null;
    target.judgeStup = null;
    target.qType = null;
  }
}
