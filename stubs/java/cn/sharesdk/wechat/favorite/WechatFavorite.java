// Stand-in for the sharing service's WeChat favourites platform (shares nothing).
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

/**
 * 微信收藏平台 (替身).
 */
public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }
}
