/*
 * Form for creating or editing an activity, checked on the device and saved through
 * ActivityApiImpl.saveActivity in a background task. onCreate decides on edit mode from the extras
 * and, when editing, fills the fields from the passed bean. save trims every field and rejects an
 * empty title, an unparsable time, or an end before the start. It then sends id 0 for a create or
 * the bean's id for an edit. On a successful reply the screen closes with RESULT_OK, and an edit
 * first broadcasts the returned item.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.ActivityListBean;
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发布/编辑活动: title, start and end ("yyyy-MM-dd HH:mm"), place and description. With
 * "isEdit" the form starts from "activity_bean" and saves that activity; after a save of an
 * edit, the saved activity goes out as MsgObservable message 256 (BriefActivityDescribe redraws
 * with it). Returns RESULT_OK after a save.
 */
public class CreateActivityActivity extends BaseActivity {

	/**
	 * Both time fields must match it: four-digit year, month, day, then a 24-hour hour and minute.
	 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

	private EditText etTitle;
	private EditText etStart;
	private EditText etEnd;
	private EditText etLocation;
	private EditText etDesc;
	private TextView tvPublish;
	private boolean isEdit;
	private ActivityListItemBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_create_activity);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isEdit = extras.getBoolean("isEdit", false);
			bean = (ActivityListItemBean) extras.getSerializable("activity_bean");
		}
		// Edit mode needs a bean. Without one the screen falls back to create mode even when
		// "isEdit" was true, so the prefill and bean.getId() never meet a null bean.
		if (bean == null) {
			isEdit = false;
		}
		((TextView) findViewById(R.id.header_title))
				.setText(isEdit ? R.string.activity_edit_title : R.string.activity_create_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etTitle = (EditText) findViewById(R.id.et_activity_title);
		etStart = (EditText) findViewById(R.id.et_activity_start);
		etEnd = (EditText) findViewById(R.id.et_activity_end);
		etLocation = (EditText) findViewById(R.id.et_activity_location);
		etDesc = (EditText) findViewById(R.id.et_activity_desc);
		if (isEdit) {
			etTitle.setText(bean.getTitle());
			etStart.setText(bean.getStart());
			etEnd.setText(bean.getEnd());
			etLocation.setText(bean.getLocation());
			etDesc.setText(bean.getDescription());
		}
		tvPublish = (TextView) findViewById(R.id.header_operate);
		tvPublish.setText(R.string.publish_operate_text);
		tvPublish.setVisibility(View.VISIBLE);
		tvPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * A new format is made on each call. setLenient(false) rejects out-of-range fields such as
	 * month 13 or minute 60 instead of rolling them over, and any parse failure becomes null.
	 */
	private static Date parse(String text) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private void save() {
		final String title = etTitle.getText().toString().trim();
		final String start = etStart.getText().toString().trim();
		final String end = etEnd.getText().toString().trim();
		final String location = etLocation.getText().toString().trim();
		final String description = etDesc.getText().toString().trim();
		if (title.length() == 0) {
			FoxToast.showWarning(this, R.string.activity_title_empty, 1000);
			return;
		}
		// The parsed dates are only used for checking; the raw trimmed strings are what get sent.
		Date startDate = parse(start);
		Date endDate = parse(end);
		if (startDate == null || endDate == null) {
			FoxToast.showWarning(this, R.string.activity_time_invalid, 1000);
			return;
		}
		// Equal start and end times pass; only an end strictly earlier than the start is rejected.
		if (endDate.before(startDate)) {
			FoxToast.showWarning(this, R.string.end_latter_start, 1000);
			return;
		}
		// Create mode sends 0 as the id; edit mode sends the id of the bean being edited.
		final long activityId = isEdit ? bean.getId() : 0;
		// Disabled while the request runs and enabled again in both callbacks, so a double tap
		// cannot save twice.
		tvPublish.setEnabled(false);
		BaseTask<Void, ActivityListBean> task = new BaseTask<Void, ActivityListBean>() {
			@Override
			protected ActivityListBean doInBackground(Void... params) {
				try {
					return new ActivityApiImpl().saveActivity(activityId, title, start, end, location, description);
				} catch (AlbumConnectException e) {
					// The failure is handed on through publishProgress instead of being thrown,
					// and null is returned.
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {
			@Override
			public void onSucess(ActivityListBean result) {
				tvPublish.setEnabled(true);
				// A reply with success false shows its msg, or a generic failure text when msg is
				// null, and the form stays open for another try.
				if (!result.isSuccess()) {
					FoxToast.showWarning(CreateActivityActivity.this,
							result.getMsg() != null ? result.getMsg() : getString(R.string.fail_msg), 1000);
					return;
				}
				// Only an edit broadcasts, and only when the reply has at least one item; the
				// first item goes out as message 256.
				if (isEdit && !CollectionUtils.isEmpty(result.getList())) {
					MsgObservable.getInstance().sendMessage(256, result.getList().get(0));
				}
				FoxToast.showToast(CreateActivityActivity.this, R.string.view_tweet_publish_send_success, 1000);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				tvPublish.setEnabled(true);
				FoxToast.showWarning(CreateActivityActivity.this, R.string.ex_network_error, 1000);
			}
		});
		// Started on the AsyncTask thread pool with executeOnExecutor rather than through plain
		// execute().
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
