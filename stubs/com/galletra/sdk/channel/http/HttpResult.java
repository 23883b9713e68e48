// Stand-in for the host framework's server answer (com.galletra.sdk.channel.http.HttpResult).
package com.galletra.sdk.channel.http;

public class HttpResult {
    public int code;
    public String msg;
    public Object data;

    public HttpResult(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
