/*
 * Binds the ll_file_nav field of FileExp to the LinearLayout with id ll_file_nav in the given
 * source, failing if that view is absent, and clears the field again on unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class FileExp$$ViewBinder<T extends cn.com.belterix.clover.view.FileExp> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ll_file_nav, "field 'll_file_nav'");
    target.ll_file_nav = (LinearLayout) finder.castView(view, R.id.ll_file_nav, "field 'll_file_nav'");
  }

  @Override
  public void unbind(T target) {
    target.ll_file_nav = null;
  }

}
