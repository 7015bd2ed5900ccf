/*
 * Looks up each of the fragment's thirteen views by id in the given source and stores it in the
 * matching field, then sets every one of those fields back to null on unbind. The fields stay
 * unset until bind runs and are null again after unbind.
 */
package cn.com.belterix.clover.calendar;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * T is bounded by TimeSelectorFragment, so the same binder also fills these fields on subclasses
 * of the fragment.
 */
public class TimeSelectorFragment$$ViewBinder<T extends TimeSelectorFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error that quotes the given field description when the id is
   * not found. castView then converts the found View to the field's declared type (WheelView,
   * RadioGroup, TextView or RadioButton), and it also fails with that description if the type does
   * not match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.month, "field 'monthView'");
    target.monthView = finder.castView(view, R.id.month, "field 'monthView'");
    // startView, endView and backV are declared as plain View, so the found view is stored without
    // a cast.
    view = finder.findRequiredView(source, R.id.calendar_choose_date_start_lin, "field 'startView'");
    target.startView = view;
    view = finder.findRequiredView(source, R.id.mins, "field 'minView'");
    target.minView = finder.castView(view, R.id.mins, "field 'minView'");
    view = finder.findRequiredView(source, R.id.calendar_choose_date_end_lin, "field 'endView'");
    target.endView = view;
    view = finder.findRequiredView(source, R.id.calendar_choose_date_wholeday, "field 'modelCheck'");
    target.modelCheck = finder.castView(view, R.id.calendar_choose_date_wholeday, "field 'modelCheck'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.year, "field 'yearView'");
    target.yearView = finder.castView(view, R.id.year, "field 'yearView'");
    view = finder.findRequiredView(source, R.id.day, "field 'dayView'");
    target.dayView = finder.castView(view, R.id.day, "field 'dayView'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.hour, "field 'hourView'");
    target.hourView = finder.castView(view, R.id.hour, "field 'hourView'");
    view = finder.findRequiredView(source, R.id.calendar_choose_date_endhour, "field 'endText'");
    target.endText = finder.castView(view, R.id.calendar_choose_date_endhour, "field 'endText'");
    view = finder.findRequiredView(source, R.id.calendar_choose_date_whole_yes, "field 'allDayRadio'");
    target.allDayRadio = finder.castView(view, R.id.calendar_choose_date_whole_yes, "field 'allDayRadio'");
    view = finder.findRequiredView(source, R.id.calendar_choose_date_starthour, "field 'startText'");
    target.startText = finder.castView(view, R.id.calendar_choose_date_starthour, "field 'startText'");
  }

  /**
   * Clears the same thirteen fields that bind set, so the fragment no longer holds its view
   * references. Any use of them after this point throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.monthView = null;
    target.startView = null;
    target.minView = null;
    target.endView = null;
    target.modelCheck = null;
    target.backV = null;
    target.yearView = null;
    target.dayView = null;
    target.titleTv = null;
    target.hourView = null;
    target.endText = null;
    target.allDayRadio = null;
    target.startText = null;
  }
}
