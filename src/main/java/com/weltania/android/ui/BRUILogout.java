package com.weltania.android.ui;

import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

/**
 * Logs the account out on the server. Nothing is shown, because onShow does not call
 * super.onShow().
 */
public class BRUILogout extends BRDialog {

    @Override
    public void onShow() {
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.userLogout), null, new BRHttpListener() {
            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                // The session is kept when the server did not log out.
                WeltaNiaCore.getChannel().doLogout(WeltaNiaState.error(message));
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse bean = checkSuccess(response);
                BRLogger.d("%s", bean.getMsg());
                // Cleared before the channel reports, so listeners already see the logged-out state.
                WeltaNiaData.getInstance().onLogout();
                WeltaNiaCore.getChannel().doLogout(WeltaNiaState.success(bean.getMsg()));
            }
        });
    }
}
