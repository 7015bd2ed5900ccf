/*
 * Connects QRClassActivity's five annotated view fields to views in its layout by resource id, and
 * clears them again on unbind. bind looks up each view as required and casts it to the field's
 * declared type, so a layout without one of these ids fails while binding rather than later when
 * the field is used.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class QRClassActivity$$ViewBinder<T extends cn.com.belterix.clover.view.QRClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.add, "field 'btAdd'");
    target.btAdd = finder.castView(view, R.id.add, "field 'btAdd'");
  }

  /**
   * Drops every view reference, so none of the fields may be used after this until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.loading = null;
    target.tvNumber = null;
    target.tvName = null;
    target.icon = null;
    target.btAdd = null;
  }
}
