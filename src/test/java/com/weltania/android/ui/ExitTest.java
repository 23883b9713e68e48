/*
 * Checks the exit dialog: its positive button and back both cancel, reporting onExitFinished
 * cancel and leaving the game running, while the negative button reports success, finishes the
 * activity and kills the process.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.weltania.android.GameTest;
import com.weltania.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

public class ExitTest extends GameTest {

    @Test
    public void continueAndBackCancelConfirmExits() {
        startAndInit();
        // The log is taken before the first exit, so both cancel events land in it.
        List<String> log = RoleUploadTest.events();
        game.sdk.exit();
        click(waitDialog(BRUIExit.class), R.id.brPositive);
        game.sdk.exit();
        waitDialog(BRUIExit.class).onBackPressed();
        waitFor(() -> log.size() == 2);
        assertEquals("[onExitFinished cancel, onExitFinished cancel]", log.toString());
        assertFalse(game.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
        game.sdk.exit();
        click(waitDialog(BRUIExit.class), R.id.brNegative);
        waitFor(() -> log.contains("onExitFinished success"));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
