/*
 * Form screen that posts a name to a class path and closes with RESULT_OK when the reply's
 * "success" is true. The button calls submit, which first asks files() to check the form. It then
 * posts uid, name and the returned file map in a background task to
 * services/lexin/class/{classId}/ followed by path(). titleRes, files and path are protected hooks
 * a subclass can override to change the title, the checks and attachments, and the target.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates an album in the host's class: its name is posted to services/lexin/class/{classId}/albums
 * (a picture to services/lexin/class/{classId}/pictures in {@link PublishPicture}); the reply is
 * {"success", "msg"}.
 */
public class ClassPictureCreate extends BaseActivity {

	protected EditText text;
	protected Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_picture_form);
		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(titleRes());
		text = (EditText) findViewById(R.id.class_picture_text);
		submit = (Button) findViewById(R.id.class_picture_submit);
		text.setHint(R.string.class_album_name_hint);
		submit.setText(titleRes());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Used both as the header title and as the submit button text.
	 */
	protected int titleRes() {
		return R.string.class_album_create;
	}

	/** Checks the form; null when it cannot be sent (the user was told why). */
	protected Map<String, File> files() {
		// The text is trimmed first, so a name of only spaces counts as empty.
		if (TextUtils.isEmpty(text.getText().toString().trim())) {
			FoxToast.showWarning(this, getString(R.string.class_album_name_empty), Toast.LENGTH_SHORT);
			return null;
		}
		// An empty map means the album post carries no files; submit passes it to
		// httpPostForString as it is.
		return new HashMap<String, File>();
	}

	protected String path() {
		return "albums";
	}

	private void submit() {
		final Map<String, File> files = files();
		if (files == null) {
			return;
		}
		// The same trimmed text that files() checked is sent as "name".
		final String value = text.getText().toString().trim();
		final String classId = AppContext.getInstance().getHost().getClassId();
		// Stays disabled until a callback runs, so a second tap cannot start a second post;
		// onSucess and onFailed both enable it again.
		submit.setEnabled(false);
		BaseTask<String, String> task = new BaseTask<String, String>(this) {
			@Override
			protected String doInBackground(String... params) {
				try {
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					Map<String, Object> form = new HashMap<String, Object>();
					form.put("uid", AppContext.getInstance().getHost().getId());
					form.put("name", value);
					return httpUtils.httpPostForString(mContext,
							httpUtils.getHost() + "services/lexin/class/" + classId + "/" + path(), form, files);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				submit.setEnabled(true);
				// A reply that is not JSON leaves result null and falls into the warning branch
				// below.
				JSONObject result = null;
				try {
					result = new JSONObject(json);
				} catch (Exception e) {
					// not a reply: a failure below
				}
				if (result != null && result.optBoolean("success")) {
					setResult(RESULT_OK);
					finish();
				} else {
					// The server's "msg" is shown when the reply has one. Otherwise, including for
					// a null or unparsable reply, the generic network error is shown.
					FoxToast.showWarning(ClassPictureCreate.this, result != null && result.has("msg")
							? result.optString("msg") : getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				submit.setEnabled(true);
				FoxToast.showWarning(ClassPictureCreate.this, getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}
}
