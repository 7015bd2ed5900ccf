/*
 * Binds a SelectCourseView's four view fields to views found by resource id in the given source,
 * and sets them back to null on unbind. Each lookup is required, so a layout without one of these
 * ids fails while binding, and the list view is also cast to IXListView.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class SelectCourseView$$ViewBinder<T extends SelectCourseView> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
		target.nodataView = view;
		view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
		target.errFreshView = view;
		view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
		target.mListView = (IXListView) finder.castView(view, R.id.listView, "field 'mListView'");
		view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
		target.erroView = view;
	}

	@Override
	public void unbind(T target) {
		target.nodataView = null;
		target.errFreshView = null;
		target.mListView = null;
		target.erroView = null;
	}
}
