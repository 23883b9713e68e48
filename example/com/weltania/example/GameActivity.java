/*
 * Runs a test game screen for the channel SDK. onCreate builds a vertical column of buttons, each
 * running one SDK call, shows it, and then starts the SDK with this activity as both the host and
 * the listener. The init, login and logout callbacks are recorded in callbacks and printed.
 * Activity and permission results are passed on to the SDK.
 */
package com.weltania.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galletra.sdk.channel.XutengChannelSDK;
import com.galletra.sdk.channel.entity.GamePlayerInfo;
import com.galletra.sdk.channel.entity.LoginCallbackData;
import com.galletra.sdk.channel.entity.OrderInfo;
import com.galletra.sdk.channel.formwork.BaseAdChannelSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: starts the channel SDK through the host framework's entry, offers one button
 * per call and prints every callback it gets.
 */
public class GameActivity extends Activity implements BaseAdChannelSDK.ChannelListener {
    public final XutengChannelSDK sdk = new XutengChannelSDK();
    /** Every callback the game got, oldest first. */
    public final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "登录", sdk::login);
        // These lambdas call order() and role() on every press, so each tap sends a freshly built
        // order or role.
        addButton(buttons, "支付", () -> sdk.pay(order()));
        addButton(buttons, "上报角色", () -> sdk.uploadGamePlayerInfo(role()));
        addButton(buttons, "注销", sdk::logout);
        addButton(buttons, "退出", sdk::exit);
        setContentView(buttons);
        // Called after setContentView, so the button column is already the content view when the
        // SDK starts.
        sdk.init(this, this);
    }

    private void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    /**
     * Builds a fixed test order. Only orderId changes: it is "game-" plus the current millisecond
     * time, so presses in different milliseconds get different ids.
     */
    public static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.orderId = "game-" + System.currentTimeMillis();
        order.productId = "gem60";
        order.productName = "60元宝";
        order.amount = 600;
        order.roleId = "1001";
        order.roleName = "勇者";
        order.serverId = "1";
        order.serverName = "一区";
        return order;
    }

    public static GamePlayerInfo role() {
        GamePlayerInfo info = new GamePlayerInfo();
        info.eventType = 3;
        info.roleId = "1001";
        info.roleName = "勇者";
        info.roleLevel = 10;
        info.serverId = "1";
        info.serverName = "一区";
        // Seconds rather than milliseconds: 1234567 ms divides to 1234, and the remainder is
        // dropped.
        info.roleCreateTime = System.currentTimeMillis() / 1000;
        return info;
    }

    @Override
    public void onInit(boolean success, Object data) {
        report("init: " + success);
    }

    @Override
    public void onLogin(boolean success, LoginCallbackData data) {
        // When data is null, only the success flag is printed, with no uid.
        report("login: " + success + (data == null ? "" : " uid=" + data.uid));
    }

    @Override
    public void onLogout(boolean success, Object data) {
        report("logout: " + success);
    }

    private void report(String callback) {
        // Every callback passes through here, so the list and the printed log keep the same order.
        callbacks.add(callback);
        System.out.println("[game] " + callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform's own handling runs first; then the SDK gets the same result, with this
        // activity passed along.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
