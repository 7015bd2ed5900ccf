/*
 * Binds the six view fields of PasscodeResetActivity to their layout views by id. Each
 * findRequiredView fails when the id is absent, and the description names the field in that error.
 * castView then casts the view to the field's declared type. unbind nulls the same six fields, so
 * the activity no longer holds its views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

// Generated code from Butter Knife. Do not modify!
public class PasscodeResetActivity$$ViewBinder<T extends cn.com.belterix.clover.view.PasscodeResetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_auth_code_change, "field 'id_auth_code_change'");
    target.id_auth_code_change = finder.castView(view, R.id.id_auth_code_change, "field 'id_auth_code_change'");
    view = finder.findRequiredView(source, R.id.id_role_chose, "field 'id_role_chose'");
    target.id_role_chose = finder.castView(view, R.id.id_role_chose, "field 'id_role_chose'");
    view = finder.findRequiredView(source, R.id.id_auth_code, "field 'id_auth_code'");
    target.id_auth_code = finder.castView(view, R.id.id_auth_code, "field 'id_auth_code'");
    view = finder.findRequiredView(source, R.id.id_user_account, "field 'id_user_account'");
    target.id_user_account = finder.castView(view, R.id.id_user_account, "field 'id_user_account'");
    view = finder.findRequiredView(source, R.id.id_input_auth_code, "field 'id_input_auth_code'");
    target.id_input_auth_code = finder.castView(view, R.id.id_input_auth_code, "field 'id_input_auth_code'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
    target.tv_tip = finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
  }

  /**
   * Clears exactly the fields bind set, in the same order.
   */
  @Override public void unbind(T target) {
    target.id_auth_code_change = null;
    target.id_role_chose = null;
    target.id_auth_code = null;
    target.id_user_account = null;
    target.id_input_auth_code = null;
    target.tv_tip = null;
  }
}
