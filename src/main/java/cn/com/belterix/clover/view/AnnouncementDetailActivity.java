/*
 * Shows one school announcement. onCreate reads the announcement from the "data" extra, sets up
 * the header and the WebView, then fetches the full detail on a pool thread. On success the detail
 * is rendered as HTML, and any attachments are listed with a download-then-open flow. The header
 * button opens either a comment/statistics popup or the comment screen directly, depending on the
 * read status. A failed request swaps the container for the error view, and an empty result swaps
 * it for the no-data view. The error view's refresh control re-runs the request. The same
 * announcement object is forwarded to the comment and statistics screens.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.AnnouncementAttachAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AnnouncementApi;
import cn.com.belterix.clover.album.api.AnnouncementApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.AnnouncementAttachFile;
import cn.com.belterix.clover.bean.AnnouncementDetail;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.AnnouncementDetailContainer;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.NoScrollListView;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 通告详情展示页
 * 
 */
public class AnnouncementDetailActivity extends BaseActivity{
	  
	@Bind(R.id.wb_content)
	WebView webView;
	@Bind(R.id.lv_attachment)
	NoScrollListView attachmentListView;
	@Bind(R.id.header_plus)
	RotateImageView rivPlus;
	@Bind(R.id.header_back)
	RotateImageView ivBack;
	@Bind(R.id.refresh_page)
	View errFreshView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.header_title)
	TextView tvTitle; 
	@Bind(R.id.container)
	AnnouncementDetailContainer container;
	 
	/**
	 * Used both for the background detail fetch and for building attachment download URLs.
	 */
	private AnnouncementApi api = new AnnouncementApiImpl();
	/**
	 * Assigned once in onCreate. Every later method dereferences it, which is why onCreate returns
	 * before any of them run when the extra is missing.
	 */
	private SchoolAnnouncement data = null;
	/**
	 * Stays null when the detail has no attachments, so onFileDownloadSuccessful checks it before
	 * notifying.
	 */
	private AnnouncementAttachAdapter adapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_detail);
		// Without a serialized "data" extra there is nothing to load. The activity finishes and
		// returns before initView, which would dereference the null announcement.
		if(getIntent().getExtras()==null||getIntent().getExtras().getSerializable("data")==null){
			this.finish();
			return;
		}
		data = (SchoolAnnouncement) getIntent().getExtras().getSerializable("data");
		// Views are configured and listeners attached before the request starts, because the
		// request's callbacks show and hide these same views.
		initView();
		setListener();
		requestData();
	}
	
	private void initView(){
		tvTitle.setText(data.getXxbt());
		setWebView();
	}
	
	private void setListener(){
		ivBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		errFreshView.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				requestData();
			}
		});
	}
	
	/**
	 * Restores the container and hides both error views first, so a retry from the refresh view
	 * starts from the normal layout.
	 */
	private void requestData(){
		container.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		// The loading window is dismissed in both the success and failure callbacks.
		final LoadingWindow loading = new LoadingWindow(this, getWindow().getDecorView());
		loading.show();
		BaseTask<String, AnnouncementDetail> task = new BaseTask<String, AnnouncementDetail>() {
			@Override
			protected AnnouncementDetail doInBackground(String... params) {
				AnnouncementDetail detail = null;
				try{
					String id = params[0];
					detail = api.getAnnouncementDetail(id);
				}catch(Exception e){
					publishProgress(new AlbumConnectException(e));
				}
				return detail;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AnnouncementDetail>() {

			@Override
			public void onSucess(AnnouncementDetail result) {
				// A null result that reaches onSucess is treated as "no data", not as an error, so
				// the no-data view is shown instead of the error view.
				if(result!=null){
					onLoadSuccessful(result);
				}else{
					container.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
				}
				loading.dismiss();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loading.dismiss();
				container.setVisibility(View.GONE); 
				erroView.setVisibility(View.VISIBLE);
				FoxToast.showWarning(AnnouncementDetailActivity.this, exception.getMessage(), 1000);
			}
			
		});
		// Runs on the thread pool executor rather than AsyncTask's default serial executor,
		// passing the announcement id as the single parameter.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId());
	}
	
	private void onLoadSuccessful(AnnouncementDetail result){
		// When the announcement's ydbj value is "0", message 34 carrying the announcement is
		// broadcast through MsgObservable.
		if("0".equals(data.getYdbj())){
			MsgObservable.getInstance().sendMessage(34, data);
		}
		webView.setVisibility(View.VISIBLE);
		// The base URL is Constants.leXueHost, so relative links and images in the returned HTML
		// resolve against that host.
		webView.loadDataWithBaseURL(Constants.leXueHost, getMessage(result), "text/html", "UTF-8", null);
		// The list is only filled and shown when there is at least one attachment. Each row's
		// download action is routed to dealAttachmentFile.
		if(result.getAttachs()!=null && result.getAttachs().size()>0 ){
			adapter = new AnnouncementAttachAdapter(this);
			adapter.setList(result.getAttachs());
			adapter.setFileDownloadOperation(new AnnouncementAttachAdapter.FileDownloadOperation() {

				@Override
				public void download(AnnouncementAttachFile item) {
					dealAttachmentFile(item);
				}
			});
			attachmentListView.setAdapter(adapter);
			
			attachmentListView.setVisibility(View.VISIBLE);  
		}else{
			attachmentListView.setVisibility(View.GONE);
		}
		findViewById(R.id.header_plus_word).setVisibility(View.VISIBLE);
		// A readStatus of "show" gives a popup with comment and read statistics. Any other value,
		// including null, switches the icon and label to "comment" and goes straight to the
		// comment screen.
		if("show".equals(result.getReadStatus())){
			rivPlus.setVisibility(View.VISIBLE);
			rivPlus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopupWindow();
				}
			});
		}else{
			rivPlus.setVisibility(View.VISIBLE);
			rivPlus.setImageResource(R.drawable.ic_message);
			((TextView) findViewById(R.id.header_plus_word)).setText(R.string.comment);
			rivPlus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toAnnouncementComment();
				} 
			});
		}
	}
	// 处理附件的
    private void dealAttachmentFile(final AnnouncementAttachFile item){
    	ClassFileDTO bean  = new ClassFileDTO();
		bean.setId(item.getId());
		String url = api.buildFileDownloadUrl(item.getFilePath());
		bean.setUrl(url);
		bean.setSavePath(Constants.buildFilePath());
		bean.setName(item.getFileName());
		bean.setSaveName(localFileName(item.getFileName()));
		bean.setFilePath(Constants.buildFilePath());
		bean.setAction("download");
		bean.setModelId(10);
		bean.setSuffix(item.getFileType());
    	OpusFileLoadingWindow window = new OpusFileLoadingWindow(this,10){
			@Override
			public String getFilePath() {
				return Constants.buildFilePath()+localFileName(item.getFileName());
			}
		};
		window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
			  
			@Override
			public void onFinished(OpusFileLoadingWindow dw) {
				// Opening the file is posted to the main looper with a 500 ms delay instead of
				// being called directly from onFinished.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						 onFileDownloadSuccessful(item);
					}
				}, 500);
			}
			
			@Override
			public void onError() {
				FoxToast.showWarning(AnnouncementDetailActivity.this, R.string.ex_file_file_not_found,0);
			}
			
			@Override
			public void onCancled() {
				
			}
		});
		// The download is started before the window is shown over the decor view.
		window.download(bean);
		window.show(getWindow().getDecorView());
    }
    
	 // 打开相应的文件
	private void onFileDownloadSuccessful(AnnouncementAttachFile item) {
		// Refreshes the attachment rows, then opens the local copy at the same path the download
		// wrote to. A missing file and a lack of any app able to open it each produce their own
		// warning toast.
		try {
			if(adapter!=null)adapter.notifyDataSetChanged();
			FileUtils.openFile(Constants.buildFilePath()+localFileName(item.getFileName()),AppContext.getInstance());
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(AnnouncementDetailActivity.this, R.string.ex_file_not_found,0);
			e.printStackTrace();
		} catch (ActivityNotFoundException e){
			FoxToast.showWarning(AnnouncementDetailActivity.this, R.string.ex_file_not_open,0);
			e.printStackTrace();
		}
	}
 
	// 根据服务器返回的HTM，获得当前页的数据
	private String getMessage(AnnouncementDetail detail){
		// Produces the page in this order: the title (followed by a 15px attachment icon when
		// attachments exist), then the sender (or a default) with the publish time, then the raw
		// info HTML. An asset stylesheet link is prepended last so it precedes all content.
		String message = "";
		if(detail.getAttachs()!=null && detail.getAttachs().size()>0){
			message+="<div style=\"font-size: 18px;color:#000000;\">"+detail.getInformation().getXxbt()+"&nbsp&nbsp"+"<img src=\"file:///android_asset/icon_attachmen.png\" height=\"15px\" width=\"15px\"/>"+"</div>"
					+"<br><div style=\"font-size: 12px;color:#8c8c8c;\">"+setForDefault(detail.getInformation().getFjrsf())+"&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"+detail.getInformation().getFbsj()+"</div>"
					+"<br><br>"+detail.getInformation().getInfo();
		}else{
			message+="<div style=\"font-size: 18px;color:#000000;\">"+detail.getInformation().getXxbt()+"</div>"
					+"<br><div style=\"font-size: 12px;color:#8c8c8c;\">"+setForDefault(detail.getInformation().getFjrsf())+"&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"+detail.getInformation().getFbsj()+"</div>"
					+"<br><br>"+detail.getInformation().getInfo();
		}
		message = "<link href='file:///android_asset/ueditor-default.css' rel='stylesheet' type='text/css'>"+message;
		return message;
	}
 
	/**
	 * Strips directories, for example "a/b/c.doc" becomes "c.doc". A null name stays null.
	 */
	private String localFileName(String name) {
		return name == null ? null : new File(name).getName();
	}

	/**
	 * Null or empty sender values fall back to the default_fbr string resource.
	 */
	private String setForDefault(String value) {
		if(TextUtils.isEmpty(value)){
			value = getResources().getString(R.string.default_fbr);
		}
		return value;  
	}
	/** 
	 * 显示标题右边的下拉框
	 */
	private void showPopupWindow(){
		final RTListWindow window = new RTListWindow(this);
		List<OperItem> operList = new ArrayList<OperItem>();
		operList.add(new OperItem(R.string.comment,R.drawable.ic_interaction_c));
		operList.add(new OperItem(R.string.read_statistics,R.drawable.ic_me_c));
		window.setList(operList);
		window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the first item added above (comment), and any other position is
				// read statistics. Reordering operList changes this mapping.
				if(position == 0){
					toAnnouncementComment();
				} else {
					toAnnouncementStatistics();
				}
				window.dismiss();
			}
		});
		window.show(rivPlus);
	}
	// 跳转到统计界面
	private void toAnnouncementStatistics() {
		// Passes the announcement under the same "data" key that onCreate reads.
		Intent intent = new Intent();
		intent.setClass(this, AnnouncementStatisticsActivity.class);
		intent.putExtra("data", data);
		startActivity(intent);
	}
	
	private void toAnnouncementComment() {
		// Passes the announcement under the same "data" key that onCreate reads.
		Intent intent = new Intent();
		intent.setClass(this, AnnouncementCommentActivity.class);
		intent.putExtra("data", data);
		startActivity(intent);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(){
		// Enables zoom while hiding the on-screen zoom buttons, turns on plugins and JavaScript,
		// and hands the WebView to the container through setChild.
		webView.requestFocus();
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setDisplayZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		container.setChild(webView);
	}
	
	/** 
	 * WebView做Url的拦截处理 
	 */
	private class MyWebViewClient extends WebViewClient {   
		  
		 /**
		  * Every link the page tries to follow is handed to UIhelper.goToWebView with an empty
		  * title. Returning true keeps this WebView on the announcement instead of navigating
		  * away.
		  */
		 @Override  
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 UIhelper.goToWebView(AnnouncementDetailActivity.this, url, "",false);
			 return true;   
		 }   
		  
		 @Override  
		 public void onPageFinished(WebView view, String url) {
		     super.onPageFinished(view, url); 
		} 
	} 
}
