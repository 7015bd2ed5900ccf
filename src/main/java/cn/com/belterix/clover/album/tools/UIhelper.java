/*
 * Static helpers used by many screens: screen metrics, file-type icons, fragment replacement with
 * a back stack, keyboard hiding, an account input filter, confirm dialogs and Intents that open
 * screens. Screens opened for a result use the REQUEST_ constants, which the calling activity
 * matches in onActivityResult. The camera and album launchers store the action in AppContext
 * before they start. The gallery overloads all turn their input into a list of GalleryParam and
 * end in one private launcher.
 */
package cn.com.belterix.clover.album.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ClassFilesDown;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GalleryViewActivity;
import cn.com.belterix.clover.view.JoinClassByCodeActivity;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.view.UploadWeikeView;

import com.google.zxing.CaptureActivity;
import com.media.FoxBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Screen helpers shared by the views: metrics, fragment stacking, dialogs and the screens that
 * many places open (web view, gallery, camera, album, files, login...).
 */
public class UIhelper {

	/** Request codes the callers' onActivityResult expect. */
	public static final int REQUEST_TAKE_VIDEO = 0;
	/**
	 * The values must stay distinct from each other and from any other request code the calling
	 * activity uses, since results are told apart only by this number.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_SCAN_QR = 4;
	public static final int REQUEST_SELECT_FILE = 8;
	public static final int REQUEST_JOIN_CLASS = 11;

	/** The multi-select album and its picture preview (com.sslcs.multiselectalbum). */
	private static final String ALBUM_ACTIVITY = "com.sslcs.multiselectalbum.AlbumActivity";
	/**
	 * setClassName with a Context looks the class up in this app's own package, so both activities
	 * must be declared in this app's manifest.
	 */
	private static final String PHOTO_ACTIVITY = "com.sslcs.multiselectalbum.PhotoActivity";

	// ------------------------------------------------------------------ metrics

