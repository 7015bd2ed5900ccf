/*
 * Binds McqFragment's optionList field to the single_option_list view, and nulls it again in
 * unbind.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.VertScrollList;

public class McqFragment$$ViewBinder<T extends McqFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.single_option_list, "field 'optionList'");
    target.optionList = finder.castView(view, R.id.single_option_list, "field 'optionList'");
  }

  @Override public void unbind(T target) {
    target.optionList = null;
  }
}
