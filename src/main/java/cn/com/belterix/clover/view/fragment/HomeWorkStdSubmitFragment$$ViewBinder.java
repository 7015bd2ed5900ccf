/*
 * Connects each @Bind-annotated field of HomeWorkStdSubmitFragment to the view with the matching
 * id in the inflated layout, and clears those fields again. ButterKnife calls bind with the layout
 * root as source, and calls unbind when the views are released. Every field filled in bind is set
 * back to null in unbind, so the two lists must change together when a bound field is added or
 * removed.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FleafRecordView;

public class HomeWorkStdSubmitFragment$$ViewBinder<T extends HomeWorkStdSubmitFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids makes binding fail
   * instead of leaving a null field. castView then converts the view to the field's declared type,
   * such as FleafRecordView or ViewStub, and the description string names the field in that
   * failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.evaluationTv, "field 'evaluationTv'");
    target.evaluationTv = finder.castView(view, R.id.evaluationTv, "field 'evaluationTv'");
    view = finder.findRequiredView(source, R.id.attach_layout, "field 'attachLayout'");
    target.attachLayout = finder.castView(view, R.id.attach_layout, "field 'attachLayout'");
    view = finder.findRequiredView(source, R.id.correctHwStup, "field 'correctHwStup'");
    target.correctHwStup = finder.castView(view, R.id.correctHwStup, "field 'correctHwStup'");
    view = finder.findRequiredView(source, R.id.recordView, "field 'mRecordView'");
    target.mRecordView = finder.castView(view, R.id.recordView, "field 'mRecordView'");
    view = finder.findRequiredView(source, R.id.commentvoiceLen, "field 'voiceLength'");
    target.voiceLength = finder.castView(view, R.id.commentvoiceLen, "field 'voiceLength'");
    view = finder.findRequiredView(source, R.id.commentvoiceIcon, "field 'voiceIcon'");
    target.voiceIcon = finder.castView(view, R.id.commentvoiceIcon, "field 'voiceIcon'");
    view = finder.findRequiredView(source, R.id.evaluation, "field 'evaluationTitle'");
    target.evaluationTitle = finder.castView(view, R.id.evaluation, "field 'evaluationTitle'");
    view = finder.findRequiredView(source, R.id.correct, "field 'correct'");
    // correct is declared as a plain View, so the found view is assigned without a cast;
    // voicePanel below is handled the same way.
    target.correct = view;
    view = finder.findRequiredView(source, R.id.jobScore, "field 'scoreTitle'");
    target.scoreTitle = finder.castView(view, R.id.jobScore, "field 'scoreTitle'");
    view = finder.findRequiredView(source, R.id.scoreTv, "field 'scoreTv'");
    target.scoreTv = finder.castView(view, R.id.scoreTv, "field 'scoreTv'");
    view = finder.findRequiredView(source, R.id.commentVoice, "field 'voicePanel'");
    target.voicePanel = view;
    view = finder.findRequiredView(source, R.id.view_tweet_publish_voice_icon, "field 'ivVoiceIcon'");
    target.ivVoiceIcon = finder.castView(view, R.id.view_tweet_publish_voice_icon, "field 'ivVoiceIcon'");
  }

  /**
   * The fragment may have replaced voicePanel, voiceIcon and voiceLength with views from its
   * inflated stub, and those references are cleared here as well.
   */
  @Override public void unbind(T target) {
    target.evaluationTv = null;
    target.attachLayout = null;
    target.correctHwStup = null;
    target.mRecordView = null;
    target.voiceLength = null;
    target.voiceIcon = null;
    target.evaluationTitle = null;
    target.correct = null;
    target.scoreTitle = null;
    target.scoreTv = null;
    target.voicePanel = null;
    target.ivVoiceIcon = null;
  }
}
