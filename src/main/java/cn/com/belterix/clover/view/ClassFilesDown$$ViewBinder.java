/*
 * Finds the four header and list views of a ClassFilesDown screen by resource id, casts each to
 * its field's type and stores it on the target; unbind sets those same four fields back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

import com.widget.RotateImageView;

public class ClassFilesDown$$ViewBinder<T extends ClassFilesDown> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup, so a layout without this id makes binding fail here rather than
    // leave the field null.
    view = finder.findRequiredView(source, R.id.widget_header_back, "field 'back'");
    target.back = finder.castView(view, R.id.widget_header_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.widget_header_plus, "field 'clearButton'");
    target.clearButton = finder.castView(view, R.id.widget_header_plus, "field 'clearButton'");
    view = finder.findRequiredView(source, R.id.files_completed_listview, "field 'completedListview'");
    target.completedListview = finder.castView(view, R.id.files_completed_listview, "field 'completedListview'");
    view = finder.findRequiredView(source, R.id.files_loading_listview, "field 'loadingListview'");
    target.loadingListview = finder.castView(view, R.id.files_loading_listview, "field 'loadingListview'");
  }

  /**
   * This mirrors bind field for field, so any field bound above also needs clearing here.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.clearButton = null;
    target.completedListview = null;
    target.loadingListview = null;
  }
}
