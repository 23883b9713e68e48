package com.weltania.android.data;

/**
 * The /game/init answer. BRUIPayment copies orderNum and orderMoneyFen by reflection into
 * WeltaNiaPay's String fields orderNum and productPrice.
 */
public class BROrderResult {
    private String orderNum;
    private String orderMoneyFen;
    private String paymentUrl;
    private boolean channelPayment;

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public boolean isChannelPayment() {
        return channelPayment;
    }
}
