/*
 * Binds the nine view fields of a MatchingFormatFragment from a layout source and releases them
 * again. bind resolves each id with findRequiredView and converts the view to the field's declared
 * type with castView. unbind nulls exactly the fields that bind set, so the two lists must be kept
 * in step when a field is added or removed.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class MatchingFormatFragment$$ViewBinder<T extends MatchingFormatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field uses the same two steps. findRequiredView takes the quoted field description, which
   * is used when the id is absent from source. castView fits the view to the field's type, so the
   * two matching-stub fields receive ViewStub objects.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_analysis, "field 'qAnalysis'");
    target.qAnalysis = finder.castView(view, R.id.question_analysis, "field 'qAnalysis'");
    view = finder.findRequiredView(source, R.id.match_answer_stup, "field 'answerStup'");
    target.answerStup = finder.castView(view, R.id.match_answer_stup, "field 'answerStup'");
    view = finder.findRequiredView(source, R.id.question_answer, "field 'qAnswer'");
    target.qAnswer = finder.castView(view, R.id.question_answer, "field 'qAnswer'");
    view = finder.findRequiredView(source, R.id.question_type, "field 'qType'");
    target.qType = finder.castView(view, R.id.question_type, "field 'qType'");
    view = finder.findRequiredView(source, R.id.match_stup, "field 'matchStup'");
    target.matchStup = finder.castView(view, R.id.match_stup, "field 'matchStup'");
    view = finder.findRequiredView(source, R.id.question_container, "field 'container'");
    target.container = finder.castView(view, R.id.question_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.question_title, "field 'qTitle'");
    target.qTitle = finder.castView(view, R.id.question_title, "field 'qTitle'");
    view = finder.findRequiredView(source, R.id.page_index_text, "field 'pageIndex'");
    target.pageIndex = finder.castView(view, R.id.page_index_text, "field 'pageIndex'");
    view = finder.findRequiredView(source, R.id.question_statistic, "field 'qStatistic'");
    target.qStatistic = finder.castView(view, R.id.question_statistic, "field 'qStatistic'");
  }

  /**
   * Nulling the fields lets the fragment drop its view references; any field read after this call
   * is null.
   */
  @Override public void unbind(T target) {
    target.qAnalysis = null;
    target.answerStup = null;
    target.qAnswer = null;
    target.qType = null;
    target.matchStup = null;
    target.container = null;
    target.qTitle = null;
    target.pageIndex = null;
    target.qStatistic = null;
  }
}
