/*
 * Binds the gv_main grid view of ChooseBitmapActivity from the supplied source, failing when that
 * id is missing or is not a GridView, and clears the field again in unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ChooseBitmapActivity$$ViewBinder<T extends ChooseBitmapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_main, "field 'gv_main'");
    target.gv_main = (GridView) finder.castView(view, R.id.gv_main, "field 'gv_main'");
  }

  @Override public void unbind(T target) {
    target.gv_main = null;
  }
}
