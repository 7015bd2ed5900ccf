package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;

import java.io.File;

/**
 * Changes the background (cover) of the host's room. Params: an image File (or null) and the
 * index of a preset background as a String. Returns the server reply, "0" when it was refused.
 */
public class ChangeBackTask extends BaseTask<Object, String> {

	public ChangeBackTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(Object... params) {
		File file = params.length > 0 ? (File) params[0] : null;
		try {
			TweetApi api = new TweetApiImpl();
			if (params.length > 1 && params[1] != null) {
				return api.UpdateBackPicture(mContext, file, String.valueOf(params[1]));
			}
			return api.UpdateBackPicture(mContext, file);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return null;
	}
}
