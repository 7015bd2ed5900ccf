/*
 * Connects QRGroupActivity's five annotated view fields to views found by resource id, and clears
 * them on unbind. Each lookup is required and cast to the field's type, so a missing id in the
 * layout fails while binding.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class QRGroupActivity$$ViewBinder<T extends cn.com.belterix.clover.view.QRGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.add, "field 'btAdd'");
    target.btAdd = finder.castView(view, R.id.add, "field 'btAdd'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.number, "field 'tvNumber'");
  }

  /**
   * Drops every bound view reference; the fields must not be used after this until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.icon = null;
    target.btAdd = null;
    target.loading = null;
    target.tvName = null;
    target.tvNumber = null;
  }
}
