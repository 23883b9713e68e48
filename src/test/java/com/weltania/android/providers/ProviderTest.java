/*
 * Follows the analytics provider through one session: init hands the application, app id and
 * channel to AppLog and sends the HumeSDK channel to the server, a quick registration reports a
 * register event, and a payment reports a purchase.
 */
package com.weltania.android.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.CheckBox;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.convert.hume.readapk.HumeSDK;
import com.bytedance.applog.game.GameReportHelper;
import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.ui.BRUILogin;

import org.junit.Test;

public class ProviderTest extends GameTest {

    @Test
    public void analyticsGetsInitChannelRegisterAndPurchase() {
        // Set before init, so the init request's channelCode carries it.
        HumeSDK.channel = "tt_ch";
        WeltaNiaCore.setChannel(new WeltaNiaPlatform());
        startAndInit();
        assertSame(game.getApplication(), AppLog.context);
        assertEquals("100001 weltania", AppLog.initConfig.aid + " " + AppLog.initConfig.channel);
        assertEquals("tt_ch", server.received("/init").get(0).get("channelCode"));
        game.sdk.login();
        Dialog login = waitDialog(BRUILogin.class);
        ((CheckBox) login.findViewById(R.id.brProtocol)).setChecked(true);
        click(login, R.id.brRegQuick);
        // Quick register opens a second dialog, so the test waits until a different dialog is the
        // latest one and is showing.
        waitFor(() -> latestDialog() != login && latestDialog().isShowing());
        ((CheckBox) latestDialog().findViewById(R.id.brProtocol)).setChecked(true);
        click(latestDialog(), R.id.brRegister);
        waitFor(() -> !GameReportHelper.registerEvents.isEmpty());
        assertArrayEquals(new Object[]{"register", true}, GameReportHelper.registerEvents.get(0));
        WeltaNiaCore.getChannel().doPayment(WeltaNiaState.success(""),
                new WeltaNiaPay().setProductName("60元宝").setProductPrice("600"));
        Object[] purchase = GameReportHelper.purchaseEvents.get(0);
        // Fields 1, 6 and 7 of the purchase event are the product name, the success flag and the
        // amount; the price "600" is reported as 6, which is one hundredth of it.
        assertEquals("60元宝 true 6", purchase[1] + " " + purchase[6] + " " + purchase[7]);
    }
}
