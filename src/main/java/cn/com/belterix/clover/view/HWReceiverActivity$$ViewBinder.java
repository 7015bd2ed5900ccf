/*
 * Binds the three views of the receiver-picker screen into the activity's fields and clears them
 * on unbind. Each view is found by resource id with a field description for the failure message,
 * then cast to the field's declared type. unbind sets the same fields to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

@SuppressWarnings("ALL")
public class HWReceiverActivity$$ViewBinder<T extends cn.com.belterix.clover.view.HWReceiverActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_choose_all, "field 'chooseAllLL'");
    target.chooseAllLL = finder.castView(view, R.id.ll_choose_all, "field 'chooseAllLL'");
    view = finder.findRequiredView(source, R.id.all_receiver_checkbox, "field 'allReceiverCkb'");
    target.allReceiverCkb = finder.castView(view, R.id.all_receiver_checkbox, "field 'allReceiverCkb'");
    view = finder.findRequiredView(source, R.id.classes_list, "field 'classesList'");
    target.classesList = finder.castView(view, R.id.classes_list, "field 'classesList'");
  }

  @Override
  public void unbind(T target) {
    target.chooseAllLL = null;
    target.allReceiverCkb = null;
    target.classesList = null;
  }
}
