package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRSQLite;

import accountserver.AccountServer;

import org.junit.Test;

public class ChannelLoginTest extends LoginStepsTest {

    @Test
    public void channelLoginIdentifiesReportsAndSavesToken() {
        startAndInit();
        BRUILogin.channel("qq").onShow();
        BRUIIdentify identify = waitDialog(BRUIIdentify.class);
        type(identify, R.id.brFullName, "张三");
        type(identify, R.id.brIDCode, "110101199003077777");
        click(identify, R.id.brSubmit);
        waitFor(() -> game.callbacks.size() == 2);
        String openId = WeltaNiaData.getSdkPlatform() + "_qq";
        AccountServer.Account a = server.findAccount(openId);
        assertEquals("login: true uid=" + a.trumpets.get(0).trumpetToken, game.callbacks.get(1));
        BRSQLite.Account saved = BRSQLite.lastRecent();
        assertEquals(openId + " " + a.userId + " " + a.password,
                saved.account + " " + saved.userId + " " + BRNative.d(saved.password));
    }
}
