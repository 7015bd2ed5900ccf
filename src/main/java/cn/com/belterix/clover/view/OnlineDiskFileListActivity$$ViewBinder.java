/*
 * Butter Knife binder that copies seven views out of the activity's layout into its fields by
 * resource id, and clears them again. The activity's content view must already be set before bind
 * runs, because each lookup searches source for the id.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class OnlineDiskFileListActivity$$ViewBinder<T extends cn.com.belterix.clover.view.OnlineDiskFileListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field when the id is missing from
    // the layout, so every one of these views must exist in each layout this activity uses.
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom'");
    target.ll_bottom = finder.<LinearLayout>castView(view, R.id.ll_bottom, "field 'll_bottom'");
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tv_delete'");
    target.tv_delete = finder.<TextView>castView(view, R.id.tv_delete, "field 'tv_delete'");
    view = finder.findRequiredView(source, R.id.file_list, "field 'listview'");
    target.listview = finder.<IXListView>castView(view, R.id.file_list, "field 'listview'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // emptyView is declared as a plain View, so it is stored without a cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.ll_file_nav, "field 'll_file_nav'");
    target.ll_file_nav = finder.<LinearLayout>castView(view, R.id.ll_file_nav, "field 'll_file_nav'");
    view = finder.findRequiredView(source, R.id.tv_choose_all, "field 'tv_choose_all'");
    target.tv_choose_all = finder.<TextView>castView(view, R.id.tv_choose_all, "field 'tv_choose_all'");
    view = finder.findRequiredView(source, R.id.hs_file_nav, "field 'hs_file_nav'");
    target.hs_file_nav = finder.<HorizontalScrollView>castView(view, R.id.hs_file_nav, "field 'hs_file_nav'");
  }

  /**
   * Nulls the same seven fields that bind filled, so the activity keeps no references to the views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.ll_bottom = null;
    target.tv_delete = null;
    target.listview = null;
    target.emptyView = null;
    target.ll_file_nav = null;
    target.tv_choose_all = null;
    target.hs_file_nav = null;
  }
}
