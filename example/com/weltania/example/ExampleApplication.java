package com.weltania.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.galletra.sdk.channel.XutengSDKPlatformApplication;

/**
 * Plays the host's proxy application: it creates the plug-in's application and hands it the
 * process's attach, create and configuration callbacks.
 */
public class ExampleApplication extends Application {
    private final XutengSDKPlatformApplication platform = new XutengSDKPlatformApplication();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        platform.onAppAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        platform.onAppCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platform.onAppConfigurationChanged(newConfig);
    }
}
