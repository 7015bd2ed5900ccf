/*
 * Binds the RefreshListView with id listView into the activity's mListView field, failing if that
 * view is absent, and clears the field again on unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class StudentsGroupActivity$$ViewBinder<T extends StudentsGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (RefreshListView) finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