	public static int getScreenWidth() {
		// Read from the application resources, so the value follows the current orientation and
		// swaps with height on rotation.
		return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return AppContext.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/** Height of the status bar, 0 when the system does not say. */
	public static int getNativeBarHeight() {
		Resources res = AppContext.getInstance().getResources();
		// getIdentifier returns 0 when the system has no such dimension, which leads to the 0
		// fallback.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static boolean isPad(Context context) {
		// The size bits are ordered, so LARGE and XLARGE both count as a pad, while NORMAL and
		// SMALL do not.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Icon of a file by its extension (without the dot). */
	public static Bitmap getFileBm(Context context, String ext) {
		// Locale.US makes "PDF" match "pdf" whatever the device language is. A null extension
		// becomes "" and falls through to the unknown icon.
		String e = ext == null ? "" : ext.toLowerCase(Locale.US);
		int res;
		// startsWith also covers the newer formats, so "docx", "pptx" and "xlsx" get the same
		// icons as "doc", "ppt" and "xls".
		if (e.startsWith("doc") || e.equals("wps") || e.equals("pdf")) {
			res = R.drawable.icon_file_doc;
		} else if (e.startsWith("ppt")) {
			res = R.drawable.icon_file_ppt;
		} else if (e.startsWith("xls") || e.equals("et")) {
			res = R.drawable.icon_file_xls;
		} else if (e.equals("txt")) {
			res = R.drawable.icon_file_txt;
		} else if (e.equals("rar") || e.equals("zip") || e.equals("7z")) {
			res = R.drawable.icon_file_rar;
		} else if (e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif") || e.equals("bmp")) {
			res = R.drawable.icon_attachments_picture;
		} else if (e.equals("mp4") || e.equals("3gp") || e.equals("avi") || e.equals("mov") || e.equals("rmvb")
				|| e.equals("flv") || e.equals("wmv")) {
			res = R.drawable.icon_attachments_video;
		} else if (e.equals("mp3") || e.equals("amr") || e.equals("wav") || e.equals("aac") || e.equals("m4a")) {
			res = R.drawable.icon_attach_audio;
		} else {
			res = R.drawable.file_icon_unknow;
		}
		// A new Bitmap is decoded on every call, and nothing is cached here.
		return BitmapFactory.decodeResource(context.getResources(), res);
	}

	// ------------------------------------------------------------------ fragments and input

	/** Puts the fragment into R.id.fragment_container; BACK returns to the previous one. */
	public static void addFragmentToStack(FragmentActivity activity, Fragment fragment) {
		// The simple class name serves as both the fragment tag and the back-stack name, so two
		// fragments of the same class share a tag.
		addFragmentToStack(activity, fragment, fragment.getClass().getSimpleName());
	}

	public static void addFragmentToStack(FragmentActivity activity, Fragment fragment, String tag) {
		// replace removes whatever is in the container, and addToBackStack lets BACK restore it.
		// commitAllowingStateLoss avoids an IllegalStateException after onSaveInstanceState, but
		// the change can be lost if the activity is later restored.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment, tag)
				.addToBackStack(tag)
				.commitAllowingStateLoss();
	}

	public static void hideSoftInput(Activity activity) {
		// When no view has focus there is no window token to use, so nothing is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Lets only account characters (letters, digits, _ . @ -) into the field. */
	public static void registAccountFilter(AutoCompleteTextView view) {
		view.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// kept stays null while every char is allowed, and returning null accepts the
				// input unchanged.
				StringBuilder kept = null;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
							|| c == '_' || c == '.' || c == '@' || c == '-';
					if (!ok && kept == null) {
						// At the first rejected char, the allowed prefix is copied and later
						// allowed chars are appended. For example, "ab c!" becomes "abc".
						kept = new StringBuilder(source.subSequence(start, i));
					} else if (ok && kept != null) {
						kept.append(c);
					}
				}
				return kept == null ? null : kept.toString();
			}
		} });
	}

	// ------------------------------------------------------------------ dialogs

	public static void showDialog(Activity activity, int resId) {
		showDialog(activity, activity.getString(resId));
	}

	public static void showDialog(Activity activity, String msg) {
		// Every message dialog here uses the same sys_exit_title title.
		new FoxConfirmDialog(activity, activity.getString(R.string.sys_exit_title), msg).show();
	}

	/**
	 * Tells the user that joining a class comes first; confirming opens the join-by-code screen.
	 * negative may be null.
	 */
	public static void showJoinClassDialog(final Activity activity, DialogInterface.OnClickListener negative) {
		// The fixed text says the user has no class yet, and the positive button goes to the join
		// screen.
		FoxConfirmDialog dialog = new FoxConfirmDialog(activity, R.string.sys_exit_title, R.string.no_class_id_warning);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				toJoinClassOrSchool(activity);
			}
		});
		// A null listener is passed straight on, so what the negative button then does is left to
		// FoxConfirmDialog.
		dialog.setOnNegativeButtonClickListener(negative);
		dialog.show();
	}

	/**
	 * The account (of the given role type) cannot stay logged in here; confirming goes to the login
	 * screen, which the other screens leave for.
	 */
	public static void showReloginTips(final Activity activity, int role) {
		String roleName = roleName(activity, role);
		String msg = activity.getString(R.string.relogin_dialog_content);
		// An unknown role gives null, so the message is shown without a prefix. Role 5, for
		// example, prefixes the parent role name and ": ".
		if (roleName != null) {
			msg = roleName + ": " + msg;
		}
		FoxConfirmDialog dialog = new FoxConfirmDialog(activity, activity.getString(R.string.sys_exit_title), msg);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// On the login screen itself, confirming does nothing, so the screen is not
				// finished and started again.
				if (!LoginView.class.isInstance(activity)) {
					toLoginView(activity);
					// The current screen is finished after the login screen starts, so BACK does
					// not return to it.
					activity.finish();
				}
			}
		});
		dialog.show();
	}

	private static String roleName(Context context, int role) {
		switch (role) {
		// Types 4 and 7 both show the teacher name.
		case 4:
		case 7:
			return context.getString(R.string.role_teacher);
		case 5:
			return context.getString(R.string.role_parent);
		case 6:
			return context.getString(R.string.role_student);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ screens

	public static void toLoginView(Activity activity) {
		Intent intent = new Intent(activity, LoginView.class);
		// CLEAR_TOP reuses a LoginView already in the task and closes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/** Join a class (or, through it, a school) by code. */
	public static void toJoinClassOrSchool(Activity activity) {
		Intent intent = new Intent(activity, JoinClassByCodeActivity.class);
		intent.setAction("join_class");
		// The result comes back under REQUEST_JOIN_CLASS (11).
		activity.startActivityForResult(intent, REQUEST_JOIN_CLASS);
	}

	public static void toSinature(Activity activity, String uid, String role, String name) {
		Intent intent = new Intent(activity, SignatureActivity.class);
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.ROLE, role);
		intent.putExtra(SignatureActivity.NAME, name);
		activity.startActivity(intent);
	}

	/** The user's personal space (a web page of the server). */
	public static void toUserCenter(Activity activity, String uid, String role, String name) {
		// The page is the base URL plus "space/" plus the uid, opened with sharing turned off.
		goToWebView(activity, SettingManager.getBaseUrl() + "space/" + uid, name, false);
	}

	public static void goToWebView(Activity activity, String url, String title) {
		// This overload turns sharing on.
		goToWebView(activity, url, title, true);
	}

	public static void goToWebView(Activity activity, String url, String title, boolean shareAble) {
		Intent intent = new Intent(activity, FleafWebView.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_title", title);
		intent.putExtra("key_share_able", shareAble);
		activity.startActivity(intent);
	}

	/** Web view for a content link (loadData marks a page opened from content). */
	public static void loadDateWithUrl(Activity activity, String url, String title) {
		Intent intent = new Intent(activity, FleafWebView.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_title", title);
		// "loadData" is set instead of "key_share_able", so no share flag is sent at all.
		intent.putExtra("loadData", true);
		activity.startActivity(intent);
	}

	public static void StartActionForScanQR(Activity activity) {
		// The scan result comes back under REQUEST_SCAN_QR (4).
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN_QR);
	}

	public static void gotoClassFilesDown(Activity activity, int modeId) {
		Intent intent = new Intent(activity, ClassFilesDown.class);
		intent.putExtra("modeId", modeId);
		activity.startActivity(intent);
	}

	public static void toUploadWeikeView(Activity activity) {
		activity.startActivity(new Intent(activity, UploadWeikeView.class));
	}

	/** File picker; the chosen paths come back as "list_data" (request 8). */
	public static void startSelectFile(Activity activity, int count) {
		Intent intent = new Intent(activity, FileExp.class);
		// count is passed on to the picker as FILES_COUNT.
		intent.putExtra(FileExp.FILES_COUNT, count);
		activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
	}

	/** Records a video; the result's data URI is the video (request 0). */
	public static void startTakeVideo(Activity activity) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_TAKE_VIDEO);
	}

	/**
	 * Takes a photo into a new file under the picture folder (request 1) and returns its path, or
	 * null when no camera app answers.
	 */
	public static String startActionCamera(Activity activity, String action) {
		// The action is stored in AppContext before the launch, so it is still there when the
		// result returns.
		AppContext.getInstance().setCameraAction(action);
		File dir = new File(Constants.buildPicturePath());
		// mkdirs creates any missing parent folders and does nothing when the folder already
		// exists.
		dir.mkdirs();
		// A random UUID name keeps each shot from overwriting an earlier one.
		File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// Checking first avoids an ActivityNotFoundException, and returns null instead.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return null;
		}
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		// The path is returned before the photo exists. With EXTRA_OUTPUT the result Intent may
		// carry no data, so the caller must keep this path until REQUEST_CAMERA returns.
		return file.getPath();
	}

	/**
	 * Opens the multi-select album. It adds the chosen paths to Bimp.drr and brings the screen that
	 * the camera action names back (onNewIntent).
	 */
	public static void startTakePicture(Activity activity, String action) {
		// The plain overload sends isOpusResult as false.
		startTakePicture(activity, action, false);
	}

	public static void startTakePicture(Activity activity, String action, boolean isOpusResult) {
		// The action is stored in AppContext and also put into the Intent.
		AppContext.getInstance().setCameraAction(action);
		Intent intent = new Intent();
		intent.setClassName(activity, ALBUM_ACTIVITY);
		intent.putExtra("action", action);
		intent.putExtra("isOpusResult", isOpusResult);
		// This activity's component is passed as "caller".
		intent.putExtra("caller", activity.getComponentName());
		activity.startActivity(intent);
	}

	/** Previews the chosen pictures (Bimp.drr) starting at position. */
	public static void lookPictureAtIndex(Activity activity, int position) {
		Intent intent = new Intent();
		intent.setClassName(activity, PHOTO_ACTIVITY);
		// The start position is sent under "ID".
		intent.putExtra("ID", position);
		activity.startActivity(intent);
	}

	// ------------------------------------------------------------------ gallery

	public static void showPicInGallery(Context context, int type, int index, GalleryParam param) {
		// The single param is put into a new ArrayList to match the list type showGallery takes.
		showGallery(context, type, index, new ArrayList<GalleryParam>(Collections.singletonList(param)));
	}

	public static void showPicInGallery(Context context, int type, int index, GalleryParam[] params) {
		ArrayList<GalleryParam> list = new ArrayList<GalleryParam>();
		Collections.addAll(list, params);
		showGallery(context, type, index, list);
	}

	public static void showPicInGallery(Context context, int type, int index, FoxBitmap picture) {
		showPicInGallery(context, type, index, Collections.singletonList(picture));
	}

	public static void showPicInGallery(Context context, int type, int index, List<FoxBitmap> pictures) {
		// Each bitmap gets a thumbnail URL and a full URL built from the base URL. The list keeps
		// the input order, so index still points at the same picture. An empty input opens the
		// gallery with no pictures.
		String host = SettingManager.getBaseUrl();
		ArrayList<GalleryParam> list = new ArrayList<GalleryParam>();
		for (FoxBitmap fb : pictures) {
			GalleryParam param = new GalleryParam();
			param.setThumbUrl(Constants.buildThumbPictureUrl(host, fb));
			param.setUrl(Constants.buildPictureUrl(host, fb));
			list.add(param);
		}
		showGallery(context, type, index, list);
	}

	private static void showGallery(Context context, int type, int index, ArrayList<GalleryParam> params) {
		Intent intent = new Intent(context, GalleryViewActivity.class);
		// The list goes in as a Serializable extra, so each GalleryParam must be serializable for
		// the Intent to be delivered.
		intent.putExtra("galleryParams", params);
		intent.putExtra("defIndex", index);
		intent.putExtra("type", type);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
