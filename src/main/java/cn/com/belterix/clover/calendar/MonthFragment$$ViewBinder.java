/*
 * Wires MonthFragment's view fields to views looked up by resource id, and clears them again. bind
 * fetches each required view from the source through the Finder and casts it to the field's type.
 * unbind sets the same fields back to null so the fragment keeps no view references. bind must run
 * before the fragment touches any of these fields, and the field lists in bind and unbind must
 * stay in step.
 */
package cn.com.belterix.clover.calendar;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class MonthFragment$$ViewBinder<T extends cn.com.belterix.clover.calendar.MonthFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls works in two steps. findRequiredView fails with the quoted field
   * description when the id is absent from the source. castView then converts the view to the
   * field's declared type and reports the same description if the type does not match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.calendar_main_gridview, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.calendar_main_gridview, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.calendar_bt_addtask, "field 'addTaskBtn'");
    target.addTaskBtn = finder.castView(view, R.id.calendar_bt_addtask, "field 'addTaskBtn'");
    view = finder.findRequiredView(source, R.id.calendar_pb_reflash, "field 'progress'");
    target.progress = finder.castView(view, R.id.calendar_pb_reflash, "field 'progress'");
    view = finder.findRequiredView(source, R.id.calendar_bt_delete, "field 'deleteActionBtn'");
    target.deleteActionBtn = finder.castView(view, R.id.calendar_bt_delete, "field 'deleteActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_choosemenu, "field 'switchActionBtn'");
    target.switchActionBtn = finder.castView(view, R.id.calendar_bt_choosemenu, "field 'switchActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_reflash, "field 'refreshActionBtn'");
    target.refreshActionBtn = finder.castView(view, R.id.calendar_bt_reflash, "field 'refreshActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_main_listview, "field 'eventListView'");
    target.eventListView = finder.castView(view, R.id.calendar_main_listview, "field 'eventListView'");
    view = finder.findRequiredView(source, R.id.calendar_main_title, "field 'calendarTitle'");
    target.calendarTitle = finder.castView(view, R.id.calendar_main_title, "field 'calendarTitle'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    // backV is declared as a plain View, so the looked-up view is assigned directly with no cast.
    target.backV = view;
    view = finder.findRequiredView(source, R.id.header_plus, "field 'plusImage'");
    target.plusImage = finder.castView(view, R.id.header_plus, "field 'plusImage'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.calendar_bt_pre, "field 'preActionBtn'");
    target.preActionBtn = finder.castView(view, R.id.calendar_bt_pre, "field 'preActionBtn'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
    view = finder.findRequiredView(source, R.id.calendar_bt_addact, "field 'addActivityBtn'");
    target.addActivityBtn = finder.castView(view, R.id.calendar_bt_addact, "field 'addActivityBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_next, "field 'nextActionBtn'");
    target.nextActionBtn = finder.castView(view, R.id.calendar_bt_next, "field 'nextActionBtn'");
  }

  /**
   * Sets every field assigned in bind back to null, so the views can be released once the
   * fragment's view is gone. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mGridView = null;
    target.addTaskBtn = null;
    target.progress = null;
    target.deleteActionBtn = null;
    target.switchActionBtn = null;
    target.refreshActionBtn = null;
    target.eventListView = null;
    target.calendarTitle = null;
    target.backV = null;
    target.plusImage = null;
    target.title = null;
    target.preActionBtn = null;
    target.emptyText = null;
    target.addActivityBtn = null;
    target.nextActionBtn = null;
  }
}
