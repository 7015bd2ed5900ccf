// Stand-in for the sharing service's simplified share callback (used by FleafWebView).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 简化的分享结果回调: 只带平台.
 */
public interface WexinCustomCallback {
    void onError(Platform plat);

    void onComplete(Platform plat);

    void onCancel(Platform plat);
}
