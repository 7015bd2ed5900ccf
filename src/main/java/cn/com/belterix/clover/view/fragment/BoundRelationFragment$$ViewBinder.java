/*
 * Binds the five annotated views of BoundRelationFragment: bind looks up each id through the
 * Finder, casts it and stores it in the target's field, and unbind nulls the same five fields.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class BoundRelationFragment$$ViewBinder<T extends BoundRelationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a missing id fails with an error that names the quoted field.
    view = finder.findRequiredView(source, R.id.childName, "field 'childNameText'");
    target.childNameText = finder.castView(view, R.id.childName, "field 'childNameText'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.ok, "field 'btnPositive'");
    target.btnPositive = finder.castView(view, R.id.ok, "field 'btnPositive'");
    // The father and mother choices are looked up by id and stored in the target's fatherCheck and
    // motherCheck fields.
    view = finder.findRequiredView(source, R.id.check_father, "field 'fatherCheck'");
    target.fatherCheck = finder.castView(view, R.id.check_father, "field 'fatherCheck'");
    view = finder.findRequiredView(source, R.id.check_mother, "field 'motherCheck'");
    target.motherCheck = finder.castView(view, R.id.check_mother, "field 'motherCheck'");
  }

  /**
   * Nulling the fields releases the fragment's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.childNameText = null;
    target.title = null;
    target.btnPositive = null;
    target.fatherCheck = null;
    target.motherCheck = null;
  }
}
