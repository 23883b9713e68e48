/*
 * Runs the SDK login dialog in three ways: an automatic login that replays the most recently
 * stored account, a manual account form shown centred, and a channel login keyed by platform and
 * channel name. Each way posts a request through BRUtils.httpPost and, on success, stores the
 * reply in WeltaNiaData. Account logins then chain real-name identification, optional phone
 * binding, trumpets, the channel onLogin notice, bulletins and a cover, each step started from the
 * previous dialog's callback. The request callbacks and the timer that keeps the automatic screen
 * up for a minimum time share loginStart, autoLogin and autoDelay.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import okhttp3.Call;
import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.data.BRTrumpet;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so it is only shown through a subclass. setAccountLogin is package-visible and is
 * called again after each failed or cancelled step to bring back the manual form.
 */
abstract class BRLogin extends BRDialog {
    /**
     * Uptime in milliseconds when the latest request was sent. onSubmitLoginSuccess subtracts it
     * to work out how much longer the automatic screen must stay.
     */
    private long loginStart;
    /**
     * Set only by the channel constructor. onShow checks it to pick channel login over the regular
     * flow.
     */
    private String openId;
    /**
     * Assigned only on the automatic path, so the switch button can cancel the request in flight.
     */
    private Call loginCall;
    /**
     * Delayed completion of an automatic login. It is non-null while the minimum display time is
     * still running and is cleared when it runs.
     */
    private Runnable autoDelay;
    /**
     * True only while the automatic screen is in use. It is cleared on failure or once the delay
     * is scheduled, which also restores the wait hint for later submits.
     */
    private boolean autoLogin;

