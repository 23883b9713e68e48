// Stand-in for the host framework's channel plug-in base (com.galletra.sdk.channel.formwork.BaseAdChannelSDK):
// a game starts a channel SDK with init(activity, listener) and gets the init, login and logout results
// through that listener. verifyLoginInfo stands in for the host's own server check.
package com.galletra.sdk.channel.formwork;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galletra.sdk.channel.entity.GamePlayerInfo;
import com.galletra.sdk.channel.entity.LoginCallbackData;
import com.galletra.sdk.channel.entity.OrderInfo;
import com.galletra.sdk.channel.http.HttpResult;
import com.galletra.sdk.channel.http.IHttpCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdChannelSDK {

    /** Receives the channel SDK's results. */
    public interface ChannelListener {
        void onInit(boolean success, Object data);

        void onLogin(boolean success, LoginCallbackData data);

        void onLogout(boolean success, Object data);
    }

    protected Activity mActivity;
    private ChannelListener listener;
    private String adUserId;
    private final Map<String, String> gameUrlParam = new HashMap<>();

    /** The game's entry: keeps the activity and listener, then starts the channel SDK. */
    public void init(Activity activity, ChannelListener listener) {
        this.mActivity = activity;
        this.listener = listener;
        onInitSDKGranted(activity);
    }

    protected abstract void onInitSDKGranted(Activity activity);

    public abstract void login();

    public abstract void logout();

    public abstract void exit();

    public abstract void pay(OrderInfo orderInfo);

    public abstract void uploadGamePlayerInfo(GamePlayerInfo info);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onRestart(Activity activity) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void sendInitCallback(boolean success, Object data) {
        if (listener != null) listener.onInit(success, data);
    }

    protected void sendLoginCallback(boolean success, LoginCallbackData data) {
        if (listener != null) listener.onLogin(success, data);
    }

    protected void sendLogoutCallback(boolean success, Object data) {
        if (listener != null) listener.onLogout(success, data);
    }

    /** The host's server check of a channel login: accepts the token as the uid, on the main thread. */
    protected void verifyLoginInfo(String rawResult, String token, IHttpCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> data = new HashMap<>();
            data.put("uid", token);
            callback.onResult(0, new HttpResult(0, "", data));
        });
    }

    protected void setAdUserId(String userId) {
        adUserId = userId;
    }

    public String getAdUserId() {
        return adUserId;
    }

    protected void saveGameUrlParam(String uid, String userName, String token) {
        gameUrlParam.put("uid", uid);
        gameUrlParam.put("userName", userName);
        gameUrlParam.put("token", token);
    }

    public Map<String, String> getGameUrlParam() {
        return gameUrlParam;
    }
}
