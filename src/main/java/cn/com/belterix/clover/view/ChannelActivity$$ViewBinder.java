/*
 * Looks up the four views that ChannelActivity marks with @Bind in the supplied source and assigns
 * them to its package-visible fields, and unbind nulls the same fields. Each lookup is required,
 * so a layout that lacks any of these ids fails at bind time instead of leaving a field null.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class ChannelActivity$$ViewBinder<T extends ChannelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (IXListView) finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.erroView = null;
    target.errFreshView = null;
    target.nodataView = null;
    target.mListView = null;
  }
}
