// Stand-in for the analytics service: records and sends nothing.
package com.iflytek.sunflower;

import android.content.Context;

import java.util.HashMap;

/**
 * 统计事件收集 (替身, 不做任何事).
 */
public class FlowerCollector {

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
    }
}
