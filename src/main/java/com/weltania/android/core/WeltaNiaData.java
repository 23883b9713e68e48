/*
 * Holds the SDK's process-wide state in one singleton that is created at class load: three
 * BRHashMap stores and the parsed init, login, real-name and role objects. Setters fill _sdkConfig
 * from plain or RSA-signed JSON and from single values, _sdkChannel from channel JSON, and
 * _environment from device and runtime values. The static getters read these back with fixed
 * defaults, so a missing key yields a default and not an error. The URL getters join a configured
 * host with an endpoint path through BRUtils.fmtUrl. Login state comes from the stored
 * BRLoginResult, which onLogout clears.
 */
package com.weltania.android.core;

import com.brplug.brgame.BRNative;
import com.brplug.encrypt.BRRSA;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRIDResult;
import com.weltania.android.data.BRInitResult;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import org.json.JSONObject;

public class WeltaNiaData {
    /**
     * The constructor runs when the class loads, so the "ddd" entry is in _sdkConfig before any
     * getter, including isDebug, can run.
     */
    private static WeltaNiaData instance = new WeltaNiaData();

    public static WeltaNiaData getInstance() {
        return instance;
    }

    /**
     * Holds values that are set one at a time at runtime, not parsed from JSON; its getters fall
     * back to "" or to a BRConstant default.
     */
    private BRHashMap _environment = new BRHashMap();

    /**
     * Only setSdkChannel fills this map; getSdkChannel and getChannel read it.
     */
    private BRHashMap _sdkChannel = new BRHashMap();
    /**
     * Gets entries from the constructor, from JSON merges in setSdkSign and setSdkConfig, and from
     * the app ID, app key and splash setters.
     */
    private BRHashMap _sdkConfig = new BRHashMap();

    private WeltaNiaData() {
        _sdkConfig.put("ddd", BRNative.ddd());
    }

    /**
     * Parses the JSON into a throwaway map only to read "Sign", then decrypts that value with
     * BRConstant.rsaPublicKey. It merges the raw JSON into _sdkConfig first and the decrypted text
     * second. If decryption fails, nothing is merged. If only the second merge fails, the outer
     * JSON's entries stay in _sdkConfig. Every failure is caught and logged, so none reaches the
     * caller.
     */
    public void setSdkSign(String json) {
        try {
            if (isDebug()) BRLogger.d("%s", json);
            BRHashMap signConfig = new BRHashMap();
            BRJson.toBRMap(json, signConfig);

            String sign = signConfig.get("Sign", "");
            sign = new BRRSA(BRConstant.rsaPublicKey).decryptByPublic(sign);
            BRJson.toBRMap(json, _sdkConfig);
            BRJson.toBRMap(sign, _sdkConfig);
            BRLogger.d("%s", _sdkConfig);
        } catch (Throwable e){
            e.printStackTrace();
            BRLogger.e(e, "Sign config failed", json);
        }
    }

    /**
     * Merges into the shared config map. Errors are logged as errors and swallowed.
     */
    public void setSdkConfig(String json) {
        try {
            if (isDebug()) BRLogger.d("%s", json);
            BRJson.toBRMap(json, _sdkConfig);
        } catch (Throwable e){
            BRLogger.e(e, "Configuration failed", json);
        }
    }

    /**
     * Errors are logged as warnings and not as errors, unlike the config setters.
     */
    public void setSdkChannel(String json) {
        try {
            if (isDebug()) BRLogger.d("%s", json);
            BRJson.toBRMap(json, _sdkChannel);
        } catch (Throwable e){
            BRLogger.w(e, "Configuration failed", json);
        }
    }

    public void setAppId(String appId) {
        // Uses the same key that getAppId reads, so it replaces any "AppId" that an earlier JSON
        // merge stored.
        _sdkConfig.put(BRConstant.appId, appId);
    }

    public void setAppKey(String appKey) {
        _sdkConfig.put(BRConstant.appKey, appKey);
    }

    public void setChannelCode(String channelCode) {
        _environment.put("channelCode", channelCode);
    }

    public void setDeviceOAID(String oaid) {
        _environment.put("deviceOAID", oaid);
    }

    public void setSplashShown(boolean state) {
        // Stored in _sdkConfig rather than _environment, and read back by isSplashShown.
        _sdkConfig.put("splashShown", state);
    }

