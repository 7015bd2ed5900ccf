/*
 * Shows the user's forum groups in a pull-to-refresh list. A tap either opens the group's chat or,
 * when started with viewFlag "forward_view", asks to confirm forwarding a message to that group.
 * Each onResume and each pull-down runs requestDatas, whose background task refreshes the forum
 * list held by AppContext and copies it into datas, which GroupAdapter renders. The header's plus
 * button leads to a popup for creating a group, or straight to QR scanning, and onActivityResult
 * routes the scan result to a group-join screen or a generic scan screen. viewFlag and
 * forwardContent must be read from the launch extras before initHeaderView runs, because they
 * decide whether the plus button is shown.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class StudentsGroupActivity extends BaseActivity 
								   implements RefreshListView.OnTaskDoingListener, AdapterView.OnItemClickListener{

	@Bind(R.id.listView) RefreshListView   mListView;
	
	/**
	 * Backing list for GroupAdapter; each successful load replaces its whole contents, and
	 * onItemClick and getView index it directly.
	 */
	private ArrayList<ForumDTO>            datas = new ArrayList<ForumDTO>();
	private GroupAdapter                   adapter;
	/**
	 * The most recently started load, kept so that a newer load or onDestroy can cancel it.
	 */
	private BaseTask<Void, List<ForumDTO>> requestDatasTask;
	private AppContext                     appContext;
	/**
	 * Launch mode read from the extras; "forward_view" hides the plus button and turns item taps
	 * into forward confirmations.
	 */
	private String                         viewFlag;
	private XmppMsg                        forwardContent;
	private LayoutInflater                 inflater;
	public HttpUtils                       httpUtils;
	private BitmapManager                  bitmapManager;
	private FoxConfirmDialog               forwardDialog;
	private HeaderView                     headerView;
	private RotateImageView                rivPlus;
	/**
	 * Created on the first plus tap and reused afterwards.
	 */
	private RTListWindow                   mListWindow;
	private List<OperItem>                 operList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.students_group_layout);
		appContext = (AppContext) getApplication();
		httpUtils  = (HttpUtils)BeanFactoryProxy.getBean("httpUtils"); 
		bitmapManager = appContext.getBitmapManager();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Extras may be absent, in which case viewFlag stays null and the screen acts as a plain
		// group list.
		Bundle b = getIntent().getExtras();
		if(b != null){
			viewFlag         = b.getString("viewFlag");
			forwardContent   = (XmppMsg)b.getSerializable("forwardContent");
		}
		initHeaderView(savedInstanceState);
		adapter = new GroupAdapter();
		mListView.setAdapter(adapter);
		// Starts the loading animation while the first load runs; the footer is removed because
		// loadMoreData does nothing and the list is not paged.
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		mListView.removeFooterView();
		mListView.setOnItemClickListener(this);
		mListView.setOnTaskDoingListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the activity returns to the foreground, so groups created or joined
		// on other screens appear without a manual refresh.
		requestDatas();
	}
	
	@Override
	protected void onDestroy() {
		// Stops a load still in progress so that it does not keep running after the activity is
		// gone.
		if(requestDatasTask != null) {
			requestDatasTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
     * 初始化headerView
     * @param bundle
     */
    private void initHeaderView(Bundle bundle){
    	headerView = new HeaderView(this, ViewType.STUDENT_GROUP);
		headerView.onCreate(bundle);
		headerView.setTitle(getResources().getString(R.string.interaction_group));
		
		rivPlus = headerView.getRivPlus();
		// The plus button is hidden in forward mode, and also in the notice version when the host
		// is not a teacher.
		if((viewFlag != null && "forward_view".equals(viewFlag)) || (appContext.isNoticeVersion() && !appContext.getHost().isTeacher())){
			rivPlus.setVisibility(View.GONE);
		}else{
			rivPlus.setVisibility(View.VISIBLE);
			rivPlus.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Users allowed to create groups get the two-item popup; others go straight to
					// the QR scanner.
					if(appContext.isCreateForum()){
						showListPopup();
		        	}else{
		        		UIhelper.StartActionForScanQR(StudentsGroupActivity.this);
		        	}
				}
			});
		}
    }
    
    /**
     * 显示自定义的popupwindow
     */
    private void showListPopup() {
        if(mListWindow == null){
        	mListWindow = new RTListWindow(this);
        	// initOperList is only called here, inside the null check, so its two items are added
        	// once even though it appends on every call.
        	mListWindow.setList(initOperList());
            mListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Item 0 is the create entry, and it only counts while creation is still
					// allowed; any other tap falls through to QR scanning.
					if(position == 0 && appContext.isCreateForum()){
						// Creating requires OperAuthorVerify to pass; otherwise the join-class
						// dialog is shown instead of the contacts picker.
						if(appContext.OperAuthorVerify()){
							Fragment fragment = new ContactsFragment();
							Bundle b = new Bundle();
							b.putString("ViewFlag", "group_view");
							fragment.setArguments(b);
							UIhelper.addFragmentToStack(StudentsGroupActivity.this,fragment);
						}else{
							UIhelper.showJoinClassDialog(StudentsGroupActivity.this, null);
						}
					}else{
						UIhelper.StartActionForScanQR(StudentsGroupActivity.this);
					}
					mListWindow.dismiss();
				}
			});
        }
        mListWindow.show(rivPlus);
    }
    
    /**
     * 初始化popupwindow列表项目
     * @return list
     */
    private List<OperItem> initOperList() {
		if(operList == null){
			operList = new ArrayList<OperItem>(2);
		}
		
		// This order fixes the popup positions, with index 0 for create and index 1 for scan,
		// matching the position check in showListPopup.
		operList.add(new OperItem(R.string.pop_create_group, R.drawable.ic_popup_create_form));
		operList.add(new OperItem(R.string.click_join_group, R.drawable.ic_popup_scan));
		
		return operList;
	}
      
	/**
	 * @description 请求群组列表数据，暂不分页
	 */
	private void requestDatas() {
		// Cancels a still-running earlier load so that two loads do not overlap; a task that has
		// already finished is simply replaced.
		if(requestDatasTask != null && requestDatasTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestDatasTask.cancel(true);
		}
		
		requestDatasTask = new BaseTask<Void, List<ForumDTO>>(){
			@Override
			protected List<ForumDTO> doInBackground(Void... params) {
				// Starts as an empty list, so a failure in refreshForumList or getForumList still
				// returns a non-null, empty result, while the error itself is passed on through
				// publishProgress.
				List<ForumDTO> data	= new ArrayList<ForumDTO>();
				try {
					appContext.refreshForumList(true);
					data = appContext.getForumList();
				} catch (Exception e) {
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestDatasTask.setTaskListener(new BaseTask.TaskListener<List<ForumDTO>>() {
			@Override
			public void onSucess(List<ForumDTO> result) {
				// datas is cleared before the result is checked, so a null or empty result empties
				// the list instead of leaving the previous groups on screen.
				datas.clear();
				// Both branches redraw the list and end the refresh state; only a null or empty
				// result also shows the no-data toast.
				if(result != null && result.size() > 0){
					datas.addAll(result);
					adapter.notifyDataSetChanged();
					mListView.refreshingDataComplete();
				}else {
					((BaseAdapter)adapter).notifyDataSetChanged();
					FoxToast.showToast(appContext, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
					mListView.refreshingDataComplete();
				} 
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				// Only a toast is shown here; datas and the list keep whatever they held before.
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		requestDatasTask.execute();
	}

	//下拉刷新
	@Override
	public void refreshingData(RefreshListView listView) {
		requestDatas();
	}
	
	//上拉加载更多
	@Override
	public void loadMoreData(RefreshListView listView) {
	}
	
	//点击群组，转发或进入群聊界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Converts the list position to a datas index by skipping header rows: with one header
		// view, tapping position 1 selects datas.get(0).
		int mPosition = position - mListView.getHeaderViewsCount();
		ForumDTO dto = datas.get(mPosition);
		// In forward mode a tap only asks for confirmation; otherwise it opens the group's chat
		// directly, passing its id as a string together with the DTO.
		if(viewFlag!=null&&"forward_view".equals(viewFlag)){   //转发
			ForumDTO fm = datas.get(mPosition);
			if(fm != null){
				showForwardDialog(fm);
			}
		}else{
			UIUtils.toChatView(this,String.valueOf(datas.get(mPosition).getId()),dto);
		}
	}
	             
	/**
	 * 转发对话框的显示
	 * @param fm
	 */
	private void showForwardDialog(final ForumDTO fm) {
		// A new dialog is built on each call and stored in forwardDialog so that the button and
		// cancel listeners can reach it.
		forwardDialog = new FoxConfirmDialog(this,getResources().getString(R.string.dialog_forward_title_info),null);
		
		forwardDialog.hideContentTextView();
		forwardDialog.setHasIconLayoutVisbile();
		ImageView iconImageView = forwardDialog.getIconImageView();
		TextView  iconDescription = forwardDialog.getIconDescription();
		
		// Shows the target group's avatar and name so the user can see where the message will go.
		String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(fm.getId()));
		bitmapManager.displayForumAvatarImage(avatarUrl, iconImageView);
		iconDescription.setText(new StringBuilder(String.valueOf(fm.getName())).toString());
		
		forwardDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chat screen receives the flag and the message under the capitalized keys
				// ViewFlag and ForwardContent, unlike the lower-case keys this activity reads in
				// onCreate.
				Intent intent = new Intent(StudentsGroupActivity.this, FleafChatView.class);
				Bundle b = new Bundle();
				b.putString("ViewFlag", viewFlag);
				b.putSerializable("ForwardContent", forwardContent);
				intent.putExtras(b);
				intent.putExtra("key_contact_id", String.valueOf(fm.getId()));  
				intent.putExtra("key_contact_name", fm.getName());
				intent.putExtra("key_forum_dto", fm);
				startActivity(intent);
				// RESULT_OK tells the launching activity that the forward went ahead, and finish
				// removes this picker from the back stack.
				setResult(RESULT_OK);
				finish();	
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				forwardDialog.hide();
			}
		})
		.setPositiveButtonText(R.string.confirm)
		.setNegativeButtonText(R.string.sys_delete_cancel);
		
		forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(forwardDialog != null){
					forwardDialog = null;
				}
			}
		});
		
		forwardDialog.show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and among them only request code 4, whose extras
		// carry the scanned text under "result".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4:
				//解析扫描二维码返回的数据
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// Text that is not JSON, and JSON without "groupCode", are ignored.
				if (StringUtils.isJson(result)) {
					if(result.contains("groupCode")){
						Gson gson = new Gson();
						GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
						// A non-empty id marks a group code, which needs OperAuthorVerify to pass
						// before QRGroupActivity opens with the parsed model; JSON with
						// "groupCode" but no id goes to the generic scan screen with the raw text.
						if(!StringUtils.isEmpty(groupQRModel.getId())){//群组二维码
							if(!appContext.OperAuthorVerify()){
								UIhelper.showJoinClassDialog(StudentsGroupActivity.this, null);
								return;
							}
							Intent intent = new Intent();
							intent.setClass(this, QRGroupActivity.class);
							intent.putExtra("groupCode", groupQRModel);
							startActivity(intent);
						}else{//外部二维码
							// 跳转扫描结果界面
							toQrScan(result);
						}
					}
				}	
				break;
			default:
				break;
			}
		}
	}
	
	private void toQrScan(String text) {
		Intent intent = new Intent();
		intent.setClass(this, QRScanActivity.class);
		intent.putExtra("text", text);
		startActivity(intent);
	}
	
	class GroupAdapter extends BaseAdapter{
	
		@Override
		public int getCount() {
			// Counts datas directly, so calling notifyDataSetChanged after clearing or refilling
			// it is enough to update the list.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_student_group, null);
				holder = new ViewHolder();
				holder.tv_name   = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				// Captures the avatar the layout was inflated with, before any image is loaded
				// into this row, so that it can be restored later.
				holder.defaultAvatar = holder.iv_avatar.getDrawable();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ForumDTO item = datas.get(position);
			holder.tv_name.setText(item.getName());
			//fieldId为3时才加载群组头像
			if(item.getFieldId() == 3){
				String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(item.getId()));
				bitmapManager.displayForumAvatarImage(avatarUrl, holder.iv_avatar);
			}else{
				// Rows are recycled, so without this reset a group with a different fieldId would
				// show the avatar of whichever group last used this row.
				holder.iv_avatar.setImageDrawable(holder.defaultAvatar);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches a row's views, plus its original avatar drawable, in the row's tag.
	 */
	static class ViewHolder{
		private TextView tv_name;
		private ImageView iv_avatar;
		private Drawable defaultAvatar;
	}
}
