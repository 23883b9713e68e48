/*
 * Exposes the SDK to the game through a single instance created when the class loads; the private
 * constructor allows no other. Each method forwards directly: the context and the event listener
 * go to static setters on WeltaNiaCore, the flows go to WeltaNiaCore's shared instance, and
 * activity and permission results go to BRLifecycle.
 */
package com.weltania.android.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BROAIDListener;

/**
 * The SDK's public entry points; each one hands over to WeltaNiaCore or BRLifecycle.
 */
public class WeltaNiaApi {

    private static final WeltaNiaApi instance = new WeltaNiaApi();

    private WeltaNiaApi() { }

    public static WeltaNiaApi getInstance() {
        return instance;
    }

    public void setContext(Application app) {
        WeltaNiaCore.setContext(app);
    }

    public void setEventListener(BREventListener listener) {
        WeltaNiaCore.setOnEvent(listener);
    }

    public void showProtocol() {
        WeltaNiaCore.getInstance().showProtocol();
    }

    public void onInit() {
        WeltaNiaCore.getInstance().onInit();
    }

    /**
     * Logs in with auto login on, so the last saved account is used when there is one.
     */
    public void onLogin() {
        WeltaNiaCore.getInstance().onLogin(true);
    }

    public void onLogout() {
        WeltaNiaCore.getInstance().onLogout();
    }

    public void onExit() {
        WeltaNiaCore.getInstance().onExit();
    }

    public void onPay(WeltaNiaPay pay) {
        WeltaNiaCore.getInstance().onPay(pay);
    }

    public void onUpRole(WeltaNiaRole role) {
        WeltaNiaCore.getInstance().onUpRole(role);
    }

    /**
     * The OAID is not returned; it arrives later through the listener.
     */
    public void getOAID(BROAIDListener listener) {
        WeltaNiaCore.getInstance().getOAID(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity and permission results go to BRLifecycle, while configuration changes below go
        // to WeltaNiaCore.
        BRLifecycle.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLifecycle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfiguration(Configuration newConfig) {
        WeltaNiaCore.getInstance().onConfiguration(newConfig);
    }
}
