/*
 * Lets the user choose notice receivers: roles through three checkboxes, and grades with their
 * classes through an expandable list built from gradeList. Three aggregate boxes are recomputed by
 * checkAllStatus after each tap: roleBox covers the roles, receiverBox covers the grades and
 * allBox covers both. Checkbox states are saved through SettingManager in onStop and restored in
 * onResume. setGradeList must be called before onCreateView, because the adapter is built from
 * that list. The OK button requires at least one role and one grade or class, builds a role string
 * and a label, passes them to the listener and pops the back stack.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.SNoticeReceiverAdapter;
import cn.com.belterix.clover.adapter.SNoticeReceiverAdapter.SNoticeReceiverOperation;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseFragment;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.utils.CollectionUtils;

import java.util.List;

/**
 * Serves as the click listener for all six checkboxes registered in initCheckedListener; onClick
 * dispatches on the view id.
 */
public class SNoticeReceiversFragment extends BaseFragment implements OnClickListener, OnItemClickListener {
	
	private View root;
	@Bind(R.id.header_operate)
	TextView operateTv;
	@Bind(R.id.notifacation_receiver_checkbox_parent)
	CheckBox parentBox;
	@Bind(R.id.notifacation_receiver_checkbox_teacher)
	CheckBox teacherBox;
	@Bind(R.id.header_title)
	TextView titleTv;
	@Bind(R.id.header_back)
	View back;
	@Bind(R.id.notifacation_receiver_checkbox_student)
	CheckBox studentBox;
	@Bind(R.id.all_receiver_role_checkbox)
	CheckBox roleBox;
	@Bind(R.id.all_receiver_grade_checkbox)
	CheckBox receiverBox;
	@Bind(R.id.listview)
	ExpandableListView lvContent;
	@Bind(R.id.ll_choose_all)
	LinearLayout llChooseAll;
	@Bind(R.id.all_receiver_checkbox)
	CheckBox allBox;
	
	/**
	 * Grades shown as list groups, each TagItem holding its classes in getClazzs. It is set by
	 * setGradeList before the view is created and cleared in onDestroy.
	 */
	private List<TagItem> gradeList;
	private SNoticeReceiverAdapter adapter;
	private onSelectedListener selectedListener;
	/**
	 * hasTeacher, hasParent and hasStudent mirror the role checkboxes; the OK button needs at
	 * least one of them to be true.
	 */
	private boolean hasTeacher = false;
	private boolean hasParent = false;
	private boolean hasStudent = false;
	private SettingManager setting;
	private LoadingWindow loading;
	/**
	 * Records that loadComplete ran, so initLoading does not show the loading window when the data
	 * arrived before the view existed.
	 */
	private boolean loadComplete = false;
	
	public void setGradeList(List<TagItem> gradeList) {
		this.gradeList = gradeList;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = AppContext.getInstance().getSettingManager();
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.s_notice_receivers, null);
		
		adapter = new SNoticeReceiverAdapter(gradeList, getActivity());
		adapter.setOperation(operation);
		
		// Passing null removes the default expand arrow on groups.
		lvContent.setGroupIndicator(null);
		lvContent.setAdapter(adapter);
		
