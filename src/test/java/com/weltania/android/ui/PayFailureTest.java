/*
 * A zero-amount order is refused with an amount error. Confirming it retries the order init, which
 * brings up a new prompt, and cancelling that prompt ends the pay with a cancel event.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;

import com.galletra.sdk.channel.entity.OrderInfo;
import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.example.GameActivity;

import org.junit.Test;

import java.util.List;

public class PayFailureTest extends GameTest {

    @Test
    public void refusedOrderOffersRetryAndCancel() throws Exception {
        server.noticeCount = 0; // no bulletin or cover over the pay page
        server.showCover = false;
        login("pay2", "pw1234");
        List<String> log = RoleUploadTest.events();
        OrderInfo order = GameActivity.order();
        // Amount 0 gets the order refused.
        order.amount = 0;
        game.sdk.pay(order);
        BRUIConfirm error = waitDialog(BRUIConfirm.class);
        assertEquals("订单金额错误", text(error, R.id.brMessage));
        click(error, R.id.brPositive);
        waitFor(() -> latestDialog() != error && latestDialog() instanceof BRUIConfirm);
        // Two calls to /game/init: the first attempt and the retry.
        assertEquals(2, server.received("/game/init").size());
        click(latestDialog(), R.id.brNegative);
        waitFor(() -> log.contains("onPayFinished cancel"));
    }
}
