// Stand-in for the sharing service's platform: no client is ever present and nothing is shared; share() reports an error to its listener.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 分享平台 (替身): isClientValid() 总为 false, share() 不分享任何内容, 只回调 onError.
 */
public class Platform {

    /** 分享内容 (替身只保存, 不发送). */
    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) { put("title", title); }
        public void setText(String text) { put("text", text); }
        public void setShareType(int shareType) { put("shareType", shareType); }
    }

    public static final int SHARE_TEXT = 1;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    protected Platform(String name) {
    }

    /** 替身中没有任何分享客户端. */
    public boolean isClientValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE,
                    new UnsupportedOperationException("sharing service not available"));
        }
    }
}
