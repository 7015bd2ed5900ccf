/*
 * Binds ViewSoftInput's four view fields to their layout views by id: each lookup is required, and
 * each result is cast to the field's type except softbg, which stays a plain View. unbind clears
 * the same four fields, so the activity holds no view references afterwards.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ViewSoftInput$$ViewBinder<T extends ViewSoftInput> implements ButterKnife.ViewBinder<T>{

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    view = finder.findRequiredView(source, R.id.soft_input_view, "field 'softbg'");
    target.softbg = view;
    view = finder.findRequiredView(source, R.id.soft_input_layout, "field 'rootlayout'");
    target.rootlayout = finder.castView(view, R.id.soft_input_layout, "field 'rootlayout'");
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'llRecorderBox'");
    target.llRecorderBox = finder.castView(view, R.id.recorder_box, "field 'llRecorderBox'");
  }

  @Override
  public void unbind(T target) {
    target.ivRecorderBmp = null;
    target.softbg = null;
    target.rootlayout = null;
    target.llRecorderBox = null;
  }
}
