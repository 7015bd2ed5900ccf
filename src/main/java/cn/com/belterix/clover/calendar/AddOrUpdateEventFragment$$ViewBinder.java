/*
 * Looks up each of the fourteen views the fragment uses, by resource id within the given source,
 * and stores it in the matching package-visible field of the target. It casts the view to
 * EditText, Spinner, TextView or RadioGroup where the field's type needs it. unbind later sets the
 * same fields back to null. bind must run before the fragment touches any of these fields. The
 * quoted field names are what ButterKnife reports when a view is missing or has the wrong type.
 */
package cn.com.belterix.clover.calendar;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class AddOrUpdateEventFragment$$ViewBinder<T extends cn.com.belterix.clover.calendar.AddOrUpdateEventFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. findRequiredView fails instead of returning null
        // when the id is absent from source, so each field is non-null once bind completes.
        View view;
        // Fields declared as plain View take the found view directly, without the castView check.
        view = (View) finder.findRequiredView(source, R.id.activity_privacy_view, "field 'privacyView'");
        target.privacyView = view;
        view = (View) finder.findRequiredView(source, R.id.addActContent, "field 'inputEdit'");
        target.inputEdit = (EditText) finder.castView(view, R.id.addActContent, "field 'inputEdit'");
        view = (View) finder.findRequiredView(source, R.id.task_priority_view, "field 'priorityView'");
        target.priorityView = view;
        view = (View) finder.findRequiredView(source, R.id.addActCalendar, "field 'typeSpinner'");
        target.typeSpinner = (Spinner) finder.castView(view, R.id.addActCalendar, "field 'typeSpinner'");
        view = (View) finder.findRequiredView(source, R.id.header_title, "field 'title'");
        target.title = (TextView) finder.castView(view, R.id.header_title, "field 'title'");
        view = (View) finder.findRequiredView(source, R.id.addActSecrity, "field 'secrityGroup'");
        target.secrityGroup = (RadioGroup) finder.castView(view, R.id.addActSecrity, "field 'secrityGroup'");
        view = (View) finder.findRequiredView(source, R.id.header_back, "field 'backV'");
        target.backV = view;
        view = (View) finder.findRequiredView(source, R.id.contentlength, "field 'lengthTips'");
        target.lengthTips = (TextView) finder.castView(view, R.id.contentlength, "field 'lengthTips'");
        view = (View) finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
        target.operateTv = (TextView) finder.castView(view, R.id.header_operate, "field 'operateTv'");
        view = (View) finder.findRequiredView(source, R.id.addTaskPropertity, "field 'priorityGroup'");
        target.priorityGroup = (RadioGroup) finder.castView(view, R.id.addTaskPropertity, "field 'priorityGroup'");
        view = (View) finder.findRequiredView(source, R.id.calendar_add_act_choose_date, "field 'timeSelectorV'");
        target.timeSelectorV = view;
        view = (View) finder.findRequiredView(source, R.id.addEndActHour, "field 'endHour'");
        target.endHour = (TextView) finder.castView(view, R.id.addEndActHour, "field 'endHour'");
        view = (View) finder.findRequiredView(source, R.id.addStartActHour, "field 'startHour'");
        target.startHour = (TextView) finder.castView(view, R.id.addStartActHour, "field 'startHour'");
        view = (View) finder.findRequiredView(source, R.id.linear_choose_addtype, "field 'typeSelectorV'");
        target.typeSelectorV = view;
    }

    /**
     * Clears every field that bind assigned, so the target keeps no references to the old views.
     * Each line is independent, so their order does not matter.
     */
    @Override
    public void unbind(final T target) {
        target.privacyView = null;
        target.inputEdit = null;
        target.priorityView = null;
        target.typeSpinner = null;
        target.title = null;
        target.secrityGroup = null;
        target.backV = null;
        target.lengthTips = null;
        target.operateTv = null;
        target.priorityGroup = null;
        target.timeSelectorV = null;
        target.endHour = null;
        target.startHour = null;
        target.typeSelectorV = null;
    }
}
