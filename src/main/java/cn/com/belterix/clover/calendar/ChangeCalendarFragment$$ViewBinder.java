/*
 * Finds the four header and list views of ChangeCalendarFragment by resource id and assigns them
 * to its fields, then clears them on unbind. findRequiredView fails when an id is absent from the
 * inflated layout. The quoted string names the field in that error. backV is kept as a plain View,
 * so it needs no cast.
 */
package cn.com.belterix.clover.calendar;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class ChangeCalendarFragment$$ViewBinder<T extends ChangeCalendarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
  }

  @Override public void unbind(T target) {
    // Each bound field is nulled so the fragment keeps no reference to views after its layout goes
    // away.
    target.titleTv = null;
    target.mListView = null;
    target.backV = null;
    target.backTv = null;
  }
}
