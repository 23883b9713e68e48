/*
 * Drives the control panel's JavaScript bridge after a login: copying text fills the clipboard and
 * shows a toast, opening a URL starts a browser intent, a password change updates the saved
 * account, and exiting closes the panel. A reopened panel can open the identify dialog.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.brplug.brgame.BRNative;
import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.utils.BRSQLite;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ControlTest extends GameTest {

    /** Opens the panel from the ball and gives back the page's appAndroidJS bridge. */
    private BRDialog bridge() {
        waitFor(() -> FloatingTest.ball(game) != null);
        FloatingTest.ball(game).performClick();
        BRUIControl panel = waitDialog(BRUIControl.class);
        // The bridge is registered on the panel's WebView under appAndroidJS and is itself a
        // BRDialog.
        return (BRDialog) shadowOf((WebView) panel.findViewById(R.id.brWebView)).getJavascriptInterface("appAndroidJS");
    }

    @Test
    public void pageBridgeCalls() throws Exception {
        // No notices and no cover after login.
        server.noticeCount = 0;
        server.showCover = false;
        login("gus", "pw1234");
        BRDialog js = bridge();
        js.copyTextJS("10001");
        // The bridge's effects are checked only after the clock is advanced a little.
        advance(10);
        Context app = RuntimeEnvironment.getApplication();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", lastToast());
        js.openUrlByBrowserJS("http://127.0.0.1/x");
        advance(10);
        assertEquals("http://127.0.0.1/x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        js.onPwdChangeJS("pw1234", "pw5678");
        // The new password is stored encoded, and BRNative.d decodes it.
        assertEquals("pw5678", BRNative.d(BRSQLite.lastRecent().password));
        js.exitWebViewJS();
        advance(10);
        assertFalse(js.isShowing());

        js = bridge();
        js.bindIdentifyJS();
        waitDialog(BRUIIdentify.class);
    }
}
