/*
 * Wires the three view fields of TimeTableActivity to the inflated layout by id and clears them on
 * unbind. The quoted field names only label the error raised when a required view is missing.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class TimeTableActivity$$ViewBinder<T extends cn.com.belterix.clover.view.TimeTableActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    // The loading box is kept as a plain View with no cast, because the activity only toggles its
    // visibility.
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
  }

  @Override
  public void unbind(T target) {
    target.ivLoading = null;
    target.mWebView = null;
    target.vLoading = null;
  }
}
