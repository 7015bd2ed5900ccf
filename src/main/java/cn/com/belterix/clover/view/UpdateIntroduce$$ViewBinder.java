/*
 * Generated binder for UpdateIntroduce that finds the info and title text views by id, casts each
 * to TextView, and clears both fields on unbind. A missing id fails bind with the quoted field
 * name.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class UpdateIntroduce$$ViewBinder<T extends UpdateIntroduce> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.info, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.tvInfo = null;
    target.tvTitle = null;
  }
}
