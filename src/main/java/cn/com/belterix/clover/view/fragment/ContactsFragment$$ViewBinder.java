/*
 * Binds the seven views that ContactsFragment declares with @Bind, looking each one up by resource
 * id in the inflated layout and assigning it to the matching field, and clears them all again in
 * unbind. bind has to run against the inflated view before the fragment touches any of these
 * fields.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class ContactsFragment$$ViewBinder<T extends ContactsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message when the id is absent from
    // source, so a layout without any one of these ids stops binding at once.
    view = finder.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
    target.viewStub = finder.castView(view, R.id.viewStub, "field 'viewStub'");
    view = finder.findRequiredView(source, R.id.header, "field 'headerViewLayout'");
    // No cast is needed here because the field is typed as a plain View.
    target.headerViewLayout = view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.header_back, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.header_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateText'");
    target.operateText = finder.castView(view, R.id.header_operate, "field 'operateText'");
    view = finder.findRequiredView(source, R.id.header_plus, "field 'plusV'");
    target.plusV = finder.castView(view, R.id.header_plus, "field 'plusV'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mList'");
    target.mList = finder.castView(view, R.id.listview, "field 'mList'");
  }

  /**
   * Setting every field back to null drops the fragment's references to the old view tree.
   */
  @Override public void unbind(T target) {
    target.viewStub = null;
    target.headerViewLayout = null;
    target.backImage = null;
    target.titleText = null;
    target.operateText = null;
    target.plusV = null;
    target.mList = null;
  }
}
