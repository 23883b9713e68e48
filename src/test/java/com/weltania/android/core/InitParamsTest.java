/*
 * Checks that an empty app key stops start-up: an error dialog shows the empty-params message, and
 * its button finishes the activity and kills the process, with no /init request and no game
 * callback.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;

import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUIProtocol;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class InitParamsTest extends GameTest {

    @Test
    public void emptyAppKeyShowsErrorWhoseButtonExits() {
        WeltaNiaData.getInstance().setAppKey("");
        startGame();
        // The protocol dialog comes first, and the error appears only after it is accepted.
        click(waitDialog(BRUIProtocol.class), R.id.brPositive);
        Dialog error = waitDialog(BRUIConfirm.class);
        assertEquals(game.getString(R.string.weltania_params_empty), text(error, R.id.brMessage));
        click(error, R.id.brPositive);
        assertTrue(game.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(server.received("/init").isEmpty() && game.callbacks.isEmpty());
    }
}