		lvContent.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Child taps go through the same operation object the adapter uses. Returning true
				// marks the click as handled.
				operation.onChildSelect(groupPosition, childPosition);
				return true;
			}
		});
		
		llChooseAll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the row toggles allBox through performClick, which reaches onClick with
				// the all_receiver_checkbox id exactly like a tap on the box itself.
				allBox.performClick();
			}
		});
		
		initHeader();
		initCheckedListener();
		
		initLoading();
		
		return root;
	}
	
	/**
	 * Clears all six boxes and registers this fragment as their listener; onResume later restores
	 * the saved states.
	 */
	private void initCheckedListener(){
		
		teacherBox.setChecked(false);
		teacherBox.setOnClickListener(this);
		
		parentBox.setChecked(false);
		parentBox.setOnClickListener(this);
		
		studentBox.setChecked(false);
		studentBox.setOnClickListener(this);
		
		allBox.setChecked(false);
		allBox.setOnClickListener(this);
		
		roleBox.setChecked(false);
		roleBox.setOnClickListener(this);
		
		receiverBox.setChecked(false);
		receiverBox.setOnClickListener(this);
	}
	
	/**
	 * Before the view or the list exists, this only sets the flag. Otherwise it dismisses the
	 * loading window, then refreshes the adapter for a non-empty list or pops the fragment for an
	 * empty one.
	 */
	public void loadComplete(){
		loadComplete = true;
		if(root == null || gradeList == null)
			return;
		if(loading != null)
			loading.dismiss();
		if(adapter != null && gradeList.size() > 0)
			adapter.notifyDataSetChanged();
		else
			getActivity().getSupportFragmentManager().popBackStack();
	}
	
	private void initLoading(){
		loading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
		if(!loadComplete)
			loading.show();
	}
	
	private void initHeader(){
		titleTv.setText(R.string.view_tweet_publish_receiver_select);
		operateTv.setVisibility(View.VISIBLE);
		operateTv.setText(R.string.tv_ok);
		operateTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no grades, the screen closes without calling the listener.
				if(gradeList.size() == 0) {
					getActivity().getSupportFragmentManager().popBackStack();
					return ;
				} 
				// A grade counts as chosen when its group is selected or any of its classes is
				// checked. The inner break only leaves the class loop; the isSeleted guard makes
				// the remaining outer iterations do nothing.
				if(hasParent || hasStudent || hasTeacher){
					boolean isSeleted = false;
					for (int i = 0; i < gradeList.size(); i++) {
						if(!isSeleted){
							if(gradeList.get(i).isSelected()){
								isSeleted = true;
								break;
							} else if(gradeList.get(i).getClazzs() != null) {
								for(ClassNoticeReceiver r : gradeList.get(i).getClazzs()){
									if(r.isChecked()){
										isSeleted = true;
										break;
									}
								}
							}
						}
					}
					if(!isSeleted){
						FoxToast.showWarning(getActivity(), R.string.select_grade, 100);
						return;
					}
					// Example: with teacher and student checked, roles becomes "teacher,student"
					// and receiver becomes "(" + teacher label + "、" + student label + ")". At
					// least one role is set in this branch, so each buffer ends with a separator
					// for deleteCharAt to remove.
					StringBuffer roles = new StringBuffer();
					StringBuffer receiver = new StringBuffer();
					receiver.append("(");
					if(hasTeacher){
						receiver.append(getString(R.string.role_teacher) + "、");
						roles.append("teacher,");
					}
					if(hasParent){
						receiver.append(getString(R.string.role_parent) + "、");
						roles.append("parent,");
					}
					if(hasStudent){
						receiver.append(getString(R.string.role_student) + "、");
						roles.append("student,");
					}
					receiver.deleteCharAt(receiver.length()-1);
					roles.deleteCharAt(roles.length()-1);
					receiver.append(")");
					if(selectedListener != null)
						selectedListener.onFinishSelected(roles, receiver.toString(), allBox.isChecked());
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					// With no role checked, a warning is shown and the screen stays open.
					FoxToast.showWarning(getActivity(), R.string.view_publish_no_roles,Toast.LENGTH_LONG);
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}
	
	/**
	 * Only group 0 is affected: the teacher toggle enables or disables the first grade item.
	 * Disabling also clears its selection. Enabling selects it again if the grade box or the all
	 * box is checked. The adapter is then refreshed.
	 */
	private void setItemEnabled(boolean enabled){
		if(adapter.getGroupCount() == 0)
			return;
		TagItem tagItem = (TagItem) adapter.getGroup(0);
		if(tagItem == null)
			return;
		tagItem.setEnabled(enabled);
		if(!enabled)
			tagItem.setSelected(false);
		else if(enabled && (receiverBox.isChecked() || allBox.isChecked())) {
			tagItem.setSelected(true);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnSelectedListener(onSelectedListener listener){
		this.selectedListener = listener;
	}
	
	public interface onSelectedListener{
		/**
		 * 
		 * @param role StringBuffer:"teacher,parent"
		 * @param receiver String:"(教师、学生)"
		 */
		public void onFinishSelected(StringBuffer role, String receiver, boolean allChecked);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the listener and list references when the fragment is destroyed.
		this.selectedListener = null;
		this.gradeList = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TagItem tagItem = gradeList.get(position);
		// A disabled item with the id "certified_teachers" only shows a warning and is not
		// toggled. Any other item flips its selection, and the aggregates are recomputed.
		if(!tagItem.isEnabled() && "certified_teachers".equals(tagItem.getId())) {
			FoxToast.showWarning(getActivity(), R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
			return;
		}
		if(tagItem.isSelected()){
			tagItem.setSelected(false);
		} else {
			tagItem.setSelected(true);
		}
		checkAllStatus();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Each box's state is stored under its own resource id turned into a string; onResume
		// reads these same keys back.
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_teacher), teacherBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_parent), parentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_student), studentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_checkbox), allBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_role_checkbox), roleBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_grade_checkbox), receiverBox.isChecked());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the role flags together with their boxes. When hasTeacher is true, group 0 is
		// enabled again; when it is false, setItemEnabled is not called, so the item keeps its
		// current flag.
		hasTeacher = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_teacher));
		teacherBox.setChecked(hasTeacher);
		if(hasTeacher)
			setItemEnabled(hasTeacher);
		hasParent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_parent));
		parentBox.setChecked(hasParent);
		hasStudent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_student));
		studentBox.setChecked(hasStudent);
		allBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_checkbox)));
		roleBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_role_checkbox)));
		receiverBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_grade_checkbox)));
	}

	@Override
	public void onClick(View v) {
		// The clicked box has already toggled when this runs, so isChecked returns the new state.
		// For example, checking allBox sets every role and every enabled grade. checkAllStatus
		// then brings the aggregate boxes back in line.
		switch (v.getId()) {
		case R.id.all_receiver_checkbox:
			checkRoleCheckBox(allBox.isChecked());
			checkGradeCheckBox(allBox.isChecked());
			break;
		case R.id.all_receiver_role_checkbox:
			checkRoleCheckBox(roleBox.isChecked());
			break;
		case R.id.notifacation_receiver_checkbox_teacher:
			hasTeacher = teacherBox.isChecked();
			setItemEnabled(hasTeacher);
			break;
		case R.id.notifacation_receiver_checkbox_parent:
			hasParent = parentBox.isChecked();
			break;
		case R.id.notifacation_receiver_checkbox_student:
			hasStudent = studentBox.isChecked();
			break;
		case R.id.all_receiver_grade_checkbox:
			checkGradeCheckBox(receiverBox.isChecked());
			break;
		}
		checkAllStatus();
	}
	
	/**
	 * Sets roleBox, the three role boxes and their flags to one value, and enables or disables
	 * group 0 to match.
	 */
	private void checkRoleCheckBox(boolean isCheck){
		roleBox.setChecked(isCheck);
		teacherBox.setChecked(isCheck);
		parentBox.setChecked(isCheck);
		studentBox.setChecked(isCheck);
		hasStudent = hasParent = hasTeacher = isCheck;
		setItemEnabled(isCheck);
	}
	
	/**
	 * When isCheck is true, selects every enabled grade and all of its classes; disabled grades
	 * are always cleared. With no adapter or an empty list, only receiverBox is set.
	 */
	private void checkGradeCheckBox(boolean isCheck){
		receiverBox.setChecked(isCheck);
		if(adapter == null || CollectionUtils.isEmpty(gradeList))
			return;
		for(TagItem item : gradeList){
			if(item.isEnabled() && isCheck) {
				item.setSelected(true);
				setChildCheck(item.getClazzs(), true);
			} else {
				item.setSelected(false);
				setChildCheck(item.getClazzs(), false);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * receiverBox is checked when the enabled-and-selected grades plus the disabled grades make up
	 * the whole list. Example: 3 grades, 1 disabled and 2 selected gives 2 + 1 = 3, so the box is
	 * checked; if one enabled grade is unselected, 1 + 1 = 2 and it is unchecked. With an empty
	 * list, receiverBox is left as it is. roleBox needs all three roles, and allBox needs both
	 * roleBox and receiverBox.
	 */
	private void checkAllStatus(){
		if(adapter != null){
			List<TagItem> list = adapter.getGroupList();
			if(!CollectionUtils.isEmpty(list)){
				int checkCount = 0;
				int enableCount = 0;
				for(TagItem item : list){
					if(item.isEnabled() && item.isSelected())
						checkCount++;
					else if(!item.isEnabled())
						enableCount ++;
				}
				if(checkCount + enableCount == list.size())
					receiverBox.setChecked(true);
				else
					receiverBox.setChecked(false);
				adapter.notifyDataSetChanged();
			}
		}
		if(teacherBox.isChecked() && parentBox.isChecked() && studentBox.isChecked()){
			roleBox.setChecked(true);
		} else {
			roleBox.setChecked(false);
		}
		if(receiverBox.isChecked() && roleBox.isChecked()){
			allBox.setChecked(true);
		} else {
			allBox.setChecked(false);
		}
	}
	
	/**
	 * Handles group taps coming from the adapter and class taps coming from the child click
	 * listener; both end in checkAllStatus.
	 */
	private SNoticeReceiverOperation operation = new SNoticeReceiverOperation() {
		
		@Override
		public void onGroupSelect(int groupIndex) {
			TagItem groupItem = gradeList.get(groupIndex);
			if(groupItem == null)
				return;
			if(groupItem.isSelected()) {
				groupItem.setSelected(false);
				setChildCheck(groupItem.getClazzs(), false);
			} else {
				groupItem.setSelected(true);
				setChildCheck(groupItem.getClazzs(), true);
			}
			checkAllStatus();
		}
		
		@Override
		public void onChildSelect(int groupIndex, int childIndex) {
			TagItem groupItem = gradeList.get(groupIndex);
			if(groupItem == null)
				return;
			ClassNoticeReceiver receiver = groupItem.getClazzs().get(childIndex);
			if(receiver == null)
				return;
			if(!receiver.isChecked()) {
				receiver.setChecked(true);
				int checkCount = 0;
				for(ClassNoticeReceiver info : groupItem.getClazzs()){
					if(info.isChecked())
						checkCount++;
				}
				if(checkCount == groupItem.getClazzs().size())
					groupItem.setSelected(true);
			} else {
				receiver.setChecked(false);
				if(groupItem.isSelected())
					groupItem.setSelected(false);
			}
			checkAllStatus();
		}
	};
	
	/**
	 * A null class list is ignored.
	 */
	private void setChildCheck(List<ClassNoticeReceiver> list, boolean check){
		if(list == null)
			return;
		for(ClassNoticeReceiver receiver : list){
			receiver.setChecked(check);
		}
	}
}
