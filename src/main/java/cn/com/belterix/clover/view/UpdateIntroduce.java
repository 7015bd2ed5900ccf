/*
 * Shows information about an app update. onCreate sets up the header and a loading window, then
 * loadData fetches an Update from the app service on a background thread. The task listener
 * dismisses the loading window, then either fills the title and info text or shows a network error
 * toast. onDestroy requests cancellation of the task so it does not keep running after the screen
 * closes.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.entity.Update;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;

public class UpdateIntroduce extends BaseActivity {

	private AppService appService;
	@Bind(R.id.info)
	TextView tvInfo;
	@Bind(R.id.title)
	TextView tvTitle;
	private LoadingWindow mLoading;
	private BaseTask<Void, Update> mTask;

	private HeaderView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_introduce);	
		
		
		appService = (AppService)BeanFactoryProxy.getBean("appService");
		
		titleView = new HeaderView(this, ViewType.STUDENT_GROUP);
		titleView.onCreate(savedInstanceState);
		titleView.setTitle(R.string.view_about_update_introduce);
		// The loading window is shown before loadData starts and is dismissed in both listener
		// branches.
		mLoading = new LoadingWindow(UpdateIntroduce.this,getWindow().getDecorView());
		mLoading.show();
		loadData();
	}

	@Override
	protected void onDestroy() {
		if(mTask != null){
			mTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private void loadData(){
		// A previous task is cancelled only if it is still running, before the new task replaces
		// mTask.
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
		
		mTask = new BaseTask<Void, Update>() {
			@Override
			protected Update doInBackground(Void... params) {
				// Any exception is wrapped in an AlbumConnectException and passed to
				// publishProgress, and null is returned in place of a result.
				try {
					return appService.isExistNewVersion("0",UpdateIntroduce.this);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
					return null;
				}
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Update>() {
			
			@Override
			public void onSucess(Update result) {
				mLoading.dismiss();
				// Nothing is written when the result or its info is null, which leaves the text
				// views as the layout set them. Otherwise the title becomes the version label
				// followed by the version value.
				if(result != null&&result.getInfo()!=null){
					tvInfo.setText(result.getInfo());
					tvTitle.setText(getString(R.string.view_about_versions) + result.getVersion());
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				mLoading.dismiss();
				FoxToast.showException(UpdateIntroduce.this
						.getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on the shared thread pool, so it does not wait behind other AsyncTasks queued on
		// the default serial executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
