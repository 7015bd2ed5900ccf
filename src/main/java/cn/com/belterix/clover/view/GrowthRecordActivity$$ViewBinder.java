/*
 * Wires the four views of the growth-record screen into fields of the activity and releases them
 * again. bind finds each view by resource id in source, passing a field description that
 * ButterKnife reports if the id is absent, then casts it to the field's type. unbind nulls the
 * same four fields so the activity stops holding those views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.GrowthRecordView;

@SuppressWarnings("ALL")
public class GrowthRecordActivity$$ViewBinder<T extends cn.com.belterix.clover.view.GrowthRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // vLoading is declared as a plain View, so it is assigned without castView.
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.tv_year, "field 'tvYear'");
    target.tvYear = finder.castView(view, R.id.tv_year, "field 'tvYear'");
    view = finder.findRequiredView(source, R.id.view_growth_record, "field 'growthRecordView'");
    target.growthRecordView = finder.castView(view, R.id.view_growth_record, "field 'growthRecordView'");
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
  }

  @Override
  public void unbind(T target) {
    target.vLoading = null;
    target.tvYear = null;
    target.growthRecordView = null;
    target.ivLoading = null;
  }
}
