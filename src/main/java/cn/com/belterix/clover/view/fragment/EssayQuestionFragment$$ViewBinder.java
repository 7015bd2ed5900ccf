/*
 * Copies the fragment's seven widget references out of an inflated layout into its fields, and
 * clears them again later. bind looks up each id through the Finder and casts the result to the
 * field's type. unbind nulls the same fields so that the fragment stops holding on to views after
 * its layout is released.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class EssayQuestionFragment$$ViewBinder<T extends EssayQuestionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every field is required: findRequiredView fails with an error naming the quoted field if the
   * id is absent from source, so the layout must contain all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_index_text, "field 'pageIndex'");
    target.pageIndex = finder.castView(view, R.id.page_index_text, "field 'pageIndex'");
    view = finder.findRequiredView(source, R.id.question_title, "field 'qTitle'");
    target.qTitle = finder.castView(view, R.id.question_title, "field 'qTitle'");
    view = finder.findRequiredView(source, R.id.question_analysis, "field 'qAnalysis'");
    target.qAnalysis = finder.castView(view, R.id.question_analysis, "field 'qAnalysis'");
    view = finder.findRequiredView(source, R.id.essay_stup, "field 'essayStup'");
    target.essayStup = finder.castView(view, R.id.essay_stup, "field 'essayStup'");
    view = finder.findRequiredView(source, R.id.question_statistic, "field 'qStatistic'");
    target.qStatistic = finder.castView(view, R.id.question_statistic, "field 'qStatistic'");
    view = finder.findRequiredView(source, R.id.question_answer, "field 'qAnswer'");
    target.qAnswer = finder.castView(view, R.id.question_answer, "field 'qAnswer'");
    view = finder.findRequiredView(source, R.id.question_type, "field 'qType'");
    target.qType = finder.castView(view, R.id.question_type, "field 'qType'");
  }

  /**
   * Nulls exactly the fields that bind sets, so the two methods must change together.
   */
  @Override public void unbind(T target) {
    target.pageIndex = null;
    target.qTitle = null;
    target.qAnalysis = null;
    target.essayStup = null;
    target.qStatistic = null;
    target.qAnswer = null;
    target.qType = null;
  }
}
