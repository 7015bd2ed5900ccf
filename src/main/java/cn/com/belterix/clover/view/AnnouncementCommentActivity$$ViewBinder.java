/*
 * Connects the seven @Bind fields of AnnouncementCommentActivity to views found in the given
 * source. bind looks up each id as a required view, casts it to the field's type unless the field
 * is a plain View, and assigns it. unbind sets all seven fields back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.widget.RotateImageView;

public class AnnouncementCommentActivity$$ViewBinder<T extends AnnouncementCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws, naming the quoted field, when the id is absent, so
    // every id here must exist in the layout passed as source.
    view = finder.findRequiredView(source, R.id.header_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.header_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    // nodataView, errFreshView and erroView are declared as plain View, so they are assigned
    // without castView.
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.header_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.header_plus, "field 'rivPlus'");
    target.rivPlus = finder.castView(view, R.id.header_plus, "field 'rivPlus'");
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
  }

  @Override public void unbind(T target) {
    target.ivBack = null;
    target.nodataView = null;
    target.mListView = null;
    target.errFreshView = null;
    target.tvTitle = null;
    target.rivPlus = null;
    target.erroView = null;
  }
}
