/*
 * Abstract broadcast receiver that reads the "sys" int and "sysType" string extras from each
 * intent it receives. It then asks the subclass for its view type, and for tweet and discover
 * views with a non-zero sys it runs the matching filter step.
 */
package cn.com.belterix.clover.mainreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.widget.ViewType;

public abstract class MessageReceiver extends BroadcastReceiver {
    protected int sys;
    protected String sysType;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to -1 when the extra is absent; -1 is non-zero, so a missing value still
        // reaches the filter branches.
        sys = intent.getIntExtra("sys", -1);
        sysType = intent.getStringExtra("sysType");
        final ViewType type = getViewType();
        if (null != type) {
            filter(type);
        }
    }

    protected void filter(ViewType type) {
        switch (type) {
            case TWEET:
                if (sys != 0) {
                    doTweetFilter();
                }
                break;
            case DISCOVER:
                if (sys != 0) {
                    doApplicationFilter();
                }
                break;
            default:
                break;
        }

    }

    /**
     * A null result skips filtering entirely.
     */
    protected abstract ViewType getViewType();

    private void doApplicationFilter() {

    }

    private void doTweetFilter() {

    }

}
