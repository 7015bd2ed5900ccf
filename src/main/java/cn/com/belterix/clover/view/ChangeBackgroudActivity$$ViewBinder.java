/*
 * Generated ButterKnife binder for ChangeBackgroudActivity. bind finds the grid by id in the
 * source, failing if it is missing, and casts it to the GridView field; unbind nulls that field
 * again.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ChangeBackgroudActivity$$ViewBinder<T extends ChangeBackgroudActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.widget_class_pics_album_gridview, "field 'gridView'");
  }

  @Override public void unbind(T target) {
    target.gridView = null;
  }
}
