// Stand-in for the analytics service's game events (com.bytedance.applog.game.GameReportHelper): nothing
// is sent; each event is recorded with its arguments so a test can read it back.
package com.bytedance.applog.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {

    /** {method, isSuccess} per register event. */
    public static final List<Object[]> registerEvents = Collections.synchronizedList(new ArrayList<>());
    /** {contentType, contentName, contentId, contentNumber, paymentChannel, currency, isSuccess, currencyAmount} per purchase. */
    public static final List<Object[]> purchaseEvents = Collections.synchronizedList(new ArrayList<>());

    public static void onEventRegister(String method, boolean isSuccess) {
        registerEvents.add(new Object[]{method, isSuccess});
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        purchaseEvents.add(new Object[]{contentType, contentName, contentId, contentNumber, paymentChannel,
                currency, isSuccess, currencyAmount});
    }
}
