/*
 * Checks that a forced update comes before login: the update dialog cannot be cancelled, its
 * positive button opens the init result's update APK URL, and the login dialog follows.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.ui.BRUILogin;
import com.weltania.android.ui.BRUIUpdate;

import org.junit.Test;

public class UpdateTest extends GameTest {

    @Test
    public void forcedUpdateComesFirstOpensUrlThenLogin() {
        // Both flags are set, so init reports an update and marks it as forced.
        server.hasUpdate = server.forceUpdate = true;
        startAndInit();
        game.sdk.login();
        BRUIUpdate update = waitDialog(BRUIUpdate.class);
        assertFalse(shadowOf(update).isCancelable());
        click(update, R.id.brPositive);
        assertEquals(WeltaNiaData.getInitResult().updateApk(),
                shadowOf(game).getNextStartedActivity().getDataString());
        waitDialog(BRUILogin.class);
    }
}
