/*
 * Opens the control panel from the floating ball after login and calls its page's change-account
 * bridge method directly. It checks that this logs out, closes the panel and removes the ball.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.weltania.android.GameTest;
import com.weltania.android.R;

import org.junit.Test;

public class LogoutFromPageTest extends GameTest {

    @Test
    public void changeAccountOnThePanelLogsOut() throws Exception {
        server.noticeCount = 0;
        server.showCover = false;
        login("out2", "pw1234");
        waitFor(() -> LogoutTest.ball(game) != null);
        LogoutTest.ball(game).performClick();
        BRUIControl panel = waitDialog(BRUIControl.class);
        // The panel's JavaScript bridge, as the shadow WebView holds it.
        BRDialog js = (BRDialog) shadowOf((android.webkit.WebView) panel.findViewById(R.id.brWebView)).getJavascriptInterface("appAndroidJS");
        js.changeAccountJS();
        waitFor(() -> game.callbacks.contains("logout: true"));
        assertFalse(panel.isShowing());
        assertNull(LogoutTest.ball(game));
    }
}
