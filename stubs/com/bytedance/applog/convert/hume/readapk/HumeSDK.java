// Stand-in for the analytics service's APK channel reader (com.bytedance.applog.convert.hume.readapk.HumeSDK).
// The APK here carries no channel block, so the channel is always "".
package com.bytedance.applog.convert.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
