/*
 * Connects the upload screen's eight views to the fields of an UploadWeikeView and clears them
 * again. In bind, each view is looked up by its resource id through the Finder. findRequiredView
 * reports a missing view by failing, with the quoted field name in its message. unbind sets every
 * one of those fields back to null, so the target stops holding references to the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cn.com.belterix.clover.bj8z.parent.R;

public class UploadWeikeView$$ViewBinder<T extends UploadWeikeView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progress'");
    target.progress = finder.castView(view, R.id.progressbar, "field 'progress'");
    view = finder.findRequiredView(source, R.id.complete_percent, "field 'percentText'");
    target.percentText = finder.castView(view, R.id.complete_percent, "field 'percentText'");
    view = finder.findRequiredView(source, R.id.upload_weike_image, "field 'image'");
    target.image = finder.castView(view, R.id.upload_weike_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    // loadingView is declared as a plain View, so the found view is stored without castView;
    // loadedView below is handled the same way.
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'btn'");
    target.btn = finder.castView(view, R.id.cancel_btn, "field 'btn'");
    view = finder.findRequiredView(source, R.id.complete_count, "field 'countText'");
    target.countText = finder.castView(view, R.id.complete_count, "field 'countText'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.name, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.loadedView, "field 'loadedView'");
    target.loadedView = view;
  }

  @Override public void unbind(T target) {
    target.progress = null;
    target.percentText = null;
    target.image = null;
    target.loadingView = null;
    target.btn = null;
    target.countText = null;
    target.nameText = null;
    target.loadedView = null;
  }
}
