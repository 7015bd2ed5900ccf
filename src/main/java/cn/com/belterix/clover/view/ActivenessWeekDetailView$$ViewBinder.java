/*
 * Connects each of the five view fields of an ActivenessWeekDetailView to the layout view with the
 * matching resource id through the ButterKnife finder, and nulls the same fields on unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ActivenessWeekDetailView$$ViewBinder<T extends ActivenessWeekDetailView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled in two steps: findRequiredView looks the id up in source, then castView
   * converts it to the field's type. The quoted text names the field, so a failed lookup or cast
   * can say which one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hs_weekdays, "field 'hs_weekdays'");
    target.hs_weekdays = finder.castView(view, R.id.hs_weekdays, "field 'hs_weekdays'");
    view = finder.findRequiredView(source, R.id.supported_tv, "field 'supported_tv'");
    target.supported_tv = finder.castView(view, R.id.supported_tv, "field 'supported_tv'");
    view = finder.findRequiredView(source, R.id.notsupported_tv, "field 'notsupported_tv'");
    target.notsupported_tv = finder.castView(view, R.id.notsupported_tv, "field 'notsupported_tv'");
    view = finder.findRequiredView(source, R.id.power_record_list, "field 'power_record_list'");
    target.power_record_list = finder.castView(view, R.id.power_record_list, "field 'power_record_list'");
    view = finder.findRequiredView(source, R.id.ll_weekdays, "field 'll_weekdays'");
    target.ll_weekdays = finder.castView(view, R.id.ll_weekdays, "field 'll_weekdays'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.hs_weekdays = null;
    target.supported_tv = null;
    target.notsupported_tv = null;
    target.power_record_list = null;
    target.ll_weekdays = null;
  }
}
