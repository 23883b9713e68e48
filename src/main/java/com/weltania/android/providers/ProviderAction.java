/*
 * Base contract for an analytics or attribution provider. Subclasses must supply debug, the
 * provider name and the init, active and register feeds. Login, purchase and custom events and the
 * activity lifecycle callbacks default to doing nothing, and the provider channel defaults to an
 * empty string.
 */
package com.weltania.android.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

abstract public class ProviderAction {

    public abstract void debug(boolean isDebug);

    public abstract String getProviderName();
    /**
     * Never returns null: a null array becomes an empty one, and anything else is returned as
     * given.
     */
    public String[] getNeededPermissions(String[] permissions) {
        if (permissions == null) {
            return new String[0];
        } else {
            return permissions;
        }
    }

    /**
     * Empty by default, which WeltaNiaPlatform treats as no provider channel, keeping the code it
     * resolved before.
     */
    public String getProviderChannel(Context context){
        return "";
    }

    public abstract void feedInit(Context app);
    public abstract void feedActive(Activity activity);
    public abstract void feedRegister(String method, String userId, boolean successful);


    public void feedLogin(String method, String userId, boolean performedLaunch) {

    }

    public void feedPurchase(boolean paymentSuccess,int price, String account, String orderNum, String productName) {

    }

    public void feedCustom(final String eventName, final HashMap<String, String> params) {

    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onSaveInstance(Activity activity, Bundle outState) {
    }

    /**
     * Every "channelName" substring is replaced by the lowercased provider name. For example, with
     * the name "toutiao" the text "a/channelName/b" becomes "a/toutiao/b". A null or empty url
     * gives an empty string.
     */
    public String getUploadUrl( String url) {
        return TextUtils.isEmpty(url) ? "" : url.replace("channelName", getProviderName().toLowerCase());
    }

}
