// Stand-in for the host framework's result codes (com.galletra.sdk.channel.formwork.ErrorCode).
package com.galletra.sdk.channel.formwork;

public enum ErrorCode {
    SUCCESS(0, "成功");

    private final int code;
    private final String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
