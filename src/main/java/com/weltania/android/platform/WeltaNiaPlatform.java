/*
 * Default channel bridge between the game-facing API and WeltaNiaCore. Construction stores the SDK
 * platform and payment code in the WeltaNiaData singleton and resolves the channel code there.
 * Each public do* entry point forwards to a protected on* hook. By default those hooks either open
 * the SDK's own dialogs (protocol, login, floating button, exit) or report completion straight
 * back to WeltaNiaCore. Overriding an on* hook therefore changes a channel's flow while the do*
 * calls stay fixed.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.ui.BRUIExit;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.BRUILogin;
import com.weltania.android.ui.BRUIProtocol;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

public class WeltaNiaPlatform {

    public WeltaNiaPlatform() {
        this(BRConstant.sdkPlatform, BRConstant.paymentCode);
    }

    public WeltaNiaPlatform(String channelId, String paymentCode) {
        setSdkCode(channelId, paymentCode);
    }

    /**
     * The channel code is resolved so that the last non-empty source wins. The given code is
     * stored first. It is replaced by the APK's embedded channel only when the given code equals
     * the default sdkPlatform and that lookup is non-empty. A non-empty provider channel then
     * overwrites it again. Example: with the default code, APK channel "a" and provider channel
     * "", "a" is stored; with provider channel "b", "b" is stored. Because the constructor calls
     * this, WeltaNiaCore's context and provider must already be available.
     */
    protected void setSdkCode(String channelCode, String paymentCode) {

        WeltaNiaData.getInstance().setSdkPlatform(channelCode);
        WeltaNiaData.getInstance().setPaymentCode(paymentCode);

        if (TextUtils.equals(channelCode, BRConstant.sdkPlatform))
        {
            String walleChannel = BRUtils.getApkChannel(getContext(), WeltaNiaConfig.walleChannel);
            if (!TextUtils.isEmpty(walleChannel)){
                channelCode = walleChannel;
            }
        }

        WeltaNiaData.getInstance().setChannelCode(channelCode);
        // The provider result wins over both earlier codes, so the ProviderAction default of ""
        // leaves the channel resolved above in place.
        String providerChannel = WeltaNiaCore.getInstance().getProvider().getProviderChannel(getContext());
        if (!TextUtils.isEmpty(providerChannel)){
            Log.i("providerChannel", "providerChannel:"+providerChannel);
            WeltaNiaData.getInstance().setChannelCode(providerChannel);
        }
    }

    protected static Application getContext() {
        return WeltaNiaCore.getContext();
    }

    public void showSplash(){

    }
    // 展示隐私协议
    public void onProtocol() {
        new BRUIProtocol().onShow();
    }

    // 隐私协议完成处理
    @Deprecated
    public void onProtocolEnd(WeltaNiaState state) {
        if (state.getCode() == WeltaNiaState.Code.success) {
            BRShared.getInstance().setAgreeProtocol(true);
        }
        WeltaNiaCore.getInstance().onProtocolEnd(state);
    }

    /**
     * True saves the agreement before reporting success. False reports cancel and leaves the saved
     * flag as it was, so an earlier agreement is not cleared here.
     */
    public void onProtocolEnd(boolean state) {
        if(state) {
            BRShared.getInstance().setAgreeProtocol(true);
            WeltaNiaCore.getInstance().onProtocolEnd(WeltaNiaState.success(""));
        }else {
            WeltaNiaCore.getInstance().onProtocolEnd(WeltaNiaState.cancel(""));
        }

    }

    // 展示浮动按钮
    public void doFloating(Activity activity, boolean show) {
        onFloating(show);
    }

    // 展示浮动按钮
    protected void onFloating(boolean show) {
        BRUIFloating.getInstance().onFloating(show);
    }

    // 调用渠道初始化方法
    public void doInit(WeltaNiaState state) {
        onInit(state);
    }

    // 调用渠道初始化
    protected void onInit(WeltaNiaState state) {
        WeltaNiaCore.getInstance().onInitEnd(state);
    }

    // 调用渠道登陆方法
    public void doLogin(boolean autoLogin) {
        onLogin(autoLogin);
    }

    // 调用渠道登陆
    protected void onLogin(boolean autoLogin) {
        BRUILogin.account(autoLogin).onShow();
    }

    // 渠道登陆成功后的处理
    public void onLogin(WeltaNiaState state, WeltaNiaUser user) {
        WeltaNiaCore.getInstance().onLoginEnd(state, user);
    }
    public void onRegister(BRLoginResult loginResult) {
    }

    // 调用角色信息上报
    public void doUpRole(WeltaNiaState state, WeltaNiaRole role) {
        onUpRole(state, role);
    }

    // 调用角色信息上报
    protected void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        WeltaNiaCore.getInstance().onUpRoleEnd(state, role);
    }

    // 调用渠道角色支付
    public void doPayment(WeltaNiaState state, WeltaNiaPay pay) {
        onPayment(state, pay);
    }

    public void onPayment(WeltaNiaPay pay) {

    }

    // 调用渠道角色支付
    protected void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
        WeltaNiaCore.getInstance().onPayEnd(state, pay);
    }

    // 调用渠道登出方法
    public void doLogout(WeltaNiaState state) {
        onLogout(state);
    }

    // 调用渠道登出方法
    protected void onLogout(WeltaNiaState state) {
        WeltaNiaCore.getInstance().onLogoutEnd(state);
    }

    // 展示退出页面
    public void onExit(){
        new BRUIExit().onShow();
    }
    // 渠道退出游戏后的处理
    public void onExit(WeltaNiaState state) {
        WeltaNiaCore.getInstance().onExitEnd(state);
    }

}
