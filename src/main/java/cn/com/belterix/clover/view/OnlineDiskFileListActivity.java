/*
 * Screen that lists online-disk files in one of three modes chosen by KEY_PAGE_TYPE: the full
 * folder tree with a breadcrumb bar, files received from others, or files already downloaded to
 * savePath. The pull-to-refresh and load-more listeners set pageNum and call getListData. Its
 * background task either fetches from OnlineDiskApiImpl or scans the local folder, and
 * GetDataTaskListener then merges the result into items. A per-row popup leads to download, save,
 * delete, detail or share, and each network action runs as its own BaseTask. A weak-reference
 * handler marks the row as downloaded and opens the file once a download finishes.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.OnlineDiskApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.dialog.ShareDialog;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;
import cn.com.belterix.clover.entity.OnlineDiskFileListResult;
import cn.com.belterix.clover.entity.OnlineDiskMsgResult;
import cn.com.belterix.clover.entity.SharePerson;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件列表页
 */
public class OnlineDiskFileListActivity extends BaseActivity 
{

	/**
	 * Intent extra read in onCreate. Its value picks one of the PAGE_TYPE constants, which decide
	 * the title, the data source and which popup actions exist.
	 */
	public static final String KEY_PAGE_TYPE = "key_page_type";
	public static final int PAGE_TYPE_ALL = 0;
	public static final int PAGE_TYPE_RECEIVE = 1;
	
	public static final int PAGE_TYPE_DOWNLOAD = 2;
	
	/**
	 * Passed to getListData as the load kind. LOAD_MORE appends the next page and rolls pageNum
	 * back on failure, while LOAD_REFREASH replaces items and updates the empty view.
	 */
	private static final int LOAD_MORE = 272;
	private static final int LOAD_REFREASH = 273;

	@Bind(R.id.ll_bottom)
	LinearLayout ll_bottom;
	@Bind(R.id.tv_delete)
	TextView tv_delete;

	@Bind(R.id.file_list)
	IXListView listview;
	@Bind(R.id.empty_view)
	View emptyView;
	@Bind(R.id.ll_file_nav)
	LinearLayout ll_file_nav;
	@Bind(R.id.tv_choose_all)
	TextView tv_choose_all;
	@Bind(R.id.hs_file_nav)
	HorizontalScrollView hs_file_nav;
	
	private OnlineDiskFileAdapter adapter;
	private int pageType = PAGE_TYPE_ALL;
	/**
	 * Page requested next. It is reset to 1 on refresh, raised before each load-more, and lowered
	 * again if that load fails.
	 */
	private int pageNum = 1;
	/**
	 * Also serves as the end-of-data threshold: a page with fewer than this many entries turns
	 * load-more off.
	 */
	private int limit = 15;

	private Context ctx;
	private Resources res;
	private TextView header_operate;
	private TextView header_title;

	/**
	 * Row data behind the list. Click handlers index it with the adapter position minus the header
	 * count, so its order must match the rows shown.
	 */
	private List<OnlineDiskFileBean> items = new ArrayList<OnlineDiskFileBean>();
	private OnlineDiskApiImpl api;
	/**
	 * Tag of the root breadcrumb. parentId starts empty instead, so the first all-files request
	 * sends an empty parent id, and the first tap on the root crumb counts as a change and
	 * reloads.
	 */
	private String defaultFolderId = "document";
	private String defaultFolderName = "";
	private String parentId = "";
	/**
	 * Local download folder, built in onCreate. Download targets, the download-page scan and the
	 * fallback path in showOrDownload all append a bare file name to it.
	 */
	private String savePath = "";

	/**
	 * Each action keeps its latest task so that a new request of the same kind can cancel one that
	 * is still running.
	 */
	private BaseTask<Void, OnlineDiskFileListResult> getDataTask;
	private BaseTask<Void, OnlineDiskMsgResult> saveFileTask;
	private BaseTask<Void, OnlineDiskMsgResult> deleteFileTask;
	private BaseTask<Void, OnlineDiskMsgResult> shareFileTask;

	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreLister;

	/**
	 * Toggled only from the download page's header button. While it is on, the bottom bar with
	 * choose-all and delete is visible.
	 */
	private boolean editMode = false;
	
