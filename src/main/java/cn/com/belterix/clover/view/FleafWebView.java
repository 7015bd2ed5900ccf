/*
 * Shows the page given by the intent's key_url in a WebView, with a loading box, a header title
 * that follows the page, and an optional share action. onCreate reads the extras, configures the
 * WebView and its clients, and loads the URL, finishing at once if the URL is empty.
 * MyWebViewClient shows the loading box while each page loads and hides it when the page finishes,
 * then injects a script that routes image clicks to the mCall bridge. Sharing builds one
 * OnekeyShare on first use, and its callbacks post messages to MHandler, which shows the result
 * toast.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.JavascriptInterfacePay;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.WexinCustomCallback;
import cn.sharesdk.onekeyshare.WexinCustomPlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.lang.ref.WeakReference;

public class FleafWebView extends BaseActivity {
	@Bind(R.id.loadingTips)
	TextView loadingTips;
	@Bind(R.id.loading)
	ImageView ivLoading;
	@Bind(R.id.loading_box)
	View vLoading;
	@Bind(R.id.webview)
	WebView mWebView;
	private HeaderView headerView;
	private Animation animCircle;
	private String webTitle;
	private String url;
	String shareImagePath;
	String shareContent;
	boolean shareAble;
	
	OnekeyShare oks;

	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper.
	 */
	private Handler mHandler = new MHandler(this);
	
	private View.OnClickListener onShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doShare();
		}
	};

	/**
	 * Message codes for MHandler; shareHandlerMsg puts the platform code string into msg.obj.
	 */
	public static final int SHARE_SUCCESS = 2;
	public static final int SHARE_FAIL = -2;
	boolean isPayWeb;
	boolean isLoadDate;
	/*
	 * 微信,收藏：0,分享：1
	 */
	static class MHandler extends Handler {
		/**
		 * Holds the activity weakly so a queued message does not keep a finished activity alive;
		 * messages that arrive after it is collected are dropped.
		 */
		WeakReference<FleafWebView> context;

		private MHandler(FleafWebView context) {
			this.context = new WeakReference<FleafWebView>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			FleafWebView activity = this.context.get();
			if (activity != null) {
				switch (msg.what) {
				case SHARE_SUCCESS: {
					String plat = (String) msg.obj;
					if ("0".equals(plat)) {
						FoxToast.showToast(activity,
								R.string.favorite_completed,
								Toast.LENGTH_SHORT);
					} else {
						FoxToast.showToast(activity, R.string.share_completed,
								Toast.LENGTH_SHORT);
					}
				}
					break;
				case SHARE_FAIL: {
					String plat = (String) msg.obj;
					if ("0".equals(plat)) {
						FoxToast.showWarning(activity,
								R.string.favorite_failed,
								Toast.LENGTH_SHORT);
					} else {
						FoxToast.showWarning(activity, R.string.share_failed,
								Toast.LENGTH_SHORT);
					}
					break;
				}
				}

			}

		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webview);
		// key_title is the first header title, key_content and key_imagepath feed sharing, and
		// key_share_able (default true) controls the share action.
		webTitle = getIntent().getStringExtra("key_title");
		url = getIntent().getStringExtra("key_url");
		shareContent = getIntent().getStringExtra("key_content");
		shareImagePath = getIntent().getStringExtra(
				"key_imagepath");
		isLoadDate = getIntent().getBooleanExtra("loadData", false);
		animCircle = AnimationUtils.loadAnimation(this, R.anim.circle);
		ivLoading.setAnimation(animCircle);
		vLoading.setVisibility(View.VISIBLE);

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);

		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// With sharing enabled, the header's operate text becomes a Share button and the header
		// uses the SETTINGS_SON style; otherwise it uses the MAIN style.
		shareAble = getIntent().getBooleanExtra("key_share_able", true);
		if (shareAble) {

			TextView operTv = headerView.getOperateTextView();
			operTv.setVisibility(View.VISIBLE);
			operTv.setText(R.string.share);
			operTv.setOnClickListener(onShareListener);
			headerView.setTitle(webTitle, ViewType.SETTINGS_SON);
		} else {
			headerView.setTitle(webTitle, ViewType.MAIN);
		}

		// Zoom, a default font size of 15, UTF-8 as the fallback encoding, geolocation and
		// JavaScript are set before any page loads; JavaScript is needed for the injected
		// image-click script and mCall.
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultFontSize(15);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(chromeClient);
		mWebView.setDownloadListener(new WebViewDownloadListener());

		isPayWeb = getIntent().getBooleanExtra("key_is_pay_web", false);
		// Exposes JavascriptInterfacePay under the name mCall, which the image-click script calls.
		mWebView.addJavascriptInterface(new JavascriptInterfacePay(this, url),
				"mCall");

		// An empty URL shows an error toast and closes the activity without loading anything.
		if (!StringUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		} else {
			FoxToast.showException(this, R.string.uri_read_failed,
					Toast.LENGTH_SHORT);
			finish();
		}
	}

	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back always closes the activity instead of stepping through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 分享
	private void doShare() {
		// The share sheet is built once and reused, so its title, text, image and URL are the
		// values current at the first tap; by then webTitle may already hold the page title.
		if (oks == null) {
			oks = new OnekeyShare();
			oks.setTitle(webTitle);
			if (!TextUtils.isEmpty(shareContent))
				oks.setText(shareContent);
			else
				oks.setText(webTitle);

			// Uses the disk-cached file for key_imagepath when one exists, and otherwise the
			// default launcher bitmap.
			if (!StringUtils.isEmpty(shareImagePath)) {
				String imagePath = AppContext.getInstance().getBitmapManager()
						.getBitmapFilePathFromDiskCache(shareImagePath);
				if (!StringUtils.isEmpty(imagePath))
					oks.setImagePath(imagePath);
				else
					oks.setImagePath(Constants.getDefaultLanucherBitmapPath(this));
			} else {
				oks.setImagePath(Constants.getDefaultLanucherBitmapPath(this));
			}
			oks.setUrl(url);
			oks.setSilent(true);
			// Completion and error become handler messages; cancel does nothing.
			oks.setCallback(new WexinCustomPlatformActionListener(
					new WexinCustomCallback() {

						@Override
						public void onError(Platform plat) {
							shareHandlerMsg(plat, SHARE_FAIL);
						}

						@Override
						public void onComplete(Platform plat) {
							shareHandlerMsg(plat, SHARE_SUCCESS);
						}

						@Override
						public void onCancel(Platform plat) {
						}
					}));

			Drawable customLogo = getResources().getDrawable(
					R.drawable.bg_share_browser);
			String label = getResources().getString(R.string.browser);
			// Adds a browser entry that opens the page URL in an external app, with a warning if
			// no app can handle it.
			oks.setCustomerLogo(customLogo, label, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(FleafWebView.this,
								R.string.ex_not_found_brower,
								Toast.LENGTH_SHORT);
					}
				}
			});

		}
		oks.show(this);
	}

	/*
	 * 微信,收藏：0,分享：1
	 */
	private void shareHandlerMsg(Platform plat, final int what) {
		Message msg = new Message();
		msg.what = what;
		// WechatFavorite maps to "0", so MHandler shows the favorite texts; every other platform
		// gets "1".
		if (plat instanceof WechatFavorite) {
			msg.obj = "0";
		} else {
			msg.obj = "1";
		}
		mHandler.sendMessage(msg);
	}

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// webTitle always follows the page, but titles containing "about:", such as a blank
			// page's, are kept out of the header.
			webTitle = title;
			if (!title.contains("about:")) {
				headerView.setTitle(title);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants geolocation only when the requesting origin's host equals the host of the
			// loaded url, and refuses a null host; passing false means the choice is not
			// remembered.
			String host = Uri.parse(origin).getHost();
			boolean allow = host != null
					&& host.equals(Uri.parse(url).getHost());
			callback.invoke(origin, allow, false);
		}
	};

	private class WebViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved here; the URL is handed to an external viewer, with a
			// warning if none exists.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				FoxToast.showWarning(FleafWebView.this,
						R.string.ex_not_found_brower,
						Toast.LENGTH_SHORT);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The script is injected only after the page is done, when its img elements exist;
			// onPageStarted shows the box again for the next load.
			vLoading.setVisibility(View.GONE);
			addImageClickListener();
		}

		private void addImageClickListener() {
			// Sets onclick on every img in the document at that moment so it calls
			// mCall.onImageClick with its src.
			mWebView.loadUrl("javascript:(function(){"
					+ "var elements = document.getElementsByTagName(\"img\");"
					+ "for(var i=0;i<elements.length;i++){"
					+ "elements[i].onclick=function(){" + "mCall.onImageClick(this.src);"
					+ "}" + "}" + "})()");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			vLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity.
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	
}
