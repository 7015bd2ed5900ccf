/*
 * Base for background tasks: it runs doInBackground on the shared thread pool, shows a progress
 * feed first, and routes the outcome to a TaskListener. Subclasses report errors by publishing an
 * AlbumConnectException as progress. onProgressUpdate then cancels the task, closes the feed and
 * calls onFailed, and because the task is cancelled, AsyncTask skips onPostExecute for the later
 * return value. As an Observer, the task also cancels itself on a cancel-all signal.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bj8z.parent.R;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseTask<Input, Result> extends AsyncTask<Input, Object, Result> implements Observer {
	
	protected Context mContext;
	/**
	 * Stays 0 unless a progress update supplies a code; a null result counts as success only when
	 * this is -1, which matches RESULT_OK as text.
	 */
	private  int status;
	public static final String RESULT_OK ="-1";
	/** dialog的监听器 */
	private FeedListener feedListener;
	/** 结果集监听回调 */
	private TaskListener<Result> taskListener;
	public FeedListener getFeedListener() {
		return feedListener;
	}

	public void setFeedListener(FeedListener feedListener) {
		this.feedListener = feedListener;
	}

	public TaskListener<Result> getTaskListener() {
		return taskListener;
	}

	public void setTaskListener(TaskListener<Result> taskListener) {
		this.taskListener = taskListener;
	}
	/**
	 * Starts true and nothing in this class changes it, so update always acts on a cancel-all
	 * signal.
	 */
	private boolean isCancelable = true;

	
	public BaseTask() {
		mContext = AppContext.getInstance();
	}
	
	@Deprecated
	public BaseTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		if(feedListener != null) {
			feedListener.showProgress();
		}
	}
	
	/**
	 * Closes the dialog before any callback. A null result is reported to onFailed with the
	 * empty-response message, unless its status is RESULT_OK.
	 */
	@Override
	protected void onPostExecute(Result result) {
		if(feedListener != null) {
			feedListener.close();
		}
		if(taskListener != null) {
			if(result != null) {
				if(taskListener != null)
					taskListener.onSucess(result);
			}else {
				if(taskListener!=null&&!RESULT_OK.equals(String.valueOf(status)))
					taskListener.onFailed(new AlbumConnectException(mContext.getString(R.string.warn_service_repose_isnull)));
			}
		}
	}
	
	/** 异步任务报警(程序出现错误) */
	@Override
	protected void onProgressUpdate(Object... values) {
		cancel(true);
		//关闭dialog
		if(feedListener != null) {
			feedListener.close();
		}
		//异步执行任务监听完成
		if(taskListener != null) {
			if(values[0] instanceof AlbumConnectException) {
				AlbumConnectException alex = (AlbumConnectException)values[0];
				if(alex.getCause() == null){
					// An exception without a cause is wrapped in a new one with the same message,
					// so the listener always gets one whose getCause is non-null.
					AlbumConnectException alexCopy = new AlbumConnectException(alex.getMessage(), alex);
					taskListener.onFailed(alexCopy);
				}else{
					taskListener.onFailed(alex);
				}
				
			}else{
				// Two or more values carry a result and a status code. For example,
				// publishProgress(null, -1) sets status to -1, so neither callback runs, while
				// publishProgress(null, 0) reports the empty-response failure.
				if(values.length > 1) {
					status =   (Integer)values[1];
					onPostExecute((Result)values[0]);
				}
				
			}
		}
	}

	/** 统一控制任务的取消 */
	@Override
	public void update(Observable observable, Object data) {
		if(isCancelable) {
			if(TaskManager.CANCEL_ALL == (Integer)data) {
				if(getStatus() == Status.RUNNING)
					cancel(true);
			}
		}
	}
	
	/**
	 * Uses the parallel pool instead of AsyncTask's default serial executor, so several tasks can
	 * run at once.
	 */
	public final AsyncTask<Input, Object, Result> asynExecute(Input... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
	
	@Override
	protected abstract Result doInBackground(Input... params);

	public interface TaskListener<Result> {
		void onSucess(Result result);
		void onFailed(AlbumConnectException exce);
	}
}
