/*
 * Shows the details of one piece of equipment as a list of labelled text rows. onCreate finds all
 * rows through setView, then takes the equipment from the intent's "captureequip" extra. When that
 * extra is absent, it fetches the equipment in a background task using the "code" extra. fillData
 * writes each row as a resource label followed by the value, or by a no-data string when the value
 * is empty. With neither extra, only a warning toast appears and the rows keep their layout
 * defaults. The loading dialog is shown for the fetch, hidden when the listener fires and
 * dismissed in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PropertyApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.CaptureEquip;
import cn.com.belterix.clover.entity.CaptureResultZc;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

public class PropertyDetailActivity extends BaseActivity {

	private TextView manager;
	private TextView roomname;
	private TextView code;
	private TextView sfjrkdzc;
	private TextView pp;
	private TextView yqdm;
	private TextView gzrq;
	private TextView gcclf;
	private TextView jldw;
	private TextView rksj;
	private TextView dj;
	private TextView zjjbr;
	private TextView ggxh;
	private TextView gdzcbh;
	private TextView xkjbm;
	private TextView departmentName;
	private TextView zjfs;
	private TextView jhczyf;
	private TextView kch;
	private TextView ctsbkch;
	private TextView gys;
	private TextView zjpdh;
	private TextView bz;
	/**
	 * Code from the intent; fillData shows it in the code row even when the equipment came from
	 * the extra.
	 */
	private String global_code;
	private TextView header_title;
	private ImageView header_back;
	private TextView sbmc;
	/**
	 * Set from the extra or from the fetch result, and read only by fillData.
	 */
	private CaptureEquip mCaptureEquip;
	/**
	 * Created on first use inside the background task and reused by later fetches.
	 */
	private PropertyApiImpl propertyApi;
	private Resources res;
	private LoadingDialog dialogLoading;
	/**
	 * Kept so that a fetch still running can be cancelled when a new one starts.
	 */
	private BaseTask<Void, Object> getPropertyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_detail_layout);
		// Must be set before fillData, which reads every label through res.
		res = getResources();
		dialogLoading = new LoadingDialog(this);
		// Runs before either data path so every TextView field is assigned before fillData writes
		// to it.
		setView();
		global_code = getIntent().getStringExtra("code");
		mCaptureEquip = (CaptureEquip) getIntent().getSerializableExtra(
				"captureequip");
		// A passed object wins; the code is used to fetch only when no object was passed.
		if (mCaptureEquip != null) {
			fillData();
		} else {
			if (!StringUtils.isEmpty(global_code)) {
				getProperty(global_code);
			} else {
				// Neither extra is usable, so a warning is shown and no request is made.
				FoxToast.showWarning(getApplicationContext(),
						R.string.property_no_data, 0);
			}
		}
	}

	private void setView() {
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(R.string.property_detail_title);
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sbmc = (TextView) findViewById(R.id.property_detail_sbmc);
		manager = (TextView) findViewById(R.id.property_manager);
		roomname = (TextView) findViewById(R.id.property_detail_roomname);
		code = (TextView) findViewById(R.id.property_detail_code);
		sfjrkdzc = (TextView) findViewById(R.id.property_detail_sfjrkdzc);
		pp = (TextView) findViewById(R.id.property_detail_pp);
		yqdm = (TextView) findViewById(R.id.property_detail_yqdm);
		gzrq = (TextView) findViewById(R.id.property_detail_gzrq);
		gcclf = (TextView) findViewById(R.id.property_detail_gcclf);
		jldw = (TextView) findViewById(R.id.property_detail_jldw);
		rksj = (TextView) findViewById(R.id.property_detail_rksj);
		dj = (TextView) findViewById(R.id.property_detail_dj);
		zjjbr = (TextView) findViewById(R.id.property_detail_zjjbr);
		ggxh = (TextView) findViewById(R.id.property_detail_ggxh);
		gdzcbh = (TextView) findViewById(R.id.property_detail_gdzcbh);
		xkjbm = (TextView) findViewById(R.id.property_detail_xkjbm);
		departmentName = (TextView) findViewById(R.id.property_detail_departmentName);
		zjfs = (TextView) findViewById(R.id.property_detail_zjfs);
		jhczyf = (TextView) findViewById(R.id.property_detail_jhczyf);
		kch = (TextView) findViewById(R.id.property_detail_kch);
		ctsbkch = (TextView) findViewById(R.id.property_detail_ctsbkch);
		gys = (TextView) findViewById(R.id.property_detail_gys);
		zjpdh = (TextView) findViewById(R.id.property_detail_zjpdh);
		bz = (TextView) findViewById(R.id.property_detail_bz);
	}

	/**
	 * Returns replace when StringUtils.isEmpty flags str, else str unchanged, so every row ends up
	 * with visible text.
	 */
	private String checkEmptyData(String str, String replace) {
		return StringUtils.isEmpty(str) ? replace : str;
	}

	private void fillData() {
		// Resolved once and reused as the fallback for all rows.
		String nodata = res.getString(R.string.no_data);
		String sbmcStr = checkEmptyData(mCaptureEquip.getSbmc(), nodata);
		// Each row is the label string followed directly by the value, with no separator added
		// here.
		sbmc.setText(res.getString(R.string.property_detail_sbmc) + sbmcStr);
		String managerStr = checkEmptyData(mCaptureEquip.getTeacherName(),
				nodata);
		manager.setText(res.getString(R.string.property_detail_teacher)
				+ managerStr);
		String roomnameStr = checkEmptyData(mCaptureEquip.getRoomName(),
				nodata);
		roomname.setText(res.getString(R.string.property_detail_sbdd)
				+ roomnameStr);
		// The code row uses the intent's code, not a field of mCaptureEquip.
		String codeStr = checkEmptyData(global_code, nodata);
		code.setText(res.getString(R.string.property_detail_code) + codeStr);
		String sfjrkdzcStr = checkEmptyData(mCaptureEquip.getSfjrkdzc(), nodata);
		sfjrkdzc.setText(res.getString(R.string.property_detail_sfjrkdzc)
				+ sfjrkdzcStr);
		String ppStr = checkEmptyData(mCaptureEquip.getPp(), nodata);
		pp.setText(res.getString(R.string.property_detail_pp) + ppStr);
		String yqdmStr = checkEmptyData(mCaptureEquip.getYqdm(), nodata);
		yqdm.setText(res.getString(R.string.property_detail_yqdm) + yqdmStr);
		String gzrqStr = checkEmptyData(mCaptureEquip.getGzrq(), nodata);
		gzrq.setText(res.getString(R.string.property_detail_gzrq) + gzrqStr);
		String gcclfStr = checkEmptyData(mCaptureEquip.getGcclf(), nodata);
		gcclf.setText(res.getString(R.string.property_detail_gcclf) + gcclfStr);
		String jldwStr = checkEmptyData(mCaptureEquip.getJldw(), nodata);
		jldw.setText(res.getString(R.string.property_detail_jldw) + jldwStr);
		String rksjStr = checkEmptyData(mCaptureEquip.getRksj(), nodata);
		rksj.setText(res.getString(R.string.property_detail_rksj) + rksjStr);
		String djStr = checkEmptyData(mCaptureEquip.getDj(), nodata);
		dj.setText(res.getString(R.string.property_detail_dj) + djStr);
		String zjjbrStr = checkEmptyData(mCaptureEquip.getZjjbr(), nodata);
		zjjbr.setText(res.getString(R.string.property_detail_zjjbr) + zjjbrStr);
		String ggxhStr = checkEmptyData(mCaptureEquip.getGgxh(), nodata);
		ggxh.setText(res.getString(R.string.property_detail_ggxh) + ggxhStr);
		String gdzcbhStr = checkEmptyData(mCaptureEquip.getGdzcbh(), nodata);
		gdzcbh.setText(res.getString(R.string.property_detail_gdzcbh)
				+ gdzcbhStr);
		// This row reads getXkjbmmc, whose name differs from the field it fills.
		String xkjbmStr = checkEmptyData(mCaptureEquip.getXkjbmmc(), nodata);
		xkjbm.setText(res.getString(R.string.property_detail_xkjbm) + xkjbmStr);
		String departmentNameStr = checkEmptyData(mCaptureEquip.getDepartmentName(), nodata);
		departmentName.setText(res.getString(R.string.property_detail_departmentName)
				+ departmentNameStr);
		String zjfsStr = checkEmptyData(mCaptureEquip.getZjfs(), nodata);
		zjfs.setText(res.getString(R.string.property_detail_zjfs) + zjfsStr);
		String jhczyfStr = checkEmptyData(mCaptureEquip.getJhczyf(), nodata);
		jhczyf.setText(res.getString(R.string.property_detail_jhczyf)
				+ jhczyfStr);
		String kchStr = checkEmptyData(mCaptureEquip.getKch(), nodata);
		kch.setText(res.getString(R.string.property_detail_kch) + kchStr);
		String ctsbkchStr =  checkEmptyData(mCaptureEquip.getCtsbkch(), nodata);
		ctsbkch.setText(res.getString(R.string.property_detail_ctsbkch)
				+ ctsbkchStr);
		String gysStr = checkEmptyData(mCaptureEquip.getGys(), nodata);
		gys.setText(res.getString(R.string.property_detail_gys) + gysStr);
		String zjpdhStr =  checkEmptyData(mCaptureEquip.getZjpdh(), nodata);
		zjpdh.setText(res.getString(R.string.property_detail_zjpdh)
				+ zjpdhStr);
		String bzStr = checkEmptyData(mCaptureEquip.getBz(), nodata);
		bz.setText(res.getString(R.string.property_detail_bz) + bzStr);
	}

	/**
	 * The parameter is the equipment code passed on to getPropertyInfo.
	 */
	private void getProperty(final String discount) {
		// Shown before the task starts; the listener hides it on either outcome.
		showLoadingDialog();
		// An earlier fetch still in RUNNING state is cancelled, with interruption allowed, before
		// the field is replaced by the new task.
		if (getPropertyTask != null
				&& getPropertyTask.getStatus() == AsyncTask.Status.RUNNING) {
			getPropertyTask.cancel(true);
		}
		getPropertyTask = new BaseTask<Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				// Stays null if the call below throws.
				Object result = null;
				try {
					if (propertyApi == null) {
						propertyApi = new PropertyApiImpl();
					}
					// The second argument is passed as null.
					result = propertyApi.getPropertyInfo(discount,null);

				} catch (Exception e) {
					// The exception's message is wrapped in an AlbumConnectException and handed to
					// publishProgress, and the method then returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getPropertyTask.setTaskListener(new BaseTask.TaskListener<Object>() {

			@Override
			public void onSucess(Object result) {
				hideLoadingDialog();
				// Anything other than a CaptureResultZc, including null from a failed call, shows
				// the no-data message and leaves the rows unchanged.
				if (result instanceof CaptureResultZc) {
					CaptureResultZc zc = (CaptureResultZc) result;
					// The equipment inside the reply replaces mCaptureEquip before fillData reads
					// it.
					mCaptureEquip = zc.getValue();
					fillData();
				} else {
					FoxToast.showException(getApplicationContext(),
							R.string.property_no_data, 0);
				}

			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(),
						R.string.property_no_data, 0);
			}
		});
		// Runs on the shared thread pool, so it isn't queued behind other AsyncTasks on the
		// default serial executor.
		getPropertyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[0]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// Back closes the screen and returns true to mark the key as handled; other keys go to the
		// base class.
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Both dialog helpers skip the call when no dialog exists.
	 */
	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			// hide only makes the dialog invisible; it stays attached until onDestroy dismisses
			// it.
			dialogLoading.hide();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window is removed while the activity
		// still exists.
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
		super.onDestroy();
	}
}