	// module id used for downloads
	private int type = 9;

	private Handler mHandler = new MHandler(this);
	private static final int DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE = 1001; // 下载文件成功,打开文件
	private static final int DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST = 1002; // 下载文件成功,刷新列表

	/**
	 * Item whose share or transmit row was tapped. It is kept across the ShareToContactsActivity
	 * round trip so that onActivityResult knows what to share.
	 */
	private OnlineDiskFileBean shareItem = null;
	
	/**
	 * Read from the "isCloud" extra, defaulting to false. It only feeds the save-folder choice in
	 * onCreate.
	 */
	private boolean isCloud;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_disk_files);

		ctx = this;
		res = getResources();

		Bundle bundle = getIntent().getExtras();
		// With no extras the screen stays on PAGE_TYPE_ALL and isCloud stays false.
		if (bundle != null) 
		{
			pageType = bundle.getInt(KEY_PAGE_TYPE, PAGE_TYPE_ALL);
			isCloud = bundle.getBoolean("isCloud", false);
			
		}

		// Computed before the adapter is built, because the adapter receives savePath.
		savePath = Constants.buildOnlineDiskFilePath(AppContext
				.getInstance().getHost().getId(), isCloud);

		initHeader();
		// Only the all-files page browses folders, so only it shows the breadcrumb bar, seeded
		// with the root crumb.
		if (pageType == PAGE_TYPE_ALL) 
		{
			hs_file_nav.setVisibility(View.VISIBLE);
			defaultFolderName = res.getString(R.string.online_disk_all_file);
			addNavView(defaultFolderName, defaultFolderId);
		} else 
		{
			hs_file_nav.setVisibility(View.GONE);
		}

		api = new OnlineDiskApiImpl();
		adapter = new OnlineDiskFileAdapter(ctx, pageType, savePath);
		adapter.setClickListener(new OnlineDiskFileAdapter.ClickListener() 
		{
			@Override
			public void onFunctionBtnClick(OnlineDiskFileBean item,
					int position, View view) 
			{
				showFunctionWindow(item, position, view);
			}

			// Keeps the choose-all label in step with the selection. For example, with 5 rows, 3
			// selected shows the check-all text and 5 selected shows the cancel text.
			@Override
			public void onChooseBtnClick(boolean isChecked) 
			{
				int selectedSize = adapter.getSelectedItem().size();
				if (selectedSize < items.size()) 
				{
					tv_choose_all.setText(R.string.hw_check_all);
				} 
				else if (selectedSize == items.size()) 
				{
					tv_choose_all.setText(R.string.cancle_choose_all);
				}
			}
		});
		listview.setAdapter(adapter);
		refreshListener = new RefreshListener();
		listview.setPullRefreshEnable(refreshListener);
		loadMoreLister = new LoadMoreListener();
		listview.setPullLoadEnable(loadMoreLister);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The header views count toward position, so they are subtracted to index items.
				// For example, position 3 with one header maps to items[2].
				int mPostion = position - listview.getHeaderViewsCount();
				OnlineDiskFileBean item = items.get(mPostion);
				if (!OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item
						.getFileType())) 
				{
					showOrDownload(item, mPostion);
				} 
				else 
				{
					// On the all-files page a folder tap pushes a crumb, makes the folder the
					// parent and reloads. On the other pages tapping a folder does nothing.
					if (pageType == PAGE_TYPE_ALL) 
					{
						addNavView(item.getFolderName(), item.getId());
						parentId = item.getId();
						listview.startRefresh();
					} 
					else if (PAGE_TYPE_RECEIVE != pageType) 
					{
					}
				}
			}
		});
		//下拉刷新。刷新数据
		listview.startRefresh();
	}

	/**
	 * Reads the title from pageType. Only the download page gets the edit toggle, choose-all and
	 * delete handlers, and every page gets the back button. The handlers read adapter only when
	 * clicked, so it can be created after this call.
	 */
	private void initHeader() 
	{
		header_operate = (TextView) this.findViewById(R.id.header_operate);
		header_title = (TextView) this.findViewById(R.id.header_title);
		String title = "";
		if (pageType == PAGE_TYPE_ALL) 
		{
			title = res.getString(R.string.online_disk_all_file);
		} 
		else if (pageType == PAGE_TYPE_RECEIVE) 
		{
			title = res.getString(R.string.online_disk_receive_file);
		} 
		else if (pageType == PAGE_TYPE_DOWNLOAD) 
		{
			title = res.getString(R.string.online_disk_download_file);
			header_operate.setText(R.string.edit_hint);
			header_operate.setVisibility(View.VISIBLE);

			header_operate.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The adapter is told first so the rows redraw in the new mode, then the
					// header label and bottom bar follow.
					editMode = !editMode;
					adapter.setEditMode(editMode);
					if (editMode) 
					{
						header_operate.setText(R.string.tv_ok);
						ll_bottom.setVisibility(View.VISIBLE);
					} else 
					{
						header_operate.setText(R.string.edit_hint);
						ll_bottom.setVisibility(View.GONE);
					}
				}
			});

			tv_choose_all.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// If any row is unselected, every row is selected; otherwise every row is
					// cleared. For example, with 4 of 5 selected a tap selects all 5, and a second
					// tap clears them.
					if (!CollectionUtils.isEmpty(items)) 
					{
						int selectedSize = adapter.getSelectedItem().size();
						if (selectedSize < items.size()) 
						{
							for (OnlineDiskFileBean bean : items) 
							{
								bean.setSelected(true);
							}
							tv_choose_all.setText(R.string.cancle_choose_all);
						} 
						else 
						{
							for (OnlineDiskFileBean bean : items) 
							{
								bean.setSelected(false);
							}
							tv_choose_all.setText(R.string.hw_check_all);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});

			tv_delete.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Selected rows are dropped from the list first, then their files at
					// getFilepath are removed from disk. If nothing is selected a warning is
					// shown, and an empty list does nothing.
					if (!CollectionUtils.isEmpty(items)) 
					{
						List<OnlineDiskFileBean> needToDelete = new ArrayList<OnlineDiskFileBean>();
						for (OnlineDiskFileBean item : items) 
						{
							if (item.isSelected()) 
							{
								needToDelete.add(item);
							}
						}
						if (needToDelete.size() > 0) 
						{
							items.removeAll(needToDelete);
							adapter.notifyDataSetChanged();
							for (OnlineDiskFileBean item : needToDelete) 
							{
								File f = new File(item.getFilepath());
								f.delete();
							}
						} else 
						{
							FoxToast.showWarning(getApplicationContext(),
									R.string.online_disk_selectno,
									Toast.LENGTH_SHORT);
						}
					}
				}
			});
		}
		header_title.setText(title);
		this.findViewById(R.id.header_back).setOnClickListener(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						finish();
					}
				});
	}

	/**
	 * Appends a breadcrumb reading "name > " whose tag is the folder id. Tapping a crumb whose id
	 * differs from parentId makes it the parent, removes every crumb to its right and reloads.
	 * Tapping the current folder's crumb does nothing.
	 */
	private void addNavView(String folderName, String folderId) 
	{
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the 10 gap is not scaled by screen density.
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;

		TextView tv = new TextView(ctx);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(getResources().getColor(R.color.main_text));
		tv.setTag(folderId);
		tv.setText(folderName + " > ");
		tv.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String tmpId = (String) v.getTag();
				if (!tmpId.equals(parentId)) 
				{
					parentId = tmpId;
					int index = ll_file_nav.indexOfChild(v);
					// Keeps the tapped crumb and drops the rest. For example, with 4 crumbs and
					// index 1 tapped, it removes 4 - 1 - 1 = 2 views starting at index 2.
					ll_file_nav.removeViews(index + 1,
							ll_file_nav.getChildCount() - index - 1);
					listview.startRefresh();
				}
			}
		});
		ll_file_nav.addView(tv);
	}

	/**
	 * Shows either the list or the empty placeholder, never both.
	 */
	private void updateEmptyStatus(boolean isEmpty) 
	{
		if (isEmpty) 
		{
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else 
		{
			listview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows not yet downloaded go through the download confirmation. Downloaded rows are opened
	 * with the platform viewer, and a failure to open is only logged.
	 */
	private void showOrDownload(final OnlineDiskFileBean item, final int position) 
	{
		if (!item.isDown()) 
		{
			showDownloadDialog(item,position);
		} 
		else 
		{
			// Server rows may have no local path. It is rebuilt the same way showDownloadDialog
			// names the download target: savePath plus the bare file name.
			if (StringUtils.isEmpty(item.getFilepath())) {
				item.setFilepath(savePath + localFileName(item.getFileName()));
			}
			try {
				FileUtils.openFile(item.getFilepath(),AppContext.getInstance());
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a popup anchored under the row's iv_function view. Which rows are shown and wired
	 * depends on the item type and pageType, and the download page adds no handlers of its own.
	 */
	private void showFunctionWindow(final OnlineDiskFileBean item,
			final int position, View parentview) 
	{

		View opView = parentview.findViewById(R.id.iv_function);
		View view = View.inflate(ctx,
				R.layout.popup_onlinedisk_function_layout, null);
		final PopupWindow window = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
			@Override
			public void onDismiss() 
			{
			}
		});

		TextView saveTv = (TextView) view
				.findViewById(R.id.receive_pop_save_tv);
		TextView downTv = (TextView) view
				.findViewById(R.id.receive_pop_down_tv);
		TextView trasmitTv = (TextView) view
				.findViewById(R.id.receive_pop_transmit_tv);
		LinearLayout saveLin = (LinearLayout) view
				.findViewById(R.id.receive_pop_save_lin);
		LinearLayout downLin = (LinearLayout) view
				.findViewById(R.id.receive_pop_down_lin);
		LinearLayout detailLin = (LinearLayout) view
				.findViewById(R.id.receive_pop_detail_lin);
		LinearLayout transmitLin = (LinearLayout) view
				.findViewById(R.id.receive_pop_transmit_lin);
		LinearLayout deleteLin = (LinearLayout) view
				.findViewById(R.id.receive_pop_delete_lin);

		// Folders cannot be downloaded, so their download row is hidden.
		if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) 
		{
			downLin.setVisibility(View.GONE);
		} 
		else 
		{
			downLin.setVisibility(View.VISIBLE);
			// A downloaded file shows the downloaded label and gets no click handler, so tapping
			// it does nothing.
			if (item.isDown()) 
			{
				downTv.setText(res
						.getString(R.string.online_disk_operate_downloaded));
			} 
			else 
			{
				downTv.setText(res
						.getString(R.string.online_disk_operate_download));
				downLin.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						showOrDownload(item, position);
						window.dismiss();
					}
				});
			}
		}

		// The all-files page keeps only download and the save row, which is relabelled as share
		// and opens the contact picker with request code 1.
		if (pageType == PAGE_TYPE_ALL) 
		{
			detailLin.setVisibility(View.GONE);
			transmitLin.setVisibility(View.GONE);
			deleteLin.setVisibility(View.GONE);
			saveTv.setText(res
					.getString(R.string.share_tv_texts));
			saveLin.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					shareItem = item;
					Intent intent = new Intent();
					intent.setClass(ctx, ShareToContactsActivity.class);
					((Activity) ctx).startActivityForResult(intent, 1);
					window.dismiss();
				}
			});
		} 
		else if (pageType == PAGE_TYPE_RECEIVE) 
		{
			detailLin.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(ctx,
							OnlineDiskReceiveDetailActivity.class);
					intent.putExtra("file", item);
					ctx.startActivity(intent);
					window.dismiss();
				}
			});

			// A shift of 1 marks a file already saved to the disk, and saveFile sets it after
			// success. Such rows show the saved label with no handler.
			if (item.getShift() == 1) 
			{
				saveTv.setText(res
						.getString(R.string.online_disk_operate_saved));
			} 
			else 
			{
				saveTv.setText(res
						.getString(R.string.online_disk_operate_save));
				saveLin.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						showSaveDialog(item);
						window.dismiss();
					}
				});
			}
			deleteLin.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					showDeleteDialog(item, position);
					window.dismiss();
				}
			});
			trasmitTv.setText(res
					.getString(R.string.online_disk_operate_transmit));
			transmitLin.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					shareItem = item;
					Intent intent = new Intent();
					intent.setClass(ctx, ShareToContactsActivity.class);
					((Activity) ctx)
							.startActivityForResult(
									intent,
									1);
					window.dismiss();
				}
			});
		}

		if (null != window) 
		{
			// A background drawable together with outside touch lets a tap outside close the
			// popup, and focusable lets it take key input, so the back key dismisses it.
			Drawable back = new ColorDrawable(0x00000000);
			window.setBackgroundDrawable(back);
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);
			window.showAsDropDown(opView);
		}
	}

	/**
	 * Turns the picked users into share targets. Users without a platform user id are skipped, the
	 * names of the rest form the dialog title, and their ids go to shareFile as a JSON array.
	 */
	private void showShareDialog(final OnlineDiskFileBean item,
			List<User> users) 
	{
		List<SharePerson> list = new ArrayList<SharePerson>();
		StringBuilder titleSb = new StringBuilder();
		int count = 0;
		for (User user : users) 
		{
			// For example, users A with an id, B without one and C with one give count 2 and the
			// title "A,C".
			if (!StringUtils.isEmpty(user.getPlatuserid())) 
			{
				count++;
				list.add(new SharePerson(user.getPlatuserid()));
				titleSb.append(user.getName()).append(",");
			}
		}

		if (count > 0) 
		{
			if (titleSb.length() > 0) 
			{
				// Removes the trailing comma left by the append loop.
				titleSb.deleteCharAt(titleSb.length() - 1);
			}
			
			Gson gson = new Gson();
			final String shareUidJson = gson.toJson(list);
			String fileName = "";
			if (OnlineDiskFileBean.FILE_TYPE_FOLDER
					.equals(item.getFileType())) 
			{
				fileName = item.getFolderName();
			} 
			else 
			{
				fileName = item.getFileName();
			}
			String pasitiveButtonText = "";
			// The button says share on the all-files page and transmit on the received page,
			// matching the popup row that led here.
			if (pageType == PAGE_TYPE_ALL) 
			{
				pasitiveButtonText = res
						.getString(R.string.share_tv_texts);
			} 
			else {
				pasitiveButtonText = res
						.getString(R.string.online_disk_operate_transmit);
			}
			
			final ShareDialog dialog = new ShareDialog(ctx);
			dialog.setTitle(titleSb.toString());
			dialog.setContent(fileName);
			dialog.setPositiveButtonText(pasitiveButtonText);
													
			dialog.setOnPositiveButtonClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					String remark = dialog.getEditTextValue();
					// The remark may be empty. Anything over 40 characters keeps the dialog open
					// with a warning instead of sharing.
					if(!StringUtils.isEmpty(remark) && remark.length() > 40){
						FoxToast.showWarning(getApplicationContext(),
								R.string.online_disk_remark_length_too_long,
								Toast.LENGTH_SHORT);
					}else{
						
						shareFile(item, remark, shareUidJson);
						dialog.dismiss();
					}
				}
			});
			
			dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setETHint(res.getString(R.string.online_disk_remark));
			dialog.setETTextWatcher(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Live counter such as "12/40" that turns red once the text passes 40
					// characters.
					dialog.setTipText(s.toString().length()+"/"+40);
					if(s.toString().length() > 40){
						dialog.setTipColor(Color.RED);
					}else{
						dialog.setTipColor(res.getColor(R.color.main_text));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {	
				}
			});
			dialog.show();
		} 
		else 
		{
			FoxToast.showWarning(getApplicationContext(),
					R.string.online_disk_share_user_not_exist,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Asks for confirmation before saveFile. Passing a null negative listener leaves that button
	 * without extra work.
	 */
	private void showSaveDialog(final OnlineDiskFileBean item) {
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx,
				R.string.sys_exit_title,
				R.string.online_disk_confirm_save_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveFile(item);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}

	private void showDeleteDialog(final OnlineDiskFileBean item,
			final int position) 
	{
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx,
				R.string.sys_exit_title,
				R.string.online_disk_confirm_delete_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFile(item, position);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}

	/**
	 * On confirm, builds the download request: the URL comes from the API for the item id, and the
	 * target is savePath plus the bare file name. The request also carries the "download" action,
	 * the module id field type and the file extension.
	 */
	private void showDownloadDialog(final OnlineDiskFileBean item,
			final int position) 
	{
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx,
				R.string.sys_exit_title,
				R.string.online_disk_confirm_download_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				ClassFileDTO bean = new ClassFileDTO();
				bean.setId(item.getId());
				bean.setName(item.getFileName());
				bean.setUrl(api.getDownloadURL(bean.getId()));
				String saveName = localFileName(item.getFileName());
				String filePath = savePath + saveName;
				bean.setSavePath(savePath);
				bean.setSaveName(saveName);
				bean.setFilePath(filePath);
				bean.setAction("download");
				bean.setModelId(type);
				bean.setSuffix(FileUtils.getExt(item.getFileName()));
				downloadFile(bean, position);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}

	/**
	 * Keeps only the last path segment so a download cannot land outside savePath. For example,
	 * "a/b/report.pdf" gives "report.pdf", "." and ".." give an empty string, and null gives null.
	 */
	private static String localFileName(String fileName)
	{
		if (fileName == null) 
		{
			return null;
		}
		String name = new File(fileName).getName();
		if (".".equals(name) || "..".equals(name)) 
		{
			return "";
		}
		return name;
	}

	/**
	 * Shows a loading window that downloads bean to its file path. On success the handler first
	 * marks the row at position as downloaded, then opens the file 500 ms later.
	 */
	private void downloadFile(final ClassFileDTO bean, final int position) 
	{
		OpusFileLoadingWindow window = new OpusFileLoadingWindow(this, type) 
		{
			@Override
			public String getFilePath() 
			{
				return bean.getFilePath();
			}
		};

		window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
			@Override
			public void onFinished(OpusFileLoadingWindow window) {
				try {
					// Records success on the request and points its save path at the full file
					// path.
					bean.setNotityStatus(1);
					bean.setSavePath(bean.getFilePath());

					/******* 文件列表状态更新 *******/
					Message msg = new Message();
					// The list update is sent before the delayed open, so the row shows as
					// downloaded before the viewer starts.
					msg.what = DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST;
					msg.obj = position;
					mHandler.sendMessage(msg);

					/******* 打开文件 *******/
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.what = DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE;
							msg.obj = bean.getFilePath();
							mHandler.sendMessage(msg);
						}
					}, 500);
				} catch (Exception e) {
					FoxToast.showWarning(getApplicationContext(),
							R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onCancled() {
				// A cancelled download resets the notify status to 0.
				bean.setNotityStatus(0);
			}

			@Override
			public void onError() {
				FoxToast.showWarning(getApplicationContext(),
						R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
			}

		});
		window.download(bean);
		window.show(getWindow().getDecorView());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a page-style result from the top level of savePath. Each entry is marked as
	 * downloaded, with its size, absolute path, last-modified time and extension as its type.
	 */
	private OnlineDiskFileListResult getLocalFileList() {
		OnlineDiskFileListResult result = new OnlineDiskFileListResult();
		List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
		File root = new File(savePath);
		File[] files = root.listFiles();
		// listFiles returns null when the folder is missing or unreadable, which yields an empty
		// list.
		if (files != null) {
			for (File file : files) {
				OnlineDiskFileBean item = new OnlineDiskFileBean();
				item.setFileSize(file.length());
				item.setDown(true);
				item.setFileName(file.getName());
				item.setFilepath(file.getAbsolutePath());
				// Times are formatted in the device's default locale and time zone.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String time = format.format(new Date(file.lastModified()));
				item.setScrq(time);
				item.setFileType(FileUtils.getExt(file.getName()));
				mList.add(item);
			}
		}
		result.setFiles(mList);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Handles the contact picker started from the popup. Any request code with RESULT_OK and a
	 * non-empty "users" list opens the share dialog for shareItem.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			List<User> users = (ArrayList<User>) data.getExtras().get("users");
			if (!CollectionUtils.isEmpty(users)) {
				showShareDialog(shareItem, users);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The type parameter is the load kind, LOAD_MORE or LOAD_REFREASH, and inside this method it
	 * hides the module-id field of the same name.
	 */
	private void getListData(final int type)
	{
		// Asks a still-running earlier load to cancel before a new one is created.
		if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, OnlineDiskFileListResult>() 
		{
			@Override
			protected OnlineDiskFileListResult doInBackground(Void... params) 
			{
				OnlineDiskFileListResult result = null;
				try 
				{
					// pageType picks the source. The download page scans the local folder on the
					// background thread as well, and ignores pageNum.
					if (pageType == PAGE_TYPE_ALL)
					{
						result = api.getAllFileList(parentId, pageNum, limit);
					} 
					else if (pageType == PAGE_TYPE_RECEIVE) 
					{
						result = api.getReceiveFileList(pageNum, limit);
					} 
					else if (pageType == PAGE_TYPE_DOWNLOAD) 
					{
						result = getLocalFileList();
					}
				} 
				catch (Exception e) 
				{
					// Errors are not thrown. They are wrapped in AlbumConnectException for
					// publishProgress, and the task returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};

		// The listener is given the load kind so it knows whether to append or replace.
		getDataTask.setTaskListener(new GetDataTaskListener(type));
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Asks the server to save a received item to the user's disk. A status of "1" sets shift to 1
	 * so the popup shows it as saved, and the server message is shown either way.
	 */
	private void saveFile(final OnlineDiskFileBean item) {
		if (saveFileTask != null && saveFileTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			saveFileTask.cancel(true);
		}
		saveFileTask = new BaseTask<Void, OnlineDiskMsgResult>() {
			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) 
			{
				OnlineDiskMsgResult result = null;
				try {
					result = api.saveFileToOnlineDisk(item.getId(),
							item.getFileType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		saveFileTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() 
		{
			@Override
			public void onSucess(OnlineDiskMsgResult result) 
			{
				if ("1".equals(result.getStatus())) 
				{
					item.setShift(1);
					adapter.notifyDataSetChanged();
				}
				FoxToast.showToast(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailed(AlbumConnectException exception) 
			{
				FoxToast.showException(getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Removes a received item on the server. On status "1" it drops the row at the position
	 * captured when the popup opened.
	 */
	private void deleteFile(final OnlineDiskFileBean item, final int position) 
	{
		if (deleteFileTask != null
				&& deleteFileTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			deleteFileTask.cancel(true);
		}
		deleteFileTask = new BaseTask<Void, OnlineDiskMsgResult>() 
		{
			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) 
			{
				OnlineDiskMsgResult result = null;
				try {
					result = api.deleteFileFromMyReceive(item.getId(),
							item.getFileType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		deleteFileTask
				.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() 
				{
					@Override
					public void onSucess(OnlineDiskMsgResult result) 
					{
						if ("1".equals(result.getStatus())) 
						{
							// The list may have shrunk since the popup opened, so an out-of-range
							// position is skipped rather than removed.
							if (position < items.size()) 
							{
								items.remove(position);
							}
							adapter.notifyDataSetChanged();
						}
						FoxToast.showToast(getApplicationContext(),result.getMsg(), Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailed(AlbumConnectException exception) {
						FoxToast.showException(getApplicationContext(),
								R.string.ex_network_error, Toast.LENGTH_SHORT);
					}
				});
		deleteFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Sends one item to the chosen users with the remark. Only the server's message is shown
	 * afterwards, and the list is unchanged.
	 */
	private void shareFile(final OnlineDiskFileBean item, final String remark,
			final String shareUidJson) {
		if (shareFileTask != null && shareFileTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			shareFileTask.cancel(true);
		}
		shareFileTask = new BaseTask<Void, OnlineDiskMsgResult>() 
		{
			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params)
			{
				OnlineDiskMsgResult result = null;
				String fileIds = null, folderIds = null;
				try 
				{
					// Exactly one of fileIds and folderIds is filled, chosen by whether the item
					// is a folder, and the other is passed as null.
					if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item
							.getFileType())) 
					{
						folderIds = item.getId();
					} 
					else 
					{
						fileIds = item.getId();
					}
					result = api.shareFile(fileIds, folderIds, shareUidJson,
							remark);
				} 
				catch (Exception e) 
				{
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		shareFileTask
				.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() 
				{
					@Override
					public void onSucess(OnlineDiskMsgResult result) 
					{
						FoxToast.showToast(getApplicationContext(), result.getMsg(),
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailed(AlbumConnectException exception)
					{
						FoxToast.showException(getApplicationContext(),R.string.ex_network_error, Toast.LENGTH_SHORT);
					}
				});
		shareFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Applies a finished list load to items and to the pull-refresh and load-more state, using the
	 * load kind fixed at construction.
	 */
	private class GetDataTaskListener implements BaseTask.TaskListener<OnlineDiskFileListResult>
	{

		int type;

		public GetDataTaskListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onSucess(OnlineDiskFileListResult result) 
		{
			// Both indicators are stopped, since the same listener serves refresh and load-more.
			listview.stopRefresh();
			listview.stopLoadMore();
			List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
			// The local listing replaces items entirely, and load-more is turned off because the
			// scan has no pages.
			if (pageType == PAGE_TYPE_DOWNLOAD) 
			{
				mList = result.getFiles();
				if (CollectionUtils.isEmpty(mList) && type == LOAD_REFREASH) 
				{
					updateEmptyStatus(true);
				}
				items.clear();
				items.addAll(mList);
				adapter.setList(items);
				listview.disablePullLoad();
			} 
			else 
			{
				// Folders are tagged with the folder type, which click handling and the popup rely
				// on, and are placed before files.
				List<OnlineDiskFileBean> folders = result.getFolders();
				if (!CollectionUtils.isEmpty(folders)) 
				{
					for (OnlineDiskFileBean folder : folders) 
					{
						folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
					}
					mList.addAll(folders);
				}
				List<OnlineDiskFileBean> files = result.getFiles();
				if (!CollectionUtils.isEmpty(files)) 
				{
					mList.addAll(files);
				}
				if (type == LOAD_REFREASH) 
				{
					updateEmptyStatus(CollectionUtils.isEmpty(mList));
				}
				// Folders and files count together. For example, 10 folders and 3 files give 13,
				// which is below 15, so load-more is turned off, while a full 15 turns it back on.
				if (mList.size() < limit) {
					listview.disablePullLoad();
				} 
				else 
				{
					listview.setPullLoadEnable(loadMoreLister);
				}
				// A refresh replaces the list, while load-more appends to it.
				if (type == LOAD_REFREASH) 
				{
					items.clear();
				}
				items.addAll(mList);
				adapter.setList(items);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) 
		{
			FoxToast.showException(getApplicationContext(),
					R.string.ex_network_error, Toast.LENGTH_SHORT);
			// Undoes the increment made by LoadMoreListener, so the next load-more asks for the
			// same page again. For example, a failed page 3 returns pageNum to 2.
			if (type == LOAD_MORE) 
			{
				pageNum -= 1;
			}
			listview.setLoadFailed();
			listview.stopRefresh();
			listview.stopLoadMore();
		}
	}

	/**
	 * Pull-to-refresh always restarts from page 1 and replaces the list.
	 */
	private class RefreshListener implements IXListViewRefreshListener
	{
		@Override
		public void onRefresh() 
		{
			pageNum = 1;
			getListData(LOAD_REFREASH);
		}
	}

	/**
	 * Raises pageNum before the request. GetDataTaskListener.onFailed lowers it again on failure.
	 */
	private class LoadMoreListener implements IXListViewLoadMore 
	{
		@Override
		public void onLoadMore() 
		{
			pageNum += 1;
			getListData(LOAD_MORE);
		}
	}

	/**
	 * Holds the activity weakly, so delayed download messages do not keep a finished activity
	 * alive. Once it is gone, messages are dropped.
	 */
	private static class MHandler extends Handler 
	{

		WeakReference<OnlineDiskFileListActivity> ref;

		public MHandler(OnlineDiskFileListActivity activity) {
			ref = new WeakReference<OnlineDiskFileListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OnlineDiskFileListActivity activity = ref.get();
			if (activity != null) {
				switch (msg.what) {
				// The path comes from the finished download, and a failure to open is only logged.
				case DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE:
					String filePath = (String) msg.obj;
					try {
						FileUtils.openFile(filePath,AppContext.getInstance());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST:
					int position = (Integer) msg.obj;
					// The position was captured before the download, so it is checked against the
					// current list size before the row is marked.
					if (position < activity.items.size()) 
					{
						activity.items.get(position).setDown(true);
						activity.adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}
}
