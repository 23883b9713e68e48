// Stand-in for the host framework's login result (com.galletra.sdk.channel.entity.LoginCallbackData).
package com.galletra.sdk.channel.entity;

public class LoginCallbackData {
    public int errCode;
    public String errMsg;
    public String uid;
    public String uname;
    public String token;
    public String rawResult;

    public LoginCallbackData(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