    public void setSdkPlatform(String platform) {
        _environment.put("sdkPlatform", platform);
    }

    public void setPaymentCode(String code) {
        _environment.put("paymentCode", code);
    }

    public void setInstallId(String id) {
        _environment.put("installId", id);
    }

    public void setMacAddress(String mac) {
        _environment.put("macAddress", mac);
    }

    public void setAndroidId(String id) {
        _environment.put("androidId", id);
    }

    public void setAndroidIMEI(String imei) {
        _environment.put("androidIMEI", imei);
    }

    public void setFontScale(float scale) {
        _environment.put("sysFontScale", scale);
    }

    public void setFloatShowing(boolean showing) {
        _environment.put("floatState", showing);
    }

    /**
     *  初始化结果
     */
    private BRInitResult _sdkInit;

    /**
     * toBean fills a new BRInitResult. If it throws, the assignment is skipped and the previous
     * _sdkInit is kept.
     */
    public void setInitResult(JSONObject json) {
        try {
            BRLogger.d("%s", json);
            _sdkInit = BRJson.toBean(json, new BRInitResult());
            BRLogger.d("InitResult: %s", _sdkInit);
        } catch (Throwable e) {
            BRLogger.e(e, "Initialization parsing failed");
        }
    }

    /**
     *  登录结果
     */
    private BRLoginResult _sdkLogin;

    /**
     * Same pattern as setInitResult: a parse failure keeps the earlier login result.
     */
    public void setLoginResult(JSONObject json) {
        try {
            BRLogger.d("%s", json);
            _sdkLogin = BRJson.toBean(json, new BRLoginResult());
            BRLogger.d("LoginResult: %s", _sdkLogin);
        } catch (Throwable e) {
            BRLogger.e(e, "Login parsing failed");
        }
    }

    /**
     *  游戏角色
     */
    private WeltaNiaRole _sdkRole;

    public void setSdkRole(WeltaNiaRole role) {
        _sdkRole = role;
    }
    
    /**
     *  注销登录
     */
    public void onLogout() {
        // With _sdkLogin null, getUserToken and getTrumpetToken return "" and isLogged returns
        // false.
        _sdkLogin = null;
    }

    /**
     *  实名认证结果
     */
    private BRIDResult _sdkIdentify;

    public void setIDResult(JSONObject json) {
        try {
            BRLogger.d("%s", json);
            _sdkIdentify = BRJson.toBean(json, new BRIDResult());
            BRLogger.d("IDResult: %s", _sdkIdentify);
        } catch (Throwable e) {
            BRLogger.e(e, "Real-name resolution failed");
        }
    }

    /**
     *  配置
     */
    public static <T> T getSdkConfig(String key, T def) {
        // The type T follows the default, for example getSdkConfig("UserApi",
        // WeltaNiaConfig.userApi) returns a String.
        return getInstance()._sdkConfig.get(key, def);
    }

    /**
     *  渠道配置
     */
    public static <T> T getSdkChannel(String key, T def){
        return getInstance()._sdkChannel.get(key, def);
    }

    /**
     *  平台
     */
    public static String getPlatform() {
        return getInstance()._sdkConfig.get("Platform", "");
    }

    /**
     *  调试模式
     */
    public static boolean isDebug() {
        // Reads the entry that the constructor stored from BRNative.ddd(). It is false only when
        // no such entry is found.
        return getInstance()._sdkConfig.get("ddd", false);
    }

    /**
     *  应用ID
     */
    public static String getAppId() {
        // The key is BRConstant.appId ("AppId"), which is shared with setAppId and with any config
        // JSON.
        return getSdkConfig(BRConstant.appId, "");
    }

    /**
     *  应用密钥
     */
    public static String getAppKey() {
        return getSdkConfig(BRConstant.appKey, "");
    }

    /**
     *  官方渠道
     */
    public static String getChannel() {
        // Without "brChannel" in the channel JSON, this is the fully qualified name of
        // WeltaNiaPlatform.
        return getSdkChannel("brChannel", WeltaNiaPlatform.class.getName());
    }

