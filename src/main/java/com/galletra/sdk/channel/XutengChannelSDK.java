/*
 * Connects the game-facing calls of BaseAdChannelSDK to the WeltaNiaApi singleton.
 * onInitSDKGranted registers one listener and then shows the protocol. Accepting the protocol
 * starts the channel init, and its result becomes the init callback. A successful channel login
 * hands its token to loginSuccess. loginSuccess has the server verify the token, takes the real
 * uid from the response and only then reports the login to the game. pay and uploadGamePlayerInfo
 * turn game objects into WeltaNiaPay and WeltaNiaRole, and activity-result and permission
 * callbacks are passed straight to the channel.
 */
package com.galletra.sdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.galletra.sdk.channel.entity.GamePlayerInfo;
import com.galletra.sdk.channel.entity.LoginCallbackData;
import com.galletra.sdk.channel.entity.OrderInfo;
import com.galletra.sdk.channel.formwork.BaseAdChannelSDK;
import com.galletra.sdk.channel.formwork.ErrorCode;
import com.galletra.sdk.channel.http.HttpResult;
import com.galletra.sdk.channel.http.IHttpCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Adapts the WeltaNiaApi channel SDK to the BaseAdChannelSDK contract. Every channel result
 * (protocol, init, login, logout, exit) comes back through the one listener registered at init.
 */
public class XutengChannelSDK extends BaseAdChannelSDK {
    /**
     * Set by login before it asks the channel and cleared on every login result. While it is true,
     * further login calls return at once, so repeated requests cannot open a second channel login.
     */
    private boolean isLogin;
    /**
     * The uid read from the last successful verification response. It is a field, so it keeps its
     * value from one login to the next.
     */
    private String uid;

    @Override
    protected void onInitSDKGranted(Activity activity) {
        Log.i("DFChannelSDK", "onInitSDKGranted");

        // The listener is registered before showProtocol is called, because the protocol result
        // and every later channel result arrive only through it.
        WeltaNiaApi.getInstance().setEventListener(new BREventListener() {
            @Override
            public void onProtocolEnd(WeltaNiaState weltaNiaState) {
                // Init starts only after the protocol is accepted. Any other protocol code leaves
                // init unstarted, and no init callback is sent from here.
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success)
                    WeltaNiaApi.getInstance().onInit();

            }

            @Override
            public void onInitFinished(WeltaNiaState weltaNiaState) {
                Log.i("DFChannelSDK", "onInitFinished:" + weltaNiaState.toString());
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success) {
                    // Only the success flag reaches the game; no data is passed with either
                    // result.
                    sendInitCallback(true, null);
                } else {
                    sendInitCallback(false, null);
                }
            }

            @Override
            public void onLoginFinished(WeltaNiaState weltaNiaState, WeltaNiaUser weltaNiaUser) {
                // Clears the pending-login flag on every result, so a failed or cancelled login
                // can be retried. Only success goes on to verification; any other result is
                // reported to the game as a failed login.
                isLogin = false;
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success) {
                    Log.i("DFChannelSDK", "onLoginFinished:" + weltaNiaUser.getToken());
                    loginSuccess(weltaNiaUser.getToken());
                } else {
                    sendLoginCallback(false, null);
                }
            }

