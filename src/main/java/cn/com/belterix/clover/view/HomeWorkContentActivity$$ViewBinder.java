/*
 * Copies twelve views out of an inflated layout into the matching fields of a
 * HomeWorkContentActivity and later clears them. bind looks up each view by its resource id
 * through the ButterKnife finder and casts it to the field's declared type. unbind sets the same
 * twelve fields back to null. The quoted field names appear only in the messages the finder
 * reports when a lookup or cast fails.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class HomeWorkContentActivity$$ViewBinder<T extends HomeWorkContentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so a layout that lacks any of these ids makes bind fail rather
   * than leave a field null, and a view of the wrong class fails in castView. The fields are
   * assigned directly, which works because the activity declares them package-private in this same
   * package.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_des_info, "field 'homeworkDesTv'");
    target.homeworkDesTv = (TextView) finder.castView(view, R.id.tv_des_info, "field 'homeworkDesTv'");
    view = (View) finder.findRequiredView(source, R.id.img_star, "field 'imgStar'");
    target.imgStar = (ImageView) finder.castView(view, R.id.img_star, "field 'imgStar'");
    view = (View) finder.findRequiredView(source, R.id.answer_attach_layout, "field 'answerAttachLayout'");
    target.answerAttachLayout = (LinearLayout) finder.castView(view, R.id.answer_attach_layout, "field 'answerAttachLayout'");
    view = (View) finder.findRequiredView(source, R.id.tv_owner_homework, "field 'btnOwnerHomework'");
    target.btnOwnerHomework = (TextView) finder.castView(view, R.id.tv_owner_homework, "field 'btnOwnerHomework'");
    view = (View) finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.submit = (TextView) finder.castView(view, R.id.submit, "field 'submit'");
    view = (View) finder.findRequiredView(source, R.id.tv_hw_content, "field 'tvContent'");
    target.tvContent = (TextView) finder.castView(view, R.id.tv_hw_content, "field 'tvContent'");
    view = (View) finder.findRequiredView(source, R.id.annex_text, "field 'annexText'");
    target.annexText = (TextView) finder.castView(view, R.id.annex_text, "field 'annexText'");
    view = (View) finder.findRequiredView(source, R.id.referenceAnswer, "field 'referenceAnswerTitle'");
    target.referenceAnswerTitle = (TextView) finder.castView(view, R.id.referenceAnswer, "field 'referenceAnswerTitle'");
    view = (View) finder.findRequiredView(source, R.id.attach_layout, "field 'attachLayout'");
    target.attachLayout = (LinearLayout) finder.castView(view, R.id.attach_layout, "field 'attachLayout'");
    view = (View) finder.findRequiredView(source, R.id.end_date, "field 'endDate'");
    target.endDate = (TextView) finder.castView(view, R.id.end_date, "field 'endDate'");
    view = (View) finder.findRequiredView(source, R.id.answerTv, "field 'answerTv'");
    target.answerTv = (TextView) finder.castView(view, R.id.answerTv, "field 'answerTv'");
    view = (View) finder.findRequiredView(source, R.id.answer_attach_title, "field 'answerAttachTitle'");
    target.answerAttachTitle = (TextView) finder.castView(view, R.id.answer_attach_title, "field 'answerAttachTitle'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the activity no longer holds references to
   * its views; any later access to these fields sees null.
   */
  @Override public void unbind(T target) {
    target.homeworkDesTv = null;
    target.imgStar = null;
    target.answerAttachLayout = null;
    target.btnOwnerHomework = null;
    target.submit = null;
    target.tvContent = null;
    target.annexText = null;
    target.referenceAnswerTitle = null;
    target.attachLayout = null;
    target.endDate = null;
    target.answerTv = null;
    target.answerAttachTitle = null;
  }
}
