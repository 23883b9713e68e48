/*
 * Asks an installed store app to authorize login. On show it starts that package's
 * WeltaNiaAuthorize activity with a random per-dialog flag and this app's package name, then waits
 * for a broadcast reply. The reply counts only if it returns the same flag, carries an account,
 * token and signature, has a signature equal to BRUtils.getLongMd5 of "flag,account,token", and
 * names this package as referrer. Only then does onAuthSuccess run; otherwise a toast is shown and
 * the dialog closes. The receiver is registered in the constructor and unregistered in onDismiss.
 */
package com.weltania.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltania.android.R;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

public class BRUIAuthorize extends BRUILoading {
    private static final String AUTH_ACTION = "com.brgame.store.AUTH_LOGIN";

    private String packageName = null;
    /**
     * A random flag for each dialog that pairs the reply with this request and forms part of the
     * signed text.
     */
    private final String authFlag = "br" + BRUtils.randStr(18);
    private final BroadcastReceiver onReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            BRLogger.d("%s", intent);
            if (TextUtils.equals(intent.getAction(), AUTH_ACTION)) {
                onAuthLoginReceive(intent.getExtras());
            }
        }
    };

    BRUIAuthorize(String title) {
        super(title);
        setCancelable(true);
        // Registered at construction, so every instance must be dismissed for onDismiss to
        // unregister it.
        getContext().registerReceiver(onReceiver, new IntentFilter(AUTH_ACTION));
    }

    /**
     * 设置授权的商店包名
     */
    BRUIAuthorize setPackage(String name) {
        packageName = name;
        return this;
    }

    /**
     * 尝试授权自动登录
     */
    @Override
    public void onShow(DialogInterface di) {
        super.onShow(di);
        // setPackage must be called before showing; the activity class name is the package name
        // plus ".WeltaNiaAuthorize".
        String launcher = packageName + ".WeltaNiaAuthorize";
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, launcher);
            intent.putExtra("brAuthFlag", authFlag);
            intent.putExtra("brReferrer", getPackage());
            // FLAG_ACTIVITY_NEW_TASK is required when getContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Throwable e) {
            BRUtils.shortToast(getString(R.string.weltania_auto_failure));
            BRLogger.e(e, "Authorization failed：" + launcher);
            dismiss();
        }
    }

    /**
     * 授权请求结果
     */
    private void onAuthLoginReceive(Bundle extras) {
        if (BRUtils.isEmpty(extras)) extras = new Bundle();
        String authFlag = extras.getString("brAuthFlag");
        // A mismatched flag returns without a toast or dismiss, so the dialog keeps waiting for
        // its own reply.
        if (!TextUtils.equals(this.authFlag, authFlag)) {
            return; // another request's answer: ignored
        } else {
            String account = extras.getString("brAccount");
            String loginKey = extras.getString("brUserToken");
            String signature = extras.getString("brSignature");
            String referrer = extras.getString("brReferrer");
            BRLogger.d("%s %s %s", signature, account, referrer);
            // A failed check falls through to the invalid toast and dismiss below; only a full
            // pass returns early.
            if (BRUtils.isEmpty(account) || BRUtils.isEmpty(loginKey) || BRUtils.isEmpty(signature)) {
                // do nothing
            } else if (!isSignValid(account, loginKey, signature)) {
                // do nothing
            } else if (!TextUtils.equals(referrer, getPackage())) {
                // do nothing
            } else {
                onAuthSuccess(account, loginKey);
                return;
            }
        }
        BRUtils.shortToast(getString(R.string.weltania_auth_invalid));
        dismiss();
    }

    /**
     * 校验签名
     */
    private boolean isSignValid(String account, String loginKey, String sign) {
        // Example: flag "brX", account "a" and token "t" give the text "brX,a,t"; fmtNull is
        // applied to the signature before comparing.
        String text = String.format("%s,%s,%s", authFlag, account, loginKey);
        return TextUtils.equals(BRUtils.fmtNull(sign), BRUtils.getLongMd5(text));
    }

    /**
     * 授权登录成功
     */
    void onAuthSuccess(String account, String loginKey) {
        // The base behaviour only closes the dialog.
        dismiss();
    }

    /**
     * 注意：注销掉广播，避免内存泄露
     */
    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
        getContext().unregisterReceiver(onReceiver);
    }

    /**
     * 获取当前应用包名
     */
    private String getPackage() {
        return getContext().getPackageName();
    }
}
