/*
 * Wires a SimpleListFragment's header views and list view from a layout root. bind looks up each
 * id through the finder and casts the title, back-count text and list to their field types. unbind
 * clears the same six fields.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ContactFragmentManager$SimpleListFragment$$ViewBinder<T extends ContactFragmentManager.SimpleListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails, naming the quoted field, when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
  }

  /**
   * Nulls every field bind set, so the fragment keeps no references to the released views.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.titleTv = null;
    target.search = null;
    target.header = null;
    target.backTv = null;
    target.mListView = null;
  }
}
