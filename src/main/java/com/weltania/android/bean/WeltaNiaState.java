/*
 * Carries the outcome of an SDK call as one of three codes plus a message. The constructor is
 * private, so instances come only from the success, cancel and error factories, and both fields
 * are final.
 */
package com.weltania.android.bean;

/**
 * Result of an SDK call: a code and a message for the caller.
 */
public class WeltaNiaState {

    public enum Code {
        success, cancel, error
    }

    private final Code code;
    private final String msg;

    private WeltaNiaState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static WeltaNiaState success(String msg) {
        return new WeltaNiaState(Code.success, msg);
    }

    public static WeltaNiaState cancel(String msg) {
        return new WeltaNiaState(Code.cancel, msg);
    }

    public static WeltaNiaState error(String msg) {
        return new WeltaNiaState(Code.error, msg);
    }

    public Code getCode() {
        return code;
    }

    /**
     * Only success counts as success: cancel and error both give false.
     */
    public boolean isSuccess() {
        return code == Code.success;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "WeltaNiaState{code=" + code + ", msg=" + msg + "}";
    }
}
