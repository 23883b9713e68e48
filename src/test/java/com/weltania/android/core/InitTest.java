/*
 * Checks the init retry path: with the config pointing at an unreachable port, accepting the
 * protocol shows an error dialog and sends no callback, and pressing its button after pointing the
 * config at the test server retries and reports init success.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUIInitialize;
import com.weltania.android.ui.BRUIProtocol;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InitTest extends GameTest {

    @Test
    public void serverDownShowsErrorAndRetryInitialises() {
        WeltaNiaData.getInstance().setSdkConfig("{\"UserPhone\":\"http://127.0.0.1:1\"}");
        startGame();
        click(waitDialog(BRUIProtocol.class), R.id.brPositive);
        Dialog error = waitDialog(BRUIConfirm.class);
        assertEquals(game.getString(R.string.weltania_error_text), text(error, R.id.brTitle));
        assertTrue(game.callbacks.isEmpty());
        // The config is changed before the click, so the retry uses the new server address.
        WeltaNiaData.getInstance().setSdkConfig("{\"UserPhone\":\"http://127.0.0.1:" + server.getPort() + "\"}");
        click(error, R.id.brPositive);
        waitFor(() -> game.callbacks.contains("init: true"));
        // In this environment the device OAID is "unknown", and that value goes into the init
        // request as it is.
        assertEquals("unknown", server.received("/init").get(0).get("oaid"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(BRUIInitialize.class::isInstance));
        assertTrue(WeltaNiaData.getInitResult().getFindPwd().endsWith("/page/find_password"));
    }
}
