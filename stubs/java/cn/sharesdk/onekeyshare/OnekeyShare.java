// Stand-in for the sharing service's share panel: shares nothing; show() offers only the custom entries the caller added, and reports cancel otherwise.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享面板 (替身): 不含任何分享平台. show() 列出 setCustomerLogo 加入的自定义项
 * (点选即执行其 OnClickListener); 取消、关闭或没有自定义项时回调 onCancel.
 */
public class OnekeyShare {

    private String title;
    private String text;
    private String imagePath;
    private String url;
    private boolean silent;
    private PlatformActionListener callback;
    private final List<String> customLabels = new ArrayList<String>();
    private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Drawable logo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void show(Context context) {
        if (customLabels.isEmpty()) {
            reportCancel();
            return;
        }
        final boolean[] picked = new boolean[1];
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(customLabels.toArray(new String[customLabels.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                picked[0] = true;
                                View.OnClickListener l = customListeners.get(which);
                                if (l != null) {
                                    l.onClick(null);
                                }
                            }
                        })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!picked[0]) {
                    reportCancel();
                }
            }
        });
        dialog.show();
    }

    private void reportCancel() {
        if (callback != null) {
            callback.onCancel((Platform) null, Platform.ACTION_SHARE);
        }
    }
}
