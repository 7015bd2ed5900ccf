/*
 * Shows, as a grid, the picture and file messages that XmppDbTool returns for the group or friend
 * id passed in the arguments. onCreateView inflates the layout once and sets up the adapter and
 * cell size, then starts a background query that appends its results to the shared data list the
 * adapter reads. While scrolling, a label shows the time bucket of the first visible item. Tapping
 * a picture (message type 1) opens GalleryViewActivity over all pictures. Tapping any other type
 * pushes ChatFilesDetail, which hands the file's local path back through onActivityResult, using
 * the position remembered in pos.
 */
package cn.com.belterix.clover.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.gallery.FilesGalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.view.GalleryViewActivity;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.MultiItemTypeSupport;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.db.DbException;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatFilesFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Read from the arguments in onCreate; either stays null when no arguments are given, and both
	 * are passed unchanged to selectChatFiles.
	 */
	private String groupId, friendId;
	/**
	 * Cached so a second onCreateView reuses the same view tree and does not reload the data.
	 */
	private View root;
	/**
	 * Pixel side of one grid cell, from screen width divided by column count; used for thumbnail
	 * sizing and for the gallery parameters.
	 */
	private int itemSize;
	/**
	 * Backing list shared by the adapter, the scroll label, the click handler and
	 * onActivityResult; entries are only ever appended.
	 */
	private ArrayList<XmppMsg> data = new ArrayList<XmppMsg>();
	private BaseTask<Void, List<XmppMsg>> mLoadTask;
	private QuickAdapter<XmppMsg> mAdapter;
	private LoadingWindow mProgress;
	private AppContext app = AppContext.getInstance();
	private XmppDbTool dbTool;
	
	@Bind(R.id.timeMarkTv)
	TextView timeTv;
	@Bind(R.id.tv_back)
	TextView backTv;
	@Bind(R.id.header_back)
	View backV;
	@Bind(R.id.viewStub)
	ViewStub stub;
	@Bind(R.id.chatFilesGrid)
	GridView cfGrid;
	@Bind(R.id.header_title)
	TextView titleTv;
	
	
	/**
	 * Date pattern passed to DateUtils.formatDate for items older than the current week.
	 */
	private String pattern = "yyyy/M";
	
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			groupId = args.getString("groupId");
			friendId = args.getString("friendId");
		}
	}
	
	/**
	 * Any key pops this fragment off the back stack, and the event is always reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.getSupportFragmentManager().popBackStack();
		}
		return true;
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached root is detached before being returned.
		// removeAllViews also removes any other children of that parent.
		if(root != null) {
			if(root.getParent() != null) {
				((ViewGroup)root.getParent()).removeAllViews();
			}
			return root;
		}
		root = inflater.inflate(R.layout.chat_files, null);
		initHeader();
		initAdapter();
		cfGrid.setAdapter(mAdapter);
		// Tablets get five columns; otherwise the layout's column count is kept.
		if (UIhelper.isPad(app)) {
			cfGrid.setNumColumns(5);
		}
		// For example, a 1080-pixel-wide screen with 5 columns gives 216-pixel cells.
		itemSize = UIhelper.getScreenWidth() / cfGrid.getNumColumns();
		
		cfGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Kept from onScroll because onScrollStateChanged is not given the first visible
			// position.
			int firstVisibleItem;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE) {
					timeTv.setVisibility(View.GONE);
				} else {
					timeTv.setVisibility(View.VISIBLE);
					// Guards against positions beyond the list, such as before the load has filled
					// data.
					if(firstVisibleItem < data.size()) {
						timeTv.setText(formatTimeMark(data.get(firstVisibleItem).getTranstime()));
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
			}
		});
		cfGrid.setOnItemClickListener(this);
		loadChatFiles();
		return root;
	}
	
	/**
	 * Builds Monday 00:00 of the current week and compares the message time against it. Later
	 * times get the week string; earlier ones, including exactly Monday midnight because the test
	 * is strict, are formatted with pattern.
	 */
	private String formatTimeMark(Date createDate) {
		long dateline = createDate.getTime();
		Calendar c  = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK to Monday stays in the current week.
        // With a Sunday-first locale, a Sunday would move to the following Monday.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);//小时   
        c.set(Calendar.MINUTE, 0);//分   
        c.set(Calendar.SECOND, 0); //秒   
        c.set(Calendar.MILLISECOND, 0);//毫秒   
        c.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);//一周一周的来计算   
        long monday = c.getTimeInMillis();
        String timeSort;
        if(dateline > monday) {
        	timeSort = app.getString(R.string.classfile_week);
        } else {
        	timeSort = DateUtils.formatDate(createDate, pattern);
        }
		return timeSort;
	}
	
	private void initHeader() {
		backTv.setOnClickListener(this);
		backV.setOnClickListener(this);
		titleTv.setText(R.string.chat_files);
	}
	
	private void loadChatFiles() {
		// A running earlier load is cancelled so two tasks do not both append to data.
		if (mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadTask.cancel(true);
		}
		// Created lazily and reused; this needs the fragment to be attached to an activity.
		if (mProgress  == null) {
			mProgress  = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
		}
		
		mLoadTask = new BaseTask<Void, List<XmppMsg>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgress.show();
			}
			@Override
			protected List<XmppMsg> doInBackground(Void... params) {
				// The database tool is fetched lazily on the background thread from the task's
				// mContext.
				if(dbTool == null) {
					dbTool = XmppDbTool.getInstance(mContext);
				}
				List<XmppMsg> result = null;
				// A DbException is swallowed and the task returns null.
				try {
					result = dbTool.selectChatFiles(groupId, friendId);
				} catch (DbException e) {}
				return result;
			}
		};
		mLoadTask.setTaskListener(new BaseTask.TaskListener<List<XmppMsg>>() {
			@Override
			public void onSucess(List<XmppMsg> result) {
				mProgress.dismiss();
				// Non-empty results are appended and the grid refreshed; an empty result inflates
				// the stub's placeholder layout instead.
				if(result.size() > 0) {
					data.addAll(result);
					mAdapter.notifyDataSetChanged();
				} else {
					stub.inflate();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				mProgress.dismiss();
			}
		});
		mLoadTask.execute();
	}
	
	private void initAdapter() {
		if (mAdapter == null) {
			// Type-1 messages use the picture layout, and every other type uses the file layout.
			MultiItemTypeSupport<XmppMsg> ms = new MultiItemTypeSupport<XmppMsg>() {
				@Override
				public int getViewTypeCount() {
					return 2;
				}
				@Override
				public int getLayoutId(int position, XmppMsg t) {
					return t.getMessageType() == 1 ? R.layout.chat_picture_image 
																			  : R.layout.chat_file_image;
				}

				@Override
				public int getItemViewType(int postion, XmppMsg t) {
					return t.getMessageType() != 1 ? 2 : 1;
				}
			};
			mAdapter = new QuickAdapter<XmppMsg>(getActivity(), data, ms) {
				
				@SuppressLint("DefaultLocale")
				@Override
				protected void convert(BaseAdapterHelper helper, XmppMsg item) {
					ImageView fileIcon = helper.getView(R.id.image);
					switch (item.getMessageType()) {
					case 1:
						ImageAware iva = new ImageViewAware(fileIcon) {
							@Override
							public int getWidth() {
								return itemSize;
							}
							@Override
							public int getHeight() {
								return itemSize;
							}
						};
						AppContext.getInstance().getBitmapManager().displayImage(item.getThumb(), iva);
						fileIcon.setPadding(0, 0, 0, 0);
						break;
					case 3:
						String suffix = FileUtils.getExt(item.getName());
						if(!TextUtils.isEmpty(suffix)) {
							// Extensions are matched case-sensitively against the listed lowercase
							// names, for example "docx" gives blue with "W", "pptx" gives "P", and
							// "mp4" gives "MP4".
							switch (suffix) {
							case "doc":
							case "docx":
								fileIcon.setBackgroundColor(Color.rgb(69, 187, 228));
								helper.setText(R.id.icon, "W");
								break;
							case "ppt":
							case "pptx":
								fileIcon.setBackgroundColor(Color.rgb(248, 169, 70));
								helper.setText(R.id.icon, suffix.substring(0, 1).toUpperCase());
								break;
							case "rar":
							case "zip":
								fileIcon.setBackgroundColor(Color.rgb(150, 201, 102));
								helper.setText(R.id.icon, suffix.substring(0, 1).toUpperCase());
								break;
							case "xls":
							case "xlsx":
								fileIcon.setBackgroundColor(Color.rgb(150, 201, 102));
								helper.setText(R.id.icon, "E");
								break;
							case "pdf":
								fileIcon.setBackgroundColor(Color.rgb(252, 71, 74));
								helper.setText(R.id.icon, suffix.toUpperCase());
								break;
							case "txt":
								fileIcon.setBackgroundColor(Color.rgb(90, 166, 218));
								helper.setText(R.id.icon, suffix.substring(0, 1).toUpperCase());
								break;
							case "mp4":
							case "avi":
							case "rmvb":
							case "rm":
							case "flv":
							case "3gp":
							case "wmv":
							case "mov":
							case "mpg":
								fileIcon.setBackgroundColor(Color.rgb(202, 110, 246));
								helper.setText(R.id.icon, suffix.toUpperCase());
								break;
							default:
								// The label is cleared so a recycled cell does not keep a previous
								// letter.
								fileIcon.setBackgroundResource(R.drawable.file_icon_unknow);
								helper.setText(R.id.icon, "");
								break;
							}
						} else {
							fileIcon.setBackgroundResource(R.drawable.file_icon_unknow);
							helper.setText(R.id.icon, "");
						}
						helper.setText(R.id.name, item.getName());
						break;
					default:
						break;
					}
				}
			};
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
		case R.id.tv_back:
			FragmentActivity a = getActivity();
			if(a != null) {
				a.getSupportFragmentManager().popBackStack();
			}
			break;
		}
	}
	
	/**
	 * Position of the last tapped item; starts at 0, and onActivityResult writes the returned
	 * local path into this entry.
	 */
	private int pos;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		pos = position;
		BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
		XmppMsg msg = (XmppMsg) helper.getAssociatedObject();
		if(msg.getMessageType() == 1) {
			ArrayList<GalleryParam> params = new ArrayList<GalleryParam>();
			// Converts the grid position into an index among pictures only, where k counts
			// non-pictures before the tapped item. For data [picture, file, picture] and position
			// 2, k is 1 when i reaches 2, so pageIndex is 1, the second picture.
			int pageIndex = 0, i = 0, k = 0;
			for (XmppMsg _item : data) {
				if(i == position) {
					pageIndex = position - k;
				}
				GalleryParam param = new GalleryParam();
				if(_item.getMessageType() != 1) {
					k++;
					i++;
					continue;
				}
				param.setThumbUrl(_item.getThumb());
				param.setUrl(_item.getSource());
				param.setType(_item.getMessageType());
				
				param.setWidth(itemSize);
				param.setHeight(itemSize);
				params.add(param);
				i++;
			}
			Intent intent = new Intent(getActivity(), GalleryViewActivity.class);
			intent.putExtra("galleryParams", params);
			intent.putExtra("defIndex", pageIndex);
			intent.putExtra("type", GalleryType.chatImages.getType());
			getActivity().startActivity(intent);
		} else {
			// Non-picture items carry their download details to the detail screen, which is
			// targeted back at this fragment with request code 1 so doFinish can report the local
			// path.
			GalleryParam param = new GalleryParam();
			param.setUrl(msg.getSource());
			param.setType(msg.getMessageType());
			param.setId(msg.getUuid());
			param.setName(msg.getName());
			param.setSize(msg.getLength());
			param.setFilePath(msg.getLocalPath());
			ChatFilesDetail detail = ChatFilesDetail.newInstance(param);
			detail.setTargetFragment(this, 1);
			UIhelper.addFragmentToStack(getActivity(), detail);
		}
	}
	
	/**
	 * Called directly by ChatFilesDetail.doFinish; the bounds check skips the write if pos no
	 * longer fits data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(pos >= 0 && pos < data.size()) {
			data.get(pos).setLocalPath(intent.getStringExtra("localPath"));
		}
	}
	
	/**
	 * Shows one non-picture file through FilesGalleryHelper, which is registered as a remote
	 * observer for as long as the view exists. Back and key presses go through showAlert: with no
	 * queued remote jobs it finishes at once, otherwise it asks before deleting them.
	 */
	public static class ChatFilesDetail extends BaseFragment {
		
		private FilesGalleryHelper galleryHelper = (FilesGalleryHelper) GalleryType.fileType.create();
		private GalleryParam mData;
		private BaseActivity mActivity;
		
		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Requires the arguments set by newInstance.
			mData = (GalleryParam) getArguments().getSerializable("data");
		}
		
		@Override
		public View onCreateView(BaseLayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.chat_files_otherfile, null);
			mActivity = (BaseActivity) getActivity();
			// A clickable root consumes touches so they do not reach views beneath this fragment.
			root.setClickable(true);
			((TextView) root.findViewById(R.id.header_title)).setText(R.string.chat_files);
			View back = root.findViewById(R.id.header_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlert();
				}
			});
			// Paired with the deregistration in onDestroyView.
			AppContext.getInstance().getRemoteManager().registerRemoteObserver(galleryHelper);
			galleryHelper.showGalleryItem(root, mData);
			return root;
		}
		final void showAlert() {
			List<RemoteJob> mJobs = AppContext.getInstance().getRemoteManager().getQueuedRemotes(8);
			if (CollectionUtils.isEmpty(mJobs)) {
				doFinish();
				return;
			}
			String msg = AppContext.getInstance().getString(R.string.file_download_cancel_content, mData.getName());
			String title = AppContext.getInstance().getString(R.string.notice_msg);
			FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), title, msg);
			foxDialog.setCanceledOnTouchOutside(false);
			foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RemoteManager manager = AppContext.getInstance().getRemoteManager();
					// The queue is fetched again at confirm time, because jobs may have changed
					// while the dialog was open; each is deleted before leaving.
					List<RemoteJob> queued = manager.getQueuedRemotes(8);
					if (!CollectionUtils.isEmpty(queued)) {
						for (RemoteJob remoteJob : queued) {
							manager.deleteRemote(remoteJob);
						}
					}
					doFinish();
				}
			});
			foxDialog.setPositiveButtonText(R.string.confirm);
			foxDialog.setOnNegativeButtonClickListener(null);
			foxDialog.show();
		}
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(galleryHelper);
		}

		public static ChatFilesDetail newInstance(GalleryParam params) {
			if(params == null) {
				throw new IllegalArgumentException("params not be null");
			}
			ChatFilesDetail fragment = new ChatFilesDetail();
			Bundle args = new Bundle();
			args.putSerializable("data", params);
			fragment.setArguments(args);
			return fragment;
		}
		
		final void doFinish() {
			// mActivity is set only in onCreateView, so nothing happens before the view exists.
			// Otherwise it returns the file path to the target fragment with RESULT_OK, then pops
			// this screen.
			if(mActivity != null) {
				Intent data = new Intent();
				data.putExtra("localPath", mData.getFilePath());
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
				mActivity.getSupportFragmentManager().popBackStack();
			}
		}

		/**
		 * Any key shows the same confirmation as the back button, and the event is always
		 * consumed.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			showAlert();
			return true;
		}
	}
}