    BRLogin(boolean auto) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (auto) {
            // Automatic login needs a stored account. Without one, or when auto is false, the
            // dialog falls back to the centred account form.
            BRSQLite.Account account = BRSQLite.lastRecent();
            if (BRUtils.isNotEmpty(account)) {
                autoLogin = true;
                // autoLogin must be true before setAutoLogin runs, so setWindowGravity picks the
                // padded wrap-content layout and the request is sent without a hint.
                setContentView(R.layout.weltania_automatic);
                // The stored password goes through BRNative.d before it is submitted; the save
                // step runs passwords through BRNative.e.
                setAutoLogin(account.account, BRNative.d(account.password));
                // Returning here skips setAccountLogin, which would re-centre the window.
                return;
            }
        }
        setAccountLogin();
    }

    /**
     * 频道登录
     */
    BRLogin(String platName) {
        // Joins the platform and channel name with an underscore; for example, platform "p" and
        // name "x" give "p_x". The request is sent from onShow, not here.
        openId = WeltaNiaData.getSdkPlatform() + "_" + platName;
    }

    /**
     * 自动登录
     */
    private void setAutoLogin(String account, String password) {
        // 自动登录窗口显示在底部
        setWindowGravity(Gravity.BOTTOM);
        ((TextView) super.findViewById(R.id.brAccount)).setText(account);
        // Both buttons exist only in the automatic layout. The request starts at once, before the
        // dialog is shown.
        BRUtils.setOnClick(findViewById(R.id.brSwitch), this);
        BRUtils.setOnClick(findViewById(R.id.brAccount), this);
        // The call is kept so that tapping brSwitch can cancel it.
        loginCall = onSubmitLogin(account, password);
    }

    /**
     * 设置登录窗口显示位置
     *
     * @param gravity 对齐方式: {@link Gravity#CENTER}、{@link Gravity#TOP}、{@link Gravity#BOTTOM}
     */

    private void setWindowGravity(int gravity) {
        // requireNonNull fails fast if the dialog has no window yet.
        Window window = Objects.requireNonNull(getWindow());
        WindowManager.LayoutParams attr = window.getAttributes();
        // Only TOP uses the top animation; CENTER and BOTTOM both slide from the bottom.
        if (gravity == Gravity.TOP) attr.windowAnimations = R.style.weltania_top_in_out;
        else attr.windowAnimations = R.style.weltania_bottom_in_out;
        if (autoLogin) {
            // Example: if dp2px(32) gives 96 px, the decor gets 96 px left and right and 48 px top
            // and bottom, so the compact automatic panel floats away from the screen edges.
            int padding = BRUtils.dp2px(32), nSpace = padding / 2;
            window.getDecorView().setPadding(padding, nSpace, padding, nSpace);
            attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            window.getDecorView().setPadding(0, 0, 0, 0);
            // The manual form spans getMaxSize() with no padding.
            attr.width = getMaxSize();
        }
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = gravity;
        window.setAttributes(attr);
    }

    /**
     * 显示登录界面
     */
    @Override
    public void show() {
        // Every show calls onLogout first. This includes the re-shows after failed requests and
        // cancelled steps.
        WeltaNiaData.getInstance().onLogout();
        super.show();
    }

    /**
     * 界面显示触发事件：频道登录、自动登录、账号登录
     */
    @Override
    public void onShow() {
        // Channel login sends its request instead of calling super.onShow, so the regular show
        // handling is skipped on that path.
        if (BRUtils.isNotEmpty(openId)) {
            onChannelLogin(openId);
        } else {
            super.onShow();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brAccount) {
            // Tapping the account during the minimum wait finishes the login at once. The timer is
            // removed first so the same work cannot run twice.
            if (BRUtils.isNotEmpty(autoDelay)) {
                getContent().removeCallbacks(autoDelay);
                autoDelay.run();
            }
        } else if (v.getId() == R.id.brSwitch) {
            // 停止计时器、取消登录
            getContent().removeCallbacks(autoDelay);
            // Switching stops the pending timer and the automatic request, then shows the dialog
            // again as the centred account form.
            loginCall.cancel();

            // 切换登录
            show();
            setAccountLogin();
        }
    }

    /**
     * 令牌登录
     */
    Call onTokenLogin(String user, String token) {
        // Token login uses the same completion path. Its map has no userName or userTemp, so
        // onSuccess passes empty strings to the save step.
        BRHashMap map = new BRHashMap("userId", user).put("userToken", token);
        return onSubmitLogin(BRConstant.Api.authLogin, map);
    }

    /**
     * 提交账号登录
     */
    Call onSubmitLogin(String account, String password) {
        // The same userName and userTemp keys are read back in onSuccess to remember the account.
        BRHashMap map = new BRHashMap("userName", account)
                .put("userTemp", password);
        return onSubmitLogin(BRConstant.Api.userLogin, map);
    }

    /**
     * 提交登录
     */
    Call onSubmitLogin(String api, BRHashMap map) {
        // 登录时隐藏账号登录
        hide();
        // hide keeps the dialog alive so it can be shown again. The start time feeds the
        // minimum-display calculation.
        loginStart = SystemClock.uptimeMillis();

        // 自动登录不显示提示文字
        String hint = autoLogin ? null : getString(R.string.weltania_login_hint);
        // On failure, an automatic attempt drops to the manual form, and the dialog is shown again
        // in either case.
        return BRUtils.httpPost(WeltaNiaData.getUserPhone(api), map, new BRHttpListener(hint) {
            @Override
            protected void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                if (autoLogin) {
                    autoLogin = false;
                    setAccountLogin();
                }
                BRLogin.this.show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                // checkSuccess yields the BRResponse whose data object is stored below.
                BRResponse r = checkSuccess(response);
                String userName = map.get("userName", ""), userTemp = map.get("userTemp", "");

                //保存登录数据，触发事件
                onSubmitLoginSuccess(r.getData(), userName, userTemp);
            }
        });
    }

    /**
     * 频道登录
     */
    private void onChannelLogin(String platId) {
        // Channel login records its own start time, although only the automatic path ever delays.
        loginStart = SystemClock.uptimeMillis();
        BRHashMap map = new BRHashMap("openId", platId);
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.channelLog), map, new BRHttpListener() {
            @Override
            protected void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                // A channel failure ends the login through onLoginEnd with an error state, without
                // showing the dialog again.
                WeltaNiaState state = WeltaNiaState.error(msg);
                WeltaNiaCore.getInstance().onLoginEnd(state, null);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse r = checkSuccess(response);

                onChannelLoginSuccess(r, platId);
            }
        });
    }

    /**
     * 账号登录
     *
     * @param account  账号、用户名
     * @param password 登录密码
     */
    void onSubmitLoginSuccess(JSONObject data, String account, String password) throws JSONException {
        // Example: if autoLoginDelay were 3000 ms and the reply came after 1200 ms, completion is
        // posted 1800 ms later. A reply after 3500 ms, or any non-automatic login, completes at
        // once.
        long timed = SystemClock.uptimeMillis() - loginStart;
        if (timed < BRConstant.autoLoginDelay && autoLogin) {
            // Cleared first so that the delayed re-entry takes the else branch instead of
            // scheduling again.
            autoLogin = false;
            // 自动登录界面至少显示三秒
            autoDelay = new BRUtils.Worker() {
                @Override
                protected void onFailure(Throwable e) {
                    super.onFailure(e);
                    BRUtils.shortToast(BRUtils.fmtError(e));
                }

                @Override
                protected void onRunning() throws Throwable {
                    // Nulled before re-entry so that a later brAccount tap finds no pending task.
                    autoDelay = null;
                    onSubmitLoginSuccess(data, account, password);
                }
            };
            // Posted on the content view, which is also where onClick removes it.
            getContent().postDelayed(autoDelay, BRConstant.autoLoginDelay - timed);
        } else {
            // Stores the server data first; every later step reads it back through getLoginResult.
            WeltaNiaData.getInstance().setLoginResult(data);
            String user = WeltaNiaData.getLoginResult().getUser().getUserId();

            // 记住账号、密码
            if (BRUtils.isNotEmpty(account) && BRUtils.isNotEmpty(password)) {
                // Only logins that carry both a name and a password are remembered, keyed by the
                // returned user id.
                BRSQLite.save(user, account, BRNative.e(password));
            }

            // 检测注册事件
            onCheckUserRegister(data);

            // 1. 实名认证
            // 2. 绑定手机号
            // 3. 获取喇叭数据

            onCheckBindIdentify();
        }
    }

    /**
     * 检测是否注册事件
     */
    private void onCheckUserRegister(JSONObject data) throws JSONException {
        // The has() guard keeps a missing flag from throwing; only an explicit true fires the
        // channel register event.
        if (data.has("_register") && data.getBoolean("_register")) {
            WeltaNiaCore.getChannel().onRegister(WeltaNiaData.getLoginResult());
        }
    }

    /**
     * 检查实名认证
     */
    private void onCheckBindIdentify() {
        // Hides the login dialog while the follow-up dialogs run; it is shown again only on
        // cancellation.
        hide();

        // 检查实名认证
        if (WeltaNiaData.getLoginResult().shouldBindIdentify()) {
            // Successful identification continues to phone binding, while cancelling restarts at
            // the account form.
            new BRUIIdentify() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    // 取消要重新执行登录
                    BRLogin.this.show();
                    setAccountLogin();
                }

                @Override
                protected void onSuccess(BRResponse response) throws JSONException {
                    super.onSuccess(response);
                    onCheckBindPhone();
                }
            }.onShow();
        } else {

            // 检查手机绑定
            onCheckBindPhone();
        }
    }

    /**
     * 检查手机绑定
     */
    private void onCheckBindPhone() {
        // Binding is offered only when the login result asks for it and BRShared allows it. The
        // dismiss override moves on to trumpets whether or not binding succeeded.
        if (WeltaNiaData.getLoginResult().shouldBindPhone() && BRShared.getInstance().showBindPhone()) {
            new BRUIBindPhone() {
                @Override
                public void dismiss() {
                    super.dismiss();

                    // 检查获取喇叭数据
                    onCheckShowTrumpets();
                }
            }.onShow();
        } else {

            // 检查获取喇叭数据
            onCheckShowTrumpets();
        }
    }

    /**
     * 检查获取喇叭数据
     */
    private void onCheckShowTrumpets() {
        // Trumpets are always requested. Success completes the login, and cancelling restarts at
        // the account form.
        new BRUITrumpets() {
            @Override
            void onSuccess(BRTrumpet trumpet) {
                super.onSuccess(trumpet);
                BRLogin.this.onLoginSuccess();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                // 取消要重新执行登录
                BRLogin.this.show();
                setAccountLogin();
            }
        }.onShow();
    }

    /**
     * 成功登录
     * 1. 关闭登录窗口
     * 2. 通知渠道登录成功
     * 3. 检测更新公告
     * 4. 检测显示封面
     */
    private void onLoginSuccess() {
        // Closes the login dialog for good before notifying the channel; bulletins and the cover
        // follow.
        dismiss();
        BRTrumpet trumpet = WeltaNiaData.getLoginResult().getUser().getTrumpet();
        WeltaNiaCore.getChannel().onLogin(WeltaNiaState.success(""), trumpet);
        onCheckBulletin();
    }

    /**
     * 检测显示公告
     */
    private void onCheckBulletin() {
        // The cover check waits for the bulletin to be dismissed, so the two never overlap.
        if (BRUtils.isNotEmpty(WeltaNiaData.getLoginResult().getNotices())) {
            new BRUIBulletin() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    onCheckShowCover();
                }
            }.onShow();
        } else {

            // 检测封面动画
            onCheckShowCover();
        }
    }

    /**
     * 检测显示封面动画
     */
    private void onCheckShowCover() {
        if (WeltaNiaData.getLoginResult().shouldShowCover()) {
            new BRUICover(WeltaNiaData.getLoginResult().getCover()).onShow();
        }
    }

    /**
     * 频道登录成功
     */
    private void onChannelLoginSuccess(BRResponse response, String openId) throws JSONException {
        // Channel login skips phone binding and trumpets. The worker below is the last step and
        // runs once identification is done or skipped.
        dismiss();

        WeltaNiaData.getInstance().setLoginResult(response.getData());

        // 实名认证后通知渠道登录，并保存账号与游戏令牌
        BRUtils.Worker worker = new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRTrumpet trumpet = WeltaNiaData.getLoginResult().getUser().getTrumpet();
                WeltaNiaCore.getChannel().onLogin(WeltaNiaState.success(""), trumpet);

                // The game token is Base64-decoded without wrapping and passed through BRNative.e,
                // then saved with the user id and account.
                byte[] b = WeltaNiaData.getLoginResult().getUser().getGameToken().getBytes(StandardCharsets.UTF_8);
                BRSQLite.save(WeltaNiaData.getLoginResult().getUser().getUserId(), WeltaNiaData.getLoginResult().getUser().getAccount(), BRNative.e(new String(Base64.decode(b, Base64.NO_WRAP))));
            }

            @Override
            protected void onFailure(Throwable error) {
                // Failure ends the login with an error state that carries the exception message.
                BRLogger.w(error);
                WeltaNiaState state = WeltaNiaState.error(error.getMessage());
                WeltaNiaCore.getInstance().onLoginEnd(state, null);
            }
        };
        onCheckChannelIdentify(worker);

    }

    /**
     * 频道登录下检查实名认证，完成或取消后继续登录
     */
    private void onCheckChannelIdentify(BRUtils.Worker listener) {
        // 检查实名认证
        if (WeltaNiaData.getLoginResult().shouldBindIdentify()) {
            new BRUIIdentify() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    // Cancelling and succeeding both run the worker, so identification never stops
                    // a channel login.
                    listener.run();
                }

                @Override
                protected void onSuccess(BRResponse response) throws JSONException {
                    super.onSuccess(response);
                    // 登录成功
                    listener.run();
                }
            }.onShow();
        } else {

            // 登录成功
            listener.run();

        }
    }

    /**
     * 设置为账号登录
     */
    void setAccountLogin() {
        // Only re-centres the window; it is called again after each failed or cancelled step.
        setWindowGravity(Gravity.CENTER);
    }
}
