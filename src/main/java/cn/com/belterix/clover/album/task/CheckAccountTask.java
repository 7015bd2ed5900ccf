/*
 * Logs in with the first two parameters as user name and password, saves the returned account as
 * the default one, and fetches splash images when the settings say they are due. It returns false
 * only for the invalid-credentials login error. Every other path returns true, and errors are sent
 * through publishProgress, which makes BaseTask cancel and call onFailed.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.tools.SharedPreferenceUtils;

public class CheckAccountTask extends BaseTask<String, Boolean> {
	
	private ContactService contactService = new ContactServiceImpl();
	private String username;
	private String password;
	private SettingManager setting = AppContext.getInstance().getSettingManager();
	@Override
	protected Boolean doInBackground(String... params) {
		username = params[0];
		password = params[1];
		SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
		AppContext app = AppContext.getInstance();
		try {
			Account accountTemp = contactService.login(username, password, mContext);
			if(null == accountTemp) {
				// A null account cancels the task, so the true returned later never reaches
				// onPostExecute and no listener callback runs.
				cancel(true);
			}else {
				accountTemp.setUsername(username);
				accountTemp.setPassword(password);
				// 设置默认账号信息
				app.setHost(null);
				app.setDefaultAccount(prefer, accountTemp);
				long latestTime = accountTemp.getLoadingLatestTime();
				boolean isLoadWallpapers = setting.isSwitchSplash(latestTime);
				if(isLoadWallpapers){
					TweetApi service = new TweetApiImpl();
					service.getSplashImage(mContext, latestTime+"");
				}
			}
		}catch (ContactLoginException ex) {
			// The invalid-credentials case is told apart from other login errors by comparing the
			// message text with the localized resource string.
			if(mContext.getString(R.string.ex_login_failed_username_or_password_invalide).equals(ex.getMessage())) {
				return false;
			}else
				publishProgress(new AlbumConnectException(ex.getMessage()));
		}catch (AlbumConnectException connectEx) {
			publishProgress(connectEx);
		}
		return true;
	}

}