    /**
     *  用户接口
     */
    public static String getUserPhone(String uri) {
        // A "UserPhone" entry in config overrides the built-in host. The uri is then joined to
        // that host.
        return BRUtils.fmtUrl(getSdkConfig("UserPhone", WeltaNiaConfig.userPhone), uri);
    }

    public static String getUserApi(String uri) {
        return BRUtils.fmtUrl(getSdkConfig("UserApi", WeltaNiaConfig.userApi), uri);
    }

    public static String getPayPhone(String uri) {
        return BRUtils.fmtUrl(getSdkConfig("PayPhone", WeltaNiaConfig.payPhone), uri);
    }

    /**
     *  SDK接口
     */
    public static String getSdkWeb(String uri) {
        String url = getSdkConfig("SDKWebHost", WeltaNiaConfig.sdkHost);
        // When neither "SDKWebHost" nor WeltaNiaConfig.sdkHost gives a host, it is built from the
        // user phone host. Every "user.phone" in that host is replaced, so "user.phone.host"
        // becomes "sdk.host".
        if (BRUtils.isEmpty(url)) url = getUserPhone("").replace("user.phone", "sdk");
        return BRUtils.fmtUrl(url, uri);
    }

    /**
     *  设备标识
     */
    public static String getDeviceOAID() {
        return getInstance()._environment.get("deviceOAID", "");
    }

    /**
     *  启动页已显示
     */
    public static boolean isSplashShown() {
        return getInstance()._sdkConfig.get("splashShown", false);
    }

    /**
     *  渠道代码
     */
    public static String getChannelCode() {
        return getInstance()._environment.get("channelCode", "");
    }

    /**
     *  移动平台
     */
    public static String getSdkPlatform() {
        return getInstance()._environment.get("sdkPlatform", BRConstant.sdkPlatform);
    }

    /**
     *  支付渠道
     */
    public static String getPaymentCode() {
        return getInstance()._environment.get("paymentCode", BRConstant.paymentCode);
    }

    /**
     *  安装标志
     */
    public static String getInstallId() {
        return getInstance()._environment.get("installId", "");
    }

    /**
     *  机器地址
     */
    public static String getMacAddress() {
        return getInstance()._environment.get("macAddress", "");
    }

    /**
     *  安卓编号
     */
    public static String getAndroidId() {
        return getInstance()._environment.get("androidId", "");
    }

    /**
     *  机器标识
     */
    public static String getAndroidIMEI() {
        return getInstance()._environment.get("androidIMEI", "");
    }

    /**
     *  字体大小
     */
    public static float getFontScale() {
        // Defaults to 1F when setFontScale has not been called.
        return getInstance()._environment.get("sysFontScale", 1F);
    }

    /**
     *  悬浮窗口显示状态
     */
    public static boolean getFloatShowing() {
        return getInstance()._environment.get("floatState", false);
    }

    /**
     *  用户已登录
     */
    public static boolean isLogged() {
        // Tests the trumpet token, not the user token. A login result whose user has no trumpet
        // therefore counts as not logged in.
        return BRUtils.isNotEmpty(getTrumpetToken());
    }

    /**
     *  用户令牌
     */
    public static String getUserToken() {
        // Returns "" when no login result is stored.
        return BRUtils.isNotEmpty(getLoginResult()) ?
                getLoginResult().getUser().getUserToken() : "";
    }

    /**
     *  万能小号令牌
     */
    public static String getTrumpetToken() {
        // Returns a token only when both the login result and its user's trumpet are non-empty;
        // otherwise it returns "".
        return BRUtils.isNotEmpty(getLoginResult()) &&
                BRUtils.isNotEmpty(getLoginResult().getUser().getTrumpet()) ?
                getLoginResult().getUser().getTrumpet().getTrumpetToken() : "";
    }

    /**
     *  游戏角色
     */
    public static WeltaNiaRole getSdkRole() {
        return getInstance()._sdkRole;
    }

    /**
     *  初始化结果
     */
    public static BRInitResult getInitResult() {
        return getInstance()._sdkInit;
    }

    /**
     *  登录结果
     */
    public static BRLoginResult getLoginResult() {
        return getInstance()._sdkLogin;
    }

    /**
     *  微信AppID
     */
    public static String getWXAppId() {
        return BRUtils.fmtNull(getSdkConfig("WXAppId", "YOUR_WX_APP_ID"));
    }
}
