/*
 * Copies the views that SmsPatternActivity needs from a layout source into its fields, and clears
 * those fields again. bind looks up each of nine ids with findRequiredView and then casts the view
 * it finds to the field's declared type. The quoted field label goes into the finder's error
 * message when a view is missing or has the wrong type. unbind sets the same nine fields back to
 * null, so the activity no longer holds the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class SmsPatternActivity$$ViewBinder<T extends SmsPatternActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches. Fields are filled in the order listed, and a missing
   * or wrongly typed view fails the whole call.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_phone_def, "field 'id_phone_def'");
    target.id_phone_def = (TextView) finder.castView(view, R.id.id_phone_def, "field 'id_phone_def'");
    view = finder.findRequiredView(source, R.id.ll_auth_layout, "field 'll_auth_layout'");
    target.ll_auth_layout = (LinearLayout) finder.castView(view, R.id.ll_auth_layout, "field 'll_auth_layout'");
    view = finder.findRequiredView(source, R.id.id_new_mobile, "field 'id_new_mobile'");
    target.id_new_mobile = (EditText) finder.castView(view, R.id.id_new_mobile, "field 'id_new_mobile'");
    view = finder.findRequiredView(source, R.id.id_get_captcha, "field 'btnCaptcha'");
    target.btnCaptcha = (Button) finder.castView(view, R.id.id_get_captcha, "field 'btnCaptcha'");
    view = finder.findRequiredView(source, R.id.id_auth_rg, "field 'mRadioGroup'");
    target.mRadioGroup = (RadioGroup) finder.castView(view, R.id.id_auth_rg, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.id_sms_code_input, "field 'id_sms_code_input'");
    target.id_sms_code_input = (EditText) finder.castView(view, R.id.id_sms_code_input, "field 'id_sms_code_input'");
    view = finder.findRequiredView(source, R.id.id_phone, "field 'id_phone'");
    target.id_phone = (TextView) finder.castView(view, R.id.id_phone, "field 'id_phone'");
    view = finder.findRequiredView(source, R.id.id_auth_code, "field 'id_auth_code'");
    target.id_auth_code = (TextView) finder.castView(view, R.id.id_auth_code, "field 'id_auth_code'");
    view = finder.findRequiredView(source, R.id.ll_phone_layout, "field 'll_phone_layout'");
    target.ll_phone_layout = (LinearLayout) finder.castView(view, R.id.ll_phone_layout, "field 'll_phone_layout'");
  }

  /**
   * Must mirror bind: a field added there needs a matching null here, or the activity keeps a
   * reference to its old view.
   */
  @Override public void unbind(T target) {
    target.id_phone_def = null;
    target.ll_auth_layout = null;
    target.id_new_mobile = null;
    target.btnCaptcha = null;
    target.mRadioGroup = null;
    target.id_sms_code_input = null;
    target.id_phone = null;
    target.id_auth_code = null;
    target.ll_phone_layout = null;
  }
}