            @Override
            public void onLogoutFinished(WeltaNiaState weltaNiaState) {
                // Only a successful logout is reported. A failed logout sends no callback to the
                // game.
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success) {
                    sendLogoutCallback(true, null);
                }
            }

            // Exit, pay and role-upload results are received but not acted on here.
            @Override
            public void onExitFinished(WeltaNiaState weltaNiaState) {
            }

            @Override
            public void onPayFinished(WeltaNiaState weltaNiaState, WeltaNiaPay weltaNiaPay) {
            }

            @Override
            public void onUpRoleFinished(WeltaNiaState weltaNiaState, WeltaNiaRole weltaNiaRole) {
            }
        });
        // Starts the chain: protocol, then init, then the init callback.
        WeltaNiaApi.getInstance().showProtocol();
    }

    @Override
    public void login() {
        Log.i("DFChannelSDK", "login");
        // Ignores the call while a channel login is still waiting for its result.
        if (isLogin) {
            return;
        }
        isLogin = true;
        WeltaNiaApi.getInstance().onLogin();
    }


    /**
     * The channel token is first used as both uid and token, so loginData is filled even before
     * verification. rawResult becomes the JSON {"token": token}, and it is sent with the token to
     * verifyLoginInfo. A response with code 0 replaces the uid with the server's uid.
     */
    private void loginSuccess(String token) {

        final LoginCallbackData loginData = new LoginCallbackData(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getMsg());
        loginData.uid = token;
        loginData.uname = "";

        loginData.token = token;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);

        } catch (Exception e) {
            Log.i("DFChannelSDK", "create json object exception");
            e.printStackTrace();
            // If building the JSON fails, the game gets a failed login with no data and
            // verification is skipped.
            sendLoginCallback(false, null);
            return;
        }

        loginData.rawResult = jsonObject.toString();

        verifyLoginInfo(loginData.rawResult, token, new IHttpCallback() {
            @Override
            public void onResult(int flag, HttpResult result) {
                boolean success = true;
                // A null result or any nonzero code counts as failure. The server code and message
                // are copied into loginData and shown as a toast only when a result exists.
                if (result == null || result.code != 0) {
                    if (null != result) {
                        loginData.errCode = result.code;
                        loginData.errMsg = result.msg;
                        Toast.makeText(mActivity, String.format("登录验证失败，(%s)%s", result.code, result.msg), Toast.LENGTH_SHORT).show();
                    }
                    success = false;
                } else {
                    // 获取用户id
                    try {
                        // The response data is read as a map holding a String "uid". If the cast
                        // or lookup throws, the exception is printed and the uid field keeps its
                        // previous value.
                        Map<String, Object> map = (Map<String, Object>) result.data;
                        uid = (String) map.get("uid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loginData.uid = uid;
                    // The verified uid is used as the ad user id. It is saved for the game URL
                    // twice, in both id positions, together with the token.
                    setAdUserId(loginData.uid);
                    saveGameUrlParam(loginData.uid, loginData.uid, loginData.token);
                }
                // The game receives the result first. Only after a failed verification is the
                // channel session logged out, so the user can log in again.
                sendLoginCallback(success, loginData);
                if (!success) {
                    logout();
                }
            }
        });
    }

    @Override
    public void logout() {
        Log.i("DFChannelSDK", "logout");
        WeltaNiaApi.getInstance().onLogout();

    }

    @Override
    public void exit() {
        WeltaNiaApi.getInstance().onExit();
    }

    @Override
    public void pay(final OrderInfo orderInfo) {

        Log.i("DFChannelSDK", "pay");

        WeltaNiaPay payData = new WeltaNiaPay();
        // The game's order id travels in extInfo so it can be matched later. The description
        // reuses the product name, the count is always "1", and the price is the amount as text.
        payData.setExtInfo(orderInfo.orderId)
                .setProductId(orderInfo.productId)
                .setProductName(orderInfo.productName)
                .setProductDesc(orderInfo.productName)
                .setProductCount("1")
                .setProductPrice(String.valueOf(orderInfo.amount))
                .setCurrencyName("元宝")
                .setExchangeRate("10")
                .setRoleId(orderInfo.roleId)
                .setRoleName(orderInfo.roleName)
                .setServerId(orderInfo.serverId)
                .setServerName(orderInfo.serverName);


        WeltaNiaApi.getInstance().onPay(payData);

    }

    @Override
    public void uploadGamePlayerInfo(GamePlayerInfo info) {

        // Event types map as 2 to create, 4 to levelUp, 3 to online and 1 to other. Any other
        // value sends nothing to the channel.
        if (info.eventType == 2) { //创建角色
            WeltaNiaApi.getInstance().onUpRole(getRole(WeltaNiaRole.Event.create, info));
        } else if (info.eventType == 4) { //升级
            WeltaNiaApi.getInstance().onUpRole(getRole(WeltaNiaRole.Event.levelUp, info));
        } else if (info.eventType == 3) { //进入游戏
            WeltaNiaApi.getInstance().onUpRole(getRole(WeltaNiaRole.Event.online, info));
        } else if (info.eventType == 1) {
            WeltaNiaApi.getInstance().onUpRole(getRole(WeltaNiaRole.Event.other, info));
        }
    }

    /**
     * Copies the role id, name, level, server and creation time from the game info. Balance,
     * party, VIP, power, reincarnation and profession are fixed to "0", and gender is fixed to
     * unknown.
     */
    private WeltaNiaRole getRole(WeltaNiaRole.Event event, GamePlayerInfo info) {
        WeltaNiaRole role = new WeltaNiaRole();
        role
                .setRoleId(info.roleId)
                .setRoleName(info.roleName)
                .setRoleLevel(String.valueOf(info.roleLevel))
                .setServerId(info.serverId)
                .setServerName(info.serverName)
                .setBalance("0")
                .setCreateTime(String.valueOf(info.roleCreateTime))
                .setPartyId("0")
                .setPartyName("0")
                .setVipLevel("0")
                .setRolePower("0")
                .setRoleEvent(event)
                .setReincarnation("0")
                .setProfession("0")
                .setGender(WeltaNiaRole.Gender.unknown);
        return role;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Passed on without the Activity, which the channel call does not take.
        WeltaNiaApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Configuration changes, restarts and saved state need no channel call here.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }


    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        // Permission results are forwarded so that permission requests made by the channel can
        // complete.
        WeltaNiaApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
