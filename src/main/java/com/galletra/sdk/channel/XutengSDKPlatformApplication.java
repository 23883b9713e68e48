/*
 * Lets a proxy application drive BRApplication by forwarding its create, attach-base-context and
 * configuration-change callbacks to the matching Application lifecycle methods.
 */
package com.galletra.sdk.channel;

import android.content.Context;
import android.content.res.Configuration;

import com.weltania.android.BRApplication;
import com.galletra.sdk.channel.formwork.IProxyApplicationListener;

public class XutengSDKPlatformApplication extends BRApplication implements IProxyApplicationListener {
    @Override
    public void onAppCreate() {
        onCreate();
    }

    @Override
    public void onAppAttachBaseContext(Context base) {
        attachBaseContext(base);
    }

    @Override
    public void onAppConfigurationChanged(Configuration c) {
        onConfigurationChanged(c);
    }
}
