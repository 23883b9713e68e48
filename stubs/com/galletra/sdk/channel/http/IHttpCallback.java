// Stand-in for the host framework's server answer callback (com.galletra.sdk.channel.http.IHttpCallback).
package com.galletra.sdk.channel.http;

public interface IHttpCallback {
    void onResult(int flag, HttpResult result);
}
