package com.weltania.android.data;

import com.weltania.android.bean.WeltaNiaUser;

/**
 * A trumpet (sub-account) of the logged-in user. Its token is what the game receives as the user's
 * token.
 */
public class BRTrumpet implements WeltaNiaUser {
    private String trumpetToken;
    private String remark;

    public String getTrumpetToken() {
        return trumpetToken;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String getToken() {
        return trumpetToken;
    }
}
