/*
 * Checks login through an installed store app: the store's label replaces the quick-register text,
 * and pressing it launches the store's authorize activity. The store answers with a broadcast that
 * carries the launch's flag, the account, the token and a signature. A wrong signature shows a
 * toast and leaves the login dialog open, while a correct one finishes the login and sends the
 * user token to /login/auth.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.weltania.android.R;
import com.weltania.android.utils.BRUtils;

import accountserver.AccountServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AuthorizeTest extends LoginStepsTest {

    @Test
    public void storeBroadcastLogsInAndBadOneToasts() throws Exception {
        register("frank", "pw-frank");
        AccountServer.Account frank = server.findAccount("frank");
        frank.identify = "110101199003077777";
        frank.phone = "13800000000";
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = server.authBox;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = server.authBox;
        store.applicationInfo.nonLocalizedLabel = "应用商店";
        // The fake package uses the server's authBox name, so the login dialog finds it and shows
        // its label.
        shadowOf(app.getPackageManager()).installPackage(store);
        BRUILogin login = openLogin();
        assertEquals("应用商店", text(login, R.id.brRegQuick));
        check(login);

        click(login, R.id.brRegQuick);
        app.sendBroadcast(answer(app, frank, "bad"));
        waitFor(() -> str(R.string.weltania_auth_invalid).equals(lastToast()) && login.isShowing());

        click(login, R.id.brRegQuick);
        app.sendBroadcast(answer(app, frank, null));
        assertEquals("trumpet", finishLogin());
        assertEquals(frank.userToken, server.received("/login/auth").get(0).get("userToken"));
    }

    /** The store's answer to the SDK's launch of it, signed unless a signature is given. */
    private Intent answer(Application app, AccountServer.Account a, String sign) {
        // Waits for the SDK to launch the store, then takes that intent so its flag can be echoed
        // back.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent launch = shadowOf(game).getNextStartedActivity();
        assertEquals(server.authBox + ".WeltaNiaAuthorize", launch.getComponent().getClassName());
        String flag = launch.getStringExtra("brAuthFlag");
        // The valid signature is the MD5 of flag, user id and token joined by commas; for example,
        // flag "x", id "7" and token "t" give the MD5 of "x,7,t".
        return new Intent("com.brgame.store.AUTH_LOGIN").putExtra("brAuthFlag", flag)
                .putExtra("brAccount", a.userId).putExtra("brUserToken", a.userToken)
                .putExtra("brReferrer", app.getPackageName()).putExtra("brSignature",
                        sign != null ? sign : BRUtils.getLongMd5(flag + "," + a.userId + "," + a.userToken));
    }
}
