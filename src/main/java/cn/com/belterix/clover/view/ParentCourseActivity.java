/*
 * Hosts a CourseListFragment under a header. onCreate sets the layout, wires the header, then puts
 * the fragment into fragment_container. The operate button, labelled as sort, forwards clicks to
 * the fragment's onFilterBtnClick, and back finishes the activity.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.fragment.CourseListFragment;

import com.ioc.view.BaseActivity;

public class ParentCourseActivity extends BaseActivity {
	
	private TextView header_title;
	private TextView header_operate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_parent_course);
		initHeader();
		// Kept in a field so the header's click listener can reach the fragment.
		courseView = new CourseListFragment();
		addFragment(courseView);
	}
	private CourseListFragment courseView;
	
	public void addFragment(Fragment f) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, f);
		// Commits even if state has already been saved, without throwing; such a transaction may
		// be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	private void initHeader() {
		header_operate = (TextView) findViewById(R.id.header_operate);
		header_operate.setText(R.string.tv_sort);
		header_operate.setVisibility(View.VISIBLE);
		header_operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(courseView != null) {
					courseView.onFilterBtnClick();
				}
			}
		});
		
		header_title = (TextView) findViewById(R.id.header_title);
		String title = getString(R.string.header_course_student);
		header_title.setText(title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
