/*
 * Shows five counts for one chosen year: exam, homework, micro, activity and essay. onCreate sets
 * up the layout, header and spinner animation, then initData fixes the year to the current
 * calendar year and calls requestData. requestData shows a loading overlay and runs
 * GrowthRecordTask, which fetches JSON through ClassRoomApiImpl and parses it with Gson off the
 * main thread. The listener fills growthRecordView or shows a warning, and hides the overlay
 * either way. mYear is the shared state: the year picker writes it, and both the label and each
 * request read it.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.model.GrowthRecordModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.MDatePickerPop;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.GrowthRecordView;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseActivity;

import java.util.Calendar;

public class GrowthRecordActivity extends BaseActivity {
	@Bind(R.id.view_growth_record) GrowthRecordView growthRecordView;
	@Bind(R.id.loading) ImageView ivLoading;
	@Bind(R.id.loading_box) View vLoading;
	@Bind(R.id.tv_year) TextView tvYear;
	private Animation animCircle;
	private HeaderView mHeaderView;
	private int mYear;
	private MDatePickerPop mDatePickerDiaolg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growth_record);
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.Growth_record));
		// Loaded before initData, because initData calls requestData, which starts this animation.
		animCircle = AnimationUtils.loadAnimation(this, R.anim.circle);
		
		initData();
	}

	private void initData() {
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		final String format = getString(R.string.growth_year);
		tvYear.setText(String.format(format, mYear));
		tvYear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker is built on the first tap and reused after that, so its change
				// listener is attached only once.
				if(mDatePickerDiaolg == null)
				{
					mDatePickerDiaolg = new MDatePickerPop(GrowthRecordActivity.this, tvYear);
					mDatePickerDiaolg.setOnDateChangeListener(new MDatePickerPop.OnDateChangeListener() {
						
						@Override
						public void onChange(int year, int month, int day) {
							// Month and day are ignored; a new year updates mYear and the label,
							// then reloads the counts.
							mYear = year;
							tvYear.setText(String.format(format, mYear));
							requestData();
						}
					});
				}
				
				// This runs on every open, so the picker receives the year last chosen, not the
				// year at the time it was created.
				mDatePickerDiaolg.setOnlyShowYear(mYear);
				mDatePickerDiaolg.setTitle(getString(R.string.growth_select_year));
				mDatePickerDiaolg.show();
			}
		});
		
		requestData();
	}
	
	private void requestData() {
		// The overlay is shown first and hidden in both listener callbacks, so each request ends
		// with it gone.
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
		
		GrowthRecordTask mTask = new GrowthRecordTask(GrowthRecordActivity.this);
		mTask.setTaskListener(new BaseTask.TaskListener<GrowthRecordModel>() {

			@Override
			public void onSucess(GrowthRecordModel result) {
				if(result.isSuccess())
				{
					// Each count is turned into a string by concatenating it with "".
					growthRecordView.setText(result.getExam()+"", result.getHomework()+"", result.getMicro()+"", result.getActivity()+"", result.getEssay()+"");
				}
				else
				{
					FoxToast.showWarning(GrowthRecordActivity.this, result.getMsg(), 2000);
				}
				
				ivLoading.clearAnimation();
				vLoading.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(GrowthRecordActivity.this, exception.getMessage(), 2000);
				
				ivLoading.clearAnimation();
				vLoading.setVisibility(View.GONE);
			}
		});
		// The year goes to the task as its decimal string and arrives as params[0].
		mTask.execute(mYear+"");
	}
	
    private class GrowthRecordTask extends BaseTask<String, GrowthRecordModel> {
    	
        public GrowthRecordTask(Context mContext){
            super(mContext);
        }

        @Override
        protected GrowthRecordModel doInBackground(String... params) {
        	ClassRoomApi service = new ClassRoomApiImpl();
        	GrowthRecordModel result = null;
        	Gson g = new Gson();
        	try {
				String json = service.getGrowthRecord(mContext, params[0]);
				// An exception from the request or the parsing leaves result null, and that null
				// is what is returned.
				result = g.fromJson(json, new TypeToken<GrowthRecordModel>(){}.getType());
			} catch (Exception e) {
			}
			return result;
        }
    }
}
