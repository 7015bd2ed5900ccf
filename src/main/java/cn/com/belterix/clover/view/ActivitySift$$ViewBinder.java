/*
 * Attaches the four MyGridView fields of an ActivitySift to the views with the matching resource
 * ids, and clears them on unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.MyGridView;

public class ActivitySift$$ViewBinder<T extends ActivitySift> implements ButterKnife.ViewBinder<T> {
  /**
   * For each grid, findRequiredView looks the id up in source and castView converts it to
   * MyGridView; the quoted text names the field for error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_about_me, "field 'gvAboutMe'");
    target.gvAboutMe = finder.castView(view, R.id.gv_about_me, "field 'gvAboutMe'");
    view = finder.findRequiredView(source, R.id.gv_about_time, "field 'gvAboutTime'");
    target.gvAboutTime = finder.castView(view, R.id.gv_about_time, "field 'gvAboutTime'");
    view = finder.findRequiredView(source, R.id.gv_about_status, "field 'gvAboutStatus'");
    target.gvAboutStatus = finder.castView(view, R.id.gv_about_status, "field 'gvAboutStatus'");
    view = finder.findRequiredView(source, R.id.gv_about_ranking, "field 'gvAboutRanking'");
    target.gvAboutRanking = finder.castView(view, R.id.gv_about_ranking, "field 'gvAboutRanking'");
  }

  /**
   * Nulls all four fields set by bind.
   */
  @Override public void unbind(T target) {
    target.gvAboutMe = null;
    target.gvAboutTime = null;
    target.gvAboutStatus = null;
    target.gvAboutRanking = null;
  }
}
