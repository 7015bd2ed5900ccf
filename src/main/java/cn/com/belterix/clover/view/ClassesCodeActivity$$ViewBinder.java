/*
 * Copies the views of a ClassesCodeActivity layout into the activity's bound fields and later
 * clears them. bind asks the ButterKnife Finder for each id in source as a required view. It then
 * either assigns the view as it is or, for typed fields, passes it through castView to the field's
 * declared type. unbind sets the same thirteen fields back to null. The quoted field descriptions
 * are only handed to the Finder next to each id.
 */
package cn.com.belterix.clover.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

public class ClassesCodeActivity$$ViewBinder<T extends ClassesCodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable serves every lookup; each result is stored in its field before the
        // next lookup overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.parent_layout, "field 'parent_layout'");
        // parent_layout, bLinear and view_load_fail are declared as plain View in the activity, so
        // they take the found view without a cast.
        target.parent_layout = view;
        view = finder.findRequiredView(source, R.id.joinClass, "field 'joinClassTv'");
        // castView returns the type inferred from the field it is assigned to, a TextView here;
        // the same pattern gives ImageView for the two arrow buttons and ViewPager for mViewPager.
        target.joinClassTv = finder.castView(view, R.id.joinClass, "field 'joinClassTv'");
        view = finder.findRequiredView(source, R.id.classCode, "field 'classCodeTv'");
        target.classCodeTv = finder.castView(view, R.id.classCode, "field 'classCodeTv'");
        view = finder.findRequiredView(source, R.id.createClass, "field 'createClassTv'");
        target.createClassTv = finder.castView(view, R.id.createClass, "field 'createClassTv'");
        view = finder.findRequiredView(source, R.id.navText, "field 'navTextTv'");
        target.navTextTv = finder.castView(view, R.id.navText, "field 'navTextTv'");
        view = finder.findRequiredView(source, R.id.mViewPager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.mViewPager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.directorName, "field 'directorNameTv'");
        target.directorNameTv = finder.castView(view, R.id.directorName, "field 'directorNameTv'");
        view = finder.findRequiredView(source, R.id.classMembers, "field 'classMembersTv'");
        target.classMembersTv = finder.castView(view, R.id.classMembers, "field 'classMembersTv'");
        view = finder.findRequiredView(source, R.id.btnRightSlide, "field 'btnRightSlide'");
        target.btnRightSlide = finder.castView(view, R.id.btnRightSlide, "field 'btnRightSlide'");
        view = finder.findRequiredView(source, R.id.b_linear, "field 'bLinear'");
        target.bLinear = view;
        view = finder.findRequiredView(source, R.id.btnLeftSlide, "field 'btnLeftSlide'");
        target.btnLeftSlide = finder.castView(view, R.id.btnLeftSlide, "field 'btnLeftSlide'");
        view = finder.findRequiredView(source, R.id.view_load_fail, "field 'view_load_fail'");
        target.view_load_fail = view;
        view = finder.findRequiredView(source, R.id.className, "field 'classNameTv'");
        target.classNameTv = finder.castView(view, R.id.className, "field 'classNameTv'");
    }

    @Override
    public void unbind(T target) {
        // Each field bound above is nulled here, which drops the activity's references to the
        // layout's views; bind and unbind have to cover the same set of fields.
        target.parent_layout = null;
        target.joinClassTv = null;
        target.classCodeTv = null;
        target.createClassTv = null;
        target.navTextTv = null;
        target.mViewPager = null;
        target.directorNameTv = null;
        target.classMembersTv = null;
        target.btnRightSlide = null;
        target.bLinear = null;
        target.btnLeftSlide = null;
        target.view_load_fail = null;
        target.classNameTv = null;
    }
}
