// Stand-in for the host framework's proxy application callbacks
// (com.galletra.sdk.channel.formwork.IProxyApplicationListener): the host's Application forwards these.
package com.galletra.sdk.channel.formwork;

import android.content.Context;
import android.content.res.Configuration;

public interface IProxyApplicationListener {

    void onAppCreate();

    void onAppAttachBaseContext(Context base);

    void onAppConfigurationChanged(Configuration newConfig);
}
