package cn.com.belterix.clover.service.xmpp;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;

/**
 * The app's chat service (started by DaemonService, stopped on logout): keeps the host logged in
 * to chat as its user id, with the password of the saved default account.
 */
public class XmppChatService extends XmppService {

	@Override
	protected String[] getLoginAccount() {
		AppContext app = AppContext.getInstance();
		ContactItem host = app.getHost();
		String password = AppContext.getSharedPreferenceUtils().getString(Constants.KEY_PASSWORD);
		if (host == null || TextUtils.isEmpty(host.getId()) || TextUtils.isEmpty(password)) {
			return null;
		}
		return new String[] { host.getId(), password };
	}
}
