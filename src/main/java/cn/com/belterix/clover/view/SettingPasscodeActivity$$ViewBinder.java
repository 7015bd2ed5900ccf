/*
 * Binds SettingPasscodeActivity's old, new and confirm password fields to their EditText views by
 * resource id, and nulls them on unbind. Each view is required and is cast to EditText, so a
 * missing id or a view of another type fails while binding.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class SettingPasscodeActivity$$ViewBinder<T extends SettingPasscodeActivity> implements ButterKnife.ViewBinder<T> {
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.id_setting_passcode_new, "field 'passcodeNew'");
		target.passcodeNew = (EditText) finder.castView(view, R.id.id_setting_passcode_new, "field 'passcodeNew'");
		view = finder.findRequiredView(source, R.id.id_setting_passcode_old, "field 'passcodeOld'");
		target.passcodeOld = (EditText) finder.castView(view, R.id.id_setting_passcode_old, "field 'passcodeOld'");
		view = finder.findRequiredView(source, R.id.id_setting_passcode_new_confirm, "field 'passcodeNewConfirm'");
		target.passcodeNewConfirm = (EditText) finder.castView(view, R.id.id_setting_passcode_new_confirm, "field 'passcodeNewConfirm'");
	}

	public void unbind(T target) {
		target.passcodeNew = null;
		target.passcodeOld = null;
		target.passcodeNewConfirm = null;
	}
}
