/*
 * Binds MonthlyBillFragment's month selector and header title, both TextViews, to views found by
 * id in the inflated layout, failing with the field name if one is missing. unbind nulls both
 * fields so the fragment drops those view references.
 */
package cn.com.belterix.aipay;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class MonthlyBillFragment$$ViewBinder<T extends MonthlyBillFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orderSelect, "field 'orderSelect'");
    target.orderSelect = finder.<TextView>castView(view, R.id.orderSelect, "field 'orderSelect'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.header_title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.orderSelect = null;
    target.title = null;
  }
}
