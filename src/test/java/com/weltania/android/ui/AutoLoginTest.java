/*
 * Checks auto-login of a saved account: once BRSQLite holds the account with its encoded password,
 * login shows a bottom bar with the account name, finishes on its own no sooner than three seconds
 * later, and sends the decoded password as userTemp.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Gravity;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.utils.BRSQLite;

import org.junit.Test;

public class AutoLoginTest extends LoginStepsTest {

    @Test
    public void savedAccountLogsInAfterThreeSeconds() throws Exception {
        register("bob", "secret2");
        server.findAccount("bob").identify = "110101199003077777";
        server.findAccount("bob").phone = "13800000000";
        startAndInit();
        // Saved after init and before login, so the login step finds this record.
        BRSQLite.save(server.findAccount("bob").userId, "bob", BRNative.e("secret2"));
        game.sdk.login();
        long start = SystemClock.uptimeMillis();
        BRUILogin bar = waitDialog(BRUILogin.class);
        assertEquals(Gravity.BOTTOM, bar.getWindow().getAttributes().gravity);
        assertEquals("bob", text(bar, R.id.brAccount));
        assertEquals("trumpet", finishLogin());
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals("secret2", server.received("/login/user").get(0).get("userTemp"));
    }
}
