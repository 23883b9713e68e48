// Stand-in for the analytics service (com.bytedance.applog.AppLog): nothing is sent; each call is
// recorded in the public static fields so a test can read it back.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {

    public static volatile Context context;
    public static volatile InitConfig initConfig;
    public static volatile Boolean encryptAndCompress;
    public static final List<Context> resumes = Collections.synchronizedList(new ArrayList<>());
    public static final List<Context> pauses = Collections.synchronizedList(new ArrayList<>());

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig config) {
        AppLog.context = context;
        AppLog.initConfig = config;
    }

    public static void onResume(Context context) {
        resumes.add(context);
    }

    public static void onPause(Context context) {
        pauses.add(context);
    }
}
