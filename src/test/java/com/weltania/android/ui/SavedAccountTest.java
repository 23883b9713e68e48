/*
 * Saves two accounts in the local store with different save times. It checks that the login
 * dialog's switch stops the automatic login and fills in the newest account. It also checks that
 * the record list shows both accounts and fills in the chosen one, and that deleting a row removes
 * it from both the list and the store.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.utils.BRSQLite;

import org.junit.Test;

public class SavedAccountTest extends LoginStepsTest {

    @Test
    public void switchShowsFormAndRecordsChooseAndDelete() throws Exception {
        register("carol", "pw-carol");
        startAndInit();
        // Passwords are stored encoded with BRNative.e, and the form shows them decoded.
        BRSQLite.save("1", "dave", BRNative.e("pw-dave"));
        Thread.sleep(5); // a later save time
        BRSQLite.save(server.findAccount("carol").userId, "carol", BRNative.e("pw-carol"));
        game.sdk.login();
        BRUILogin login = waitDialog(BRUILogin.class);
        long start = SystemClock.uptimeMillis();
        waitFor(() -> SystemClock.uptimeMillis() - start > 1000); // the answer is in, 2 s to go
        // Clicking switch before the delay ends keeps the form open instead of logging the newest
        // account in.
        click(login, R.id.brSwitch);
        advance(5000);
        assertTrue(login.isShowing() && game.callbacks.size() == 1); // "init: true" only
        assertEquals("carol", text(login, R.id.brAccount));
        assertEquals("pw-carol", text(login, R.id.brPassword));

        click(login, R.id.brRecord);
        advance(100);
        // The record popup's list is looked for in the login window's view tree.
        ListView list = find(login.getWindow().getDecorView());
        assertEquals(2, list.getChildCount());
        View dave = list.getChildAt(1);
        assertEquals("dave", ((TextView) dave.findViewById(R.id.brAccount)).getText().toString());
        dave.findViewById(R.id.brAccount).performClick();
        assertEquals("dave", text(login, R.id.brAccount));
        assertEquals("pw-dave", text(login, R.id.brPassword));

        click(login, R.id.brRecord);
        advance(100);
        // Row 0 is the newest save, so deleting it leaves only the older account.
        list.getChildAt(0).findViewById(R.id.brDelete).performClick();
        advance(100);
        assertEquals(1, list.getChildCount());
        assertEquals("dave", BRSQLite.findAll().get(0).account);
        assertEquals(1, BRSQLite.findAll().size());
    }

    /**
     * Depth-first search for the first ListView at or under v, or null when there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
