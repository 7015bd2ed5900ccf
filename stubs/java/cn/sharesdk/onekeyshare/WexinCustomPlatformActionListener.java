// Stand-in for the sharing service's listener adapter: forwards each PlatformActionListener call to a WexinCustomCallback.
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 把 PlatformActionListener 的回调转给 WexinCustomCallback.
 */
public class WexinCustomPlatformActionListener implements PlatformActionListener {

    private final WexinCustomCallback callback;

    public WexinCustomPlatformActionListener(WexinCustomCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (callback != null) {
            callback.onComplete(platform);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (callback != null) {
            callback.onError(platform);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (callback != null) {
            callback.onCancel(platform);
        }
    }
}
