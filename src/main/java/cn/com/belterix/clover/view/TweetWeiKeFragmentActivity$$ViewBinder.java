/*
 * Generated binder for TweetWeiKeFragmentActivity. bind finds the back button, the title text and
 * the pager by id and casts each to its field type, and unbind nulls the same three fields. A
 * missing id or a wrong view class makes bind fail with the quoted field name.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class TweetWeiKeFragmentActivity$$ViewBinder<T extends TweetWeiKeFragmentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_header_back, "field 'ritBack'");
    target.ritBack = finder.castView(view, R.id.widget_header_back, "field 'ritBack'");
    view = finder.findRequiredView(source, R.id.widget_header_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.widget_header_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.ritBack = null;
    target.tvTitle = null;
    target.mPager = null;
  }
}
