// Stand-in for the analytics service's APK channel reader (com.bytedance.applog.convert.hume.readapk.HumeSDK).
// The APK here carries no channel block, so the channel is "" unless a test sets one.
package com.bytedance.applog.convert.hume.readapk;

import android.content.Context;

public class HumeSDK {

    /** What the APK's channel block would hold. */
    public static volatile String channel = "";

    public static String getChannel(Context context) {
        return channel;
    }
}
