/*
 * Lists the host's courses page by page on top of ListFragment. onRefresh and onLoadMore set the
 * page and start a SelectCourseTask whose listener, ListFragment's TaskListenerAdapter, fills
 * datas. CourseAdapter does not show datas directly: each call to its notifyDataSetChanged
 * rebuilds the shown rows from datas and the keyword. Both page loads and the filter dialog
 * therefore go through that one method.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.album.task.SelectCourseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's courses, page by page (SelectCourseTask), with pull to refresh and load more. The
 * header's filter button asks for a name; only courses whose name contains it are shown (an empty
 * name shows all again).
 */
public class CourseListFragment extends ListFragment<List<ClassCourse>, ClassCourse> {

	private CourseAdapter mAdapter;
	private SelectCourseTask mTask;
	/**
	 * Filter text; the empty string means no filter. It is set only by the dialog's confirm
	 * button, trimmed.
	 */
	private String keyword = "";

	/** Opens the name filter. */
	public void onFilterBtnClick() {
		if (getActivity() == null) return;
		final EditText input = new EditText(getActivity());
		input.setHint(R.string.course_filter_hint);
		input.setText(keyword);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tv_sort)
				.setView(input)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						keyword = input.getText().toString().trim();
						mAdapter.notifyDataSetChanged();
						// The empty status follows the filtered count, so a keyword that matches
						// nothing shows "no data" even while datas holds rows.
						updateEmptyStatus(mAdapter.getCount() == 0);
					}
				}).show();
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Hides "no data" while the first page loads.
		updateEmptyStatus(false);
		// 273 makes TaskListenerAdapter replace the rows; the 272 used by onLoadMore appends them.
		loadCourses(273);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request, and TaskListenerAdapter lowers it again if this load
		// fails.
		page++;
		loadCourses(272);
	}

	private void loadCourses(int type) {
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask = new SelectCourseTask(app);
		mTask.setTaskListener(new TaskListenerAdapter(type));
		// The page number and page size go to the task as strings.
		mTask.asynExecute(String.valueOf(page), String.valueOf(pageLimit));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_course_list;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new CourseAdapter();
		}
		return mAdapter;
	}

	/** Rows of datas whose name contains the keyword. */
	private class CourseAdapter extends BaseAdapter {

		private final List<ClassCourse> shown = new ArrayList<ClassCourse>();

		@Override
		public void notifyDataSetChanged() {
			// The filter runs here, so getCount and getItem only ever see shown. For example,
			// keyword "Math" over "Math A" and "Art" leaves one row, at position 0. Matching is
			// case-sensitive, and a course with a null name is kept only when the keyword is
			// empty.
			shown.clear();
			for (ClassCourse course : datas) {
				String name = course.getCourseName();
				if (keyword.length() == 0 || (name != null && name.contains(keyword))) {
					shown.add(course);
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public ClassCourse getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			((TextView) convertView).setText(getItem(position).getCourseName());
			return convertView;
		}
	}
}
