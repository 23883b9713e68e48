/*
 * Checks channel logins: each one shows the identify dialog, and whether that dialog is filled in
 * or closed, the login completes, the game gets the first trumpet token as uid, and the account is
 * saved locally with the server's password. With the server stopped, a channel login reports
 * failure to the game.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRSQLite;

import accountserver.AccountServer;

import org.junit.Test;

import java.util.function.Consumer;

public class ChannelLoginTest extends LoginStepsTest {

    @Test
    public void channelLoginIdentifiesOrClosesIdentifyThenReportsAndSavesTokenOrReportsFailure() {
        startAndInit();
        assertReportedAndSaved("qq", identify -> {
            type(identify, R.id.brFullName, "张三");
            type(identify, R.id.brIDCode, "110101199003077777");
            click(identify, R.id.brSubmit);
        });
        // Closing the identify step goes on with the login too.
        assertReportedAndSaved("oppo", identify -> click(identify, R.id.brClose));
        // A channel login that fails is reported to the game as well.
        int before = game.callbacks.size();
        server.stop();
        // The channel login is built from the name and shown directly, without the login dialog.
        BRUILogin.channel("vivo").onShow();
        waitFor(() -> game.callbacks.size() == before + 1);
        assertEquals("login: false", game.callbacks.get(before));
    }

    private void assertReportedAndSaved(String channel, Consumer<BRUIIdentify> step) {
        // Counting the callbacks first lets the wait look for exactly one new one.
        int before = game.callbacks.size();
        BRUILogin.channel(channel).onShow();
        BRUIIdentify identify = waitDialog(BRUIIdentify.class);
        step.accept(identify);
        waitFor(() -> game.callbacks.size() == before + 1);
        // Channel accounts are registered as the SDK platform and the channel joined by an
        // underscore; for example, platform p with qq gives p_qq.
        String openId = WeltaNiaData.getSdkPlatform() + "_" + channel;
        AccountServer.Account a = server.findAccount(openId);
        assertEquals("login: true uid=" + a.trumpets.get(0).trumpetToken, game.callbacks.get(before));
        BRSQLite.Account saved = BRSQLite.lastRecent();
        assertEquals(openId + " " + a.userId + " " + a.password,
                saved.account + " " + saved.userId + " " + BRNative.d(saved.password));
    }
}
