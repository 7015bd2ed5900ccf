/*
 * Binds the six view fields of ChatFilesFragment to views found by resource id in the inflated
 * layout, and clears them again on unbind. bind must run after the layout is inflated and before
 * any bound field is used.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ChatFilesFragment$$ViewBinder<T extends ChatFilesFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required one, so ButterKnife fails with the quoted field name if the id is
   * missing. The view is then cast to the field's type. backV stays a plain View and needs no
   * cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.timeMarkTv, "field 'timeTv'");
    target.timeTv = (TextView) finder.castView(view, R.id.timeMarkTv, "field 'timeTv'");
    view = (View) finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = (TextView) finder.castView(view, R.id.tv_back, "field 'backTv'");
    view = (View) finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = (View) finder.findRequiredView(source, R.id.viewStub, "field 'stub'");
    target.stub = (ViewStub) finder.castView(view, R.id.viewStub, "field 'stub'");
    view = (View) finder.findRequiredView(source, R.id.chatFilesGrid, "field 'cfGrid'");
    target.cfGrid = (GridView) finder.castView(view, R.id.chatFilesGrid, "field 'cfGrid'");
    view = (View) finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.header_title, "field 'titleTv'");
  }

  /**
   * Nulls all six fields so the fragment no longer holds the old view hierarchy once its views are
   * torn down.
   */
  @Override public void unbind(T target) {
    target.timeTv = null;
    target.backTv = null;
    target.backV = null;
    target.stub = null;
    target.cfGrid = null;
    target.titleTv = null;
  }
}
