/*
 * Binds the login screen's widgets to the fields of a LoginView as a Butter Knife view binder.
 * bind looks up each view id in the source and stores it, casting it to the field's declared type
 * wherever that type is narrower than View. unbind sets the same thirteen fields back to null.
 * Both methods must stay in step with the @Bind fields of LoginView, so that each field bind fills
 * is also released.
 */
package cn.com.belterix.clover.view;

import android.view.View;

public class LoginView$$ViewBinder<T extends cn.com.belterix.clover.view.LoginView> implements butterknife.ButterKnife.ViewBinder<T> {

  /**
   * Each required lookup fails with the quoted field description if the id is absent from the
   * source, and castView names the same field if the view found has another type. Every view is
   * looked up on its own, so the order of these steps does not matter.
   */
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.view_login_positive, "field 'rivLogin'");
    target.rivLogin = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.view_login_positive, "field 'rivLogin'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.clover_loading, "field 'vLoading'");
    // vLoading, measureView and vDownload are declared as plain View, so the view found is stored
    // without a cast.
    target.vLoading = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.widget_download_pb, "field 'pbDownload'");
    target.pbDownload = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.widget_download_pb, "field 'pbDownload'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.view_login_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.view_login_password, "field 'etPassword'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.measure_tag, "field 'measureView'");
    target.measureView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.view_login_forget_password, "field 'btnForgetPassword'");
    target.btnForgetPassword = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.view_login_forget_password, "field 'btnForgetPassword'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.view_regeist_positive, "field 'rivRegist'");
    target.rivRegist = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.view_regeist_positive, "field 'rivRegist'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.view_clear, "field 'btnClear'");
    target.btnClear = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.view_clear, "field 'btnClear'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.widget_download, "field 'vDownload'");
    target.vDownload = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.layout_scro, "field 'layoutScro'");
    target.layoutScro = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.layout_scro, "field 'layoutScro'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.widget_download_value, "field 'tvDownloadValue'");
    target.tvDownloadValue = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.widget_download_value, "field 'tvDownloadValue'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.view_login_username, "field 'actvUsername'");
    target.actvUsername = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.view_login_username, "field 'actvUsername'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.bj8z.parent.R.id.login_layout, "field 'layoutLogin'");
    target.layoutLogin = finder.castView(view, cn.com.belterix.clover.bj8z.parent.R.id.login_layout, "field 'layoutLogin'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds its views; the fields stay
   * null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.rivLogin = null;
    target.vLoading = null;
    target.pbDownload = null;
    target.etPassword = null;
    target.measureView = null;
    target.btnForgetPassword = null;
    target.rivRegist = null;
    target.btnClear = null;
    target.vDownload = null;
    target.layoutScro = null;
    target.tvDownloadValue = null;
    target.actvUsername = null;
    target.layoutLogin = null;
  }
}
