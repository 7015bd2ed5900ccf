/*
 * Binds the four views of FleafWebView by id from the source: the loading tips text, the spinning
 * loading image, the loading box kept as a plain View, and the WebView. Each is required, so a
 * missing id makes binding fail, and unbind sets all four fields back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class FleafWebView$$ViewBinder<T extends cn.com.belterix.clover.view.FleafWebView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.loadingTips, "field 'loadingTips'");
    target.loadingTips = (TextView) finder.castView(view, R.id.loadingTips, "field 'loadingTips'");
    // The id loading fills ivLoading and loading_box fills vLoading, so these field names differ
    // from their ids.
    view = (View) finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = (ImageView) finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = (View) finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = (View) finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = (WebView) finder.castView(view, R.id.webview, "field 'mWebView'");
  }

  @Override
  public void unbind(T target) {
    target.loadingTips = null;
    target.ivLoading = null;
    target.vLoading = null;
    target.mWebView = null;
  }

}
