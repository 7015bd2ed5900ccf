/*
 * Wires a TreeListFragment's header views from a layout root. bind looks up each id through the
 * finder and casts the title and back-count text to TextView. unbind clears the same five fields.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ContactFragmentManager$TreeListFragment$$ViewBinder<T extends ContactFragmentManager.TreeListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails, naming the quoted field, when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.header_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
  }

  /**
   * Nulls every field bind set, so the fragment keeps no references to the released views.
   */
  @Override public void unbind(T target) {
    target.backV = null;
    target.mTitleTv = null;
    target.search = null;
    target.header = null;
    target.backTv = null;
  }
}
