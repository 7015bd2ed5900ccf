package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.homeworkdto.HWClassesDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose which classes receive homework and returns the choice to the caller. The
 * class list comes from the intent extras ("CacheClassDatas", with "Receivers" marking the
 * selected classes), or from FindClassesTask when no cached list arrives. datas backs the list
 * adapter. selectedClassCount is changed by every selection handler, and refreshChooseCount reads
 * it to set the header button and the select-all box. The header button returns the selected
 * classes together with the full cached list, with RESULT_OK.
 */
public class HWReceiverActivity extends BaseActivity {
	@Bind(R.id.ll_choose_all)
	LinearLayout chooseAllLL;
	@Bind(R.id.all_receiver_checkbox)
	CheckBox allReceiverCkb;
	@Bind(R.id.classes_list)
	ListView classesList;
	private HWReceiverAdapter adapter;
	private HeaderView headerView;
	private RotateImageView headerBack;
	private TextView headerRightTextView;
	private LayoutInflater inflater;
	private AppContext appContext;
	private Resources res;
	/**
	 * datas is what the list shows, cacheClassDatas is the full list handed back so a later
	 * opening can skip loading, and cacheSelectedClassDatas holds the selection passed in.
	 */
	private ArrayList<HWClassesDTO> datas = new ArrayList<HWClassesDTO>();
	private ArrayList<HWClassesDTO> cacheClassDatas = new ArrayList<HWClassesDTO>();
	private ArrayList<HWClassesDTO> cacheSelectedClassDatas = new ArrayList<HWClassesDTO>();
	/**
	 * Row views cached in each convertView's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	static class ViewHolder {
		private TextView tv_class_name;
		private CheckBox cb_class_selected;
	}
	/**
	 * Not recomputed from the isSelected flags; each handler adjusts it, so it must change with
	 * every flag change.
	 */
	private int selectedClassCount = 0;
	private final static int REQUEST_SUSSECC = 1000;
	private final static int REQUEST_ERROR = 1002;
	private final static int NETWORK_ERROR = 1003;

