/*
 * Binds the six widget fields of AddAccountView to views looked up by resource id, then clears
 * them. bind finds each required view in source. Where the field is a narrower widget type, it
 * casts the view before assigning it. unbind sets all six fields back to null, so the activity
 * stops holding its views.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import cn.com.belterix.clover.bj8z.parent.R;

public class AddAccountView$$ViewBinder<T extends cn.com.belterix.clover.view.AddAccountView>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The third argument names the target field, used to describe the binding if the required
        // view cannot be found.
        view = finder.findRequiredView(source, R.id.view_add_account_username, "field 'actvUsername'");
        target.actvUsername = finder.castView(view, R.id.view_add_account_username, "field 'actvUsername'");
        view = finder.findRequiredView(source, R.id.view_add_account_username_legend, "field 'vUsername'");
        // Plain View fields take the found view directly, without castView.
        target.vUsername = view;
        view = finder.findRequiredView(source, R.id.clover_loading, "field 'vLoading'");
        target.vLoading = view;
        view = finder.findRequiredView(source, R.id.view_add_account_password_legend, "field 'vPassword'");
        target.vPassword = view;
        view = finder.findRequiredView(source, R.id.tv_add_account, "field 'tv_add_account'");
        target.tv_add_account = finder.castView(view, R.id.tv_add_account, "field 'tv_add_account'");
        view = finder.findRequiredView(source, R.id.view_add_account_password, "field 'etPassword'");
        target.etPassword = finder.castView(view, R.id.view_add_account_password, "field 'etPassword'");
    }

    @Override public void unbind(T target) {
        // Order does not matter here; every field bound above is simply released.
        target.actvUsername = null;
        target.vUsername = null;
        target.vLoading = null;
        target.vPassword = null;
        target.tv_add_account = null;
        target.etPassword = null;
    }
}
