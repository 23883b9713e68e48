/*
 * Holds the server's init answer in private fields that can only be read through getters. Nothing
 * in this class sets them, so each field keeps its Java default, null or false, until something
 * outside writes it.
 */
package com.weltania.android.data;

/**
 * The /init answer.
 */
public class BRInitResult {
    private String sdkTitle;
    /** 用户协议 */
    private String xyUrl;
    /** 隐私政策 */
    private String ysUrl;
    /** 防沉迷 */
    private String fcmUrl;
    private String findPwd;
    /** Package name of the store app that can authorise a login. */
    private String authBox;
    private boolean hasUpdate;
    private boolean forceUpdate;
    private String updateApk;
    private boolean mainLogin;

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getXyUrl() {
        return xyUrl;
    }

    public String getYsUrl() {
        return ysUrl;
    }

    public String getFcmUrl() {
        return fcmUrl;
    }

    public String getFindPwd() {
        return findPwd;
    }

    public String getAuthBox() {
        return authBox;
    }

    /**
     * This getter has no "is" prefix, like forceUpdate() and updateApk(), which share their
     * fields' names.
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean forceUpdate() {
        return forceUpdate;
    }

    public String updateApk() {
        return updateApk;
    }

    public boolean isMainLogin() {
        return mainLogin;
    }
}