	@Deprecated
	private MyHandler mHandler = new MyHandler(this);
	@Deprecated
	static class MyHandler extends Handler{
		WeakReference<HWReceiverActivity> reference;
		public MyHandler(HWReceiverActivity a){
			reference = new WeakReference<HWReceiverActivity>(a);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HWReceiverActivity activity = reference.get();
			switch (msg.what) {
			case REQUEST_SUSSECC:
				// On success, msg.obj is expected to be an ArrayList of HWClassesDTO, which
				// replaces datas.
				ArrayList<HWClassesDTO> mList = (ArrayList<HWClassesDTO>) msg.obj;
				activity.datas.clear();
				activity.datas.addAll(mList);
				activity.adapter.notifyDataSetChanged();
				break;
			case REQUEST_ERROR:
				break;
			case NETWORK_ERROR:
				FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Turns each ClassModel into an unselected HWClassesDTO with its id as a string. The same
	 * objects go into both cacheClassDatas and datas, so selection changes in the list also show
	 * in the cached list that is returned. An empty result leaves both lists unchanged.
	 */
	private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
		@Override
		public void onSucess(List<ClassModel> result) {
			if (result.size() > 0) {
				cacheClassDatas.clear();
				List<HWClassesDTO> tempList = new ArrayList<HWClassesDTO>();
				for (ClassModel classModel : result) {
					HWClassesDTO homeClassDTO = new HWClassesDTO();
					homeClassDTO.setSelected(false);
					homeClassDTO.setId(String.valueOf(classModel.getId()));
					homeClassDTO.setName(classModel.getName());
					tempList.add(homeClassDTO);
				}
				cacheClassDatas.addAll(tempList);
				datas.clear();
				datas.addAll(tempList);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(HWReceiverActivity.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_receivers_layout);
		
		appContext = (AppContext) this.getApplication();
		res = appContext.getResources();
		
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before refreshChooseCount, which reads headerRightTextView.
		initHeader(savedInstanceState);
		adapter = new HWReceiverAdapter();
		classesList.setAdapter(adapter);
		classesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips one class and moves the count with it. Example: with 2 of 3 selected,
				// checking the third brings the count to 3, which is at least datas.size(), so the
				// all box is checked; unchecking any class clears it.
				HWClassesDTO classDTO = adapter.getItem(position);

				boolean preStatus = classDTO.isSelected();
				classDTO.setSelected(!preStatus);// 更新显示状态
				if (!preStatus) {
					selectedClassCount +=1;
					if (selectedClassCount >= datas.size()) {
						allReceiverCkb.setChecked(true);
					}
				} else {
					selectedClassCount -= 1;
					if (allReceiverCkb.isChecked()) {
						allReceiverCkb.setChecked(false);
					}
				}
				adapter.notifyDataSetChanged();
				refreshChooseCount();
			}
		});
		chooseAllLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// preStatus here is the new state: true unless every class is already selected.
				// With 1 of 3 selected, a tap selects all and sets the count to 3; with 3 of 3, it
				// clears all and sets the count to 0.
				boolean preStatus = selectedClassCount >= datas.size() ? false : true;
				if(preStatus){
					selectedClassCount = datas.size();
				}else{
					selectedClassCount = 0;
				}
				allReceiverCkb.setChecked(preStatus);
				for(HWClassesDTO data : datas){
					data.setSelected(preStatus);
				}
				adapter.notifyDataSetChanged();
				refreshChooseCount();
			}
		});
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			//已选的班级
			cacheSelectedClassDatas = extras.getParcelableArrayList("Receivers");
			if (null == cacheSelectedClassDatas) {
				cacheSelectedClassDatas = new ArrayList<HWClassesDTO>();
			}
			//缓存的班级
			cacheClassDatas = extras.getParcelableArrayList("CacheClassDatas");
			if (null == cacheClassDatas) {
				cacheClassDatas = new ArrayList<HWClassesDTO>();
			}
			//比较取得已选班级
			if (cacheSelectedClassDatas.size() > 0 && cacheClassDatas.size() > 0) {
				for (HWClassesDTO classDTO : cacheClassDatas) {
					classDTO.setSelected(false);
					for (HWClassesDTO selectedClassDTO : cacheSelectedClassDatas) {
						if (classDTO.getId().equals(selectedClassDTO.getId())) {
							classDTO.setSelected(true);
							break;
						}
					}
				}
				selectedClassCount = cacheSelectedClassDatas.size();
			}
		} 
		
		// A non-empty cached list is shown directly, with no network request.
		if (cacheClassDatas.size() > 0) {
			datas.clear();
			datas.addAll(cacheClassDatas);
			adapter.notifyDataSetChanged();
			refreshChooseCount();
		} else {
			loadClasses();
		}
	}

	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_add_receiver_title);
		headerBack = headerView.getRivBack();
		headerRightTextView = headerView.getOperateTextView();
		// Hidden at first; refreshChooseCount shows it once the count goes above zero.
		headerRightTextView.setVisibility(View.GONE);
		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HWReceiverActivity.this.finish();
			}
		});

		headerRightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ArrayList<HWClassesDTO> selectedClassDatas = new ArrayList<HWClassesDTO>();
				// Only classes flagged as selected go back as "Receivers"; the full cached list
				// goes back too, so it can be passed in again next time.
				for (HWClassesDTO data : datas) {
					if (data.isSelected()) {
						selectedClassDatas.add(data);
					}
				} 
				
				bundle.putParcelableArrayList("Receivers", selectedClassDatas);
				bundle.putParcelableArrayList("CacheClassDatas", cacheClassDatas);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});

	}
	/**
	 * A count of zero only resets the label and never hides the button once shown. Any other count
	 * shows the button with the count formatted into its label. The all box is then checked when
	 * the count is at least datas.size(), which also holds for 0 of 0 on an empty list.
	 */
	private void refreshChooseCount() {
		if (selectedClassCount == 0) {
			if(headerRightTextView.getVisibility() == View.VISIBLE){
				headerRightTextView.setText(getString(R.string.confirm));
			}
		} else {
			if (headerRightTextView.getVisibility() == View.GONE) {
				headerRightTextView.setVisibility(View.VISIBLE);
			}
			headerRightTextView.setText(getString(
					R.string.hw_homework_add_receiver_comfirm,
					selectedClassCount));
		}
		
		if (selectedClassCount >= datas.size() && ! allReceiverCkb.isChecked()) {
			allReceiverCkb.setChecked(true);
		}
	}
	/**
	 * 加载班级
	 */
	private void loadClasses(){
		FindClassesTask findClassesTask = new FindClassesTask(this);
		findClassesTask.setTaskListener(classTaskListener);
		findClassesTask.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		// Sends the host's id and the "homework" tag; results arrive in classTaskListener.
		findClassesTask.execute(appContext.getHost().getId(),"homework");
	}

	/**
	 * Reads the activity's datas directly, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	class HWReceiverAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public HWClassesDTO getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}


		/**
		 * Sets every class to isCheck and the count to all or zero. An empty list returns without
		 * any change. The all box and the header label are not updated here.
		 */
		public void changeAllCheckedStatus(boolean isCheck) {

			if (datas == null || datas.size() == 0) {
				return;
			}

			if (isCheck) {
				selectedClassCount = datas.size();
			} else {
				selectedClassCount = 0;
			}

			for (HWClassesDTO classDTO : datas) {
				classDTO.setSelected(isCheck);
			}
			
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				// Inflated without a parent; rows are reused through convertView after that.
				convertView = inflater.inflate(
						R.layout.item_hw_receiver_layout, null);
				holder = new ViewHolder();
				holder.tv_class_name = (TextView) convertView
						.findViewById(R.id.tv_class_name);
				holder.cb_class_selected = (CheckBox) convertView
						.findViewById(R.id.cb_class_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HWClassesDTO classDTO = datas.get(position);
			holder.tv_class_name.setText(classDTO.getName());
			// Both states are set explicitly, because a recycled row still carries the previous
			// class's check state.
			if(classDTO.isSelected()){
				holder.cb_class_selected.setChecked(true);
			}else{
				holder.cb_class_selected.setChecked(false);
			}

			return convertView;
		}
	}
}
