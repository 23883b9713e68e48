/*
 * Pays a sample order after login. The order reaches the server and the pay page loads it in a
 * WebView. Once the server marks it paid, the page's bridge call ends the pay with success, closes
 * the page and reports a purchase event.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bytedance.applog.game.GameReportHelper;
import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.example.GameActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PayTest extends GameTest {

    @Test
    public void paidPageEndsPayWithSuccess() throws Exception {
        server.noticeCount = 0; // no bulletin or cover over the pay page
        server.showCover = false;
        login("pay1", "pw1234");
        List<String> log = RoleUploadTest.events();
        game.sdk.pay(GameActivity.order());
        BRUIWebView page = waitDialog(BRUIWebView.class);
        Map<String, String> order = server.orders.values().iterator().next();
        // 600 fen, which is 6 yuan.
        assertEquals("600", order.get("orderMoneyFen"));
        WebView web = page.findViewById(R.id.brWebView);
        String orderNum = order.get("orderNum");
        assertEquals("http://127.0.0.1:" + server.getPort()
                + "/page/pay?orderNum=" + orderNum, shadowOf(web).getLastLoadedUrl());
        server.paid = true;
        // what the page's "返回游戏" button calls once paid
        Object js = shadowOf(web).getJavascriptInterface("appAndroidJS");
        // The bridge is reached by reflection, calling gamePayFinishJS with the order number and
        // status 1.
        js.getClass().getMethod("gamePayFinishJS", String.class, int.class).invoke(js, orderNum, 1);
        waitFor(() -> log.contains("onPayFinished success"));
        assertFalse(page.isShowing());
        // The newest purchase event recorded by GameReportHelper, as an array.
        assertEquals("[, 60元宝, , 1, null, ¥, true, 6]",
                Arrays.toString(GameReportHelper.purchaseEvents.get(GameReportHelper.purchaseEvents.size() - 1)));
    }
}
