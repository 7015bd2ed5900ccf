/*
 * Reacts to Smack connection events for XmppService. A normal close removes all listeners and
 * closes the connection, while an error close drops the broken connection and restarts login. A
 * stream conflict instead clears session data and broadcasts ACCOUNT_CONFLICT without
 * reconnecting. The reconnection callbacks do nothing.
 */
package cn.com.belterix.clover.service.xmpp.listener;

import android.content.Intent;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppService;

import com.lidroid.xutils.util.LogUtils;

import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;

@SuppressWarnings("deprecation")
public class XmppConnectionListener implements ConnectionListener {

    private XmppService xmppService;

    public XmppConnectionListener(XmppService xmppService) {
        this.xmppService = xmppService;
    }

    @Override
    public void reconnectingIn(int arg0) {

    }

    @Override
    public void reconnectionFailed(Exception arg0) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void connectionClosed() {
        xmppService.getListenerManager().removeAllListenner();
        XmppConnectTool.getInstance(xmppService).closeConnection();
    }

    @Override
    public void connectionClosedOnError(Exception exception) {
        // The broken connection is dropped first, whatever the exception type.
        XmppConnectTool.getInstance(xmppService).closeInvalidConnection();
        if (exception instanceof SSLException) {
            LogUtils.e("SSLException!!");
        } else if (exception instanceof XMPPException) {
            LogUtils.e("XMPPException!!!" + exception);
            // A conflict stream error means another session took the account. Login tracking is
            // cancelled, context data is cleared and the conflict broadcast is sent, with no
            // reconnection.
            if (exception != null && exception.toString() != null
                    && exception.toString().contains(":error (conflict)")) {
                xmppService.getLoginTrack().canceltExec();
                AppContext.getInstance().clearAllContextData();
                AppContext.getInstance().clearAllContextDataWithoutUserID();
                Intent intent = new Intent(
                        "cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
                intent.setPackage(xmppService.getPackageName());
                xmppService.sendBroadcast(intent);
                return;
            }
        } else if (exception instanceof SocketException) {
            LogUtils.e("SocketException!!");
        }
        // SSL, socket, other XMPP errors and any other exception all reach the reconnection
        // thread.
        xmppService.getLoginTask().startReconnectionThread();
    }

}
