/*
 * With no active network, agreeing to the protocol brings up a network-unavailable prompt.
 * Declining it opens the network check dialog, which runs its tests without calling init.
 * Restoring the network and confirming from the check then retries, and init succeeds.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltania.android.GameTest;
import com.weltania.android.R;

import org.junit.Test;

public class NetCheckTest extends GameTest {

    @Test
    public void noNetworkPromptOpensCheckThenRetries() {
        startGame();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network info is kept so it can be restored once the check has run.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(waitDialog(BRUIProtocol.class), R.id.brPositive);
        BRUIConfirm prompt = waitDialog(BRUIConfirm.class);
        assertEquals("网络连接不可用，请检查网络设置后重试", text(prompt, R.id.brMessage));
        click(prompt, R.id.brNegative);
        BRUINetCheck check = waitDialog(BRUINetCheck.class);
        // network mode, two internet tests, then each of the three servers answering in some ms
        waitFor(() -> text(check, R.id.brMessage).matches("(?s)网络连接：NONE(.*网络测试){2}(.*服务测试：[*.0-9]+\\.\\.\\. \\d+ms){3}"));
        assertTrue(server.received("/init").isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(check, R.id.brPositive);
        click(waitDialog(BRUIConfirm.class), R.id.brPositive);
        waitFor(() -> game.callbacks.contains("init: true"));
    }
}
