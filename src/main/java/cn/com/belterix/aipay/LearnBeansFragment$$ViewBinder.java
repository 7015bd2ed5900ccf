/*
 * Connects the view fields of LearnBeansFragment to views in its inflated layout and clears them
 * again. bind looks up each id in the source with findRequiredView, which fails with the given
 * field description when the id is absent, then casts the view to the field's declared type.
 * unbind nulls the same eight fields, so the fragment holds no view references once its views are
 * gone.
 */
package cn.com.belterix.aipay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class LearnBeansFragment$$ViewBinder<T extends LearnBeansFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses the same local view variable, and the id passed to castView matches the one
   * just found, so a failed cast names the same field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.BillList, "field 'billList'");
    target.billList = finder.<IXListView>castView(view, R.id.BillList, "field 'billList'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backBtn'");
    // backBtn is declared as a plain View, so it is assigned directly with no cast.
    target.backBtn = view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateText'");
    target.operateText = finder.<TextView>castView(view, R.id.header_operate, "field 'operateText'");
    view = finder.findRequiredView(source, R.id.moreText, "field 'moreBill'");
    target.moreBill = finder.<TextView>castView(view, R.id.moreText, "field 'moreBill'");
    view = finder.findRequiredView(source, R.id.rechargeBtn, "field 'rechargeBtn'");
    target.rechargeBtn = finder.<Button>castView(view, R.id.rechargeBtn, "field 'rechargeBtn'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleText'");
    target.titleText = finder.<TextView>castView(view, R.id.header_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // emptyView is also a plain View and needs no cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.beansCount, "field 'beansCount'");
    target.beansCount = finder.<TextView>castView(view, R.id.beansCount, "field 'beansCount'");
  }

  /**
   * Nulls exactly the fields set in bind.
   */
  @Override public void unbind(T target) {
    target.billList = null;
    target.backBtn = null;
    target.operateText = null;
    target.moreBill = null;
    target.rechargeBtn = null;
    target.titleText = null;
    target.emptyView = null;
    target.beansCount = null;
  }
}
