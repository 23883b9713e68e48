/*
 * Runs SDK initialisation behind a non-cancellable loading dialog. Showing it clears any login
 * state, and onShow requests the OAID with this dialog as the listener. onFinished then posts to
 * the init endpoint through BRHttpListener. On success the init result is stored in WeltaNiaData
 * and handed to the current channel's doInit, possibly after swapping that channel. On failure an
 * error confirm offers a retry that goes back through WeltaNiaApi.onInit.
 */
package com.weltania.android.ui;

import android.text.TextUtils;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

/**
 * 初始化界面
 */
public class BRUIInitialize extends BRUILoading implements BROAIDListener {

    public BRUIInitialize() {
        // A null literal cannot bind to the int overload, so this reaches BRUILoading(String) and
        // setMessage receives null.
        super(null);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The OAID arrives asynchronously in onFinished, which is what starts the init request.
        WeltaNiaApi.getInstance().getOAID(this);
    }

    @Override
    public void show() {
        // Login state is dropped before the dialog appears, so a re-initialisation never keeps a
        // previous session.
        WeltaNiaData.getInstance().onLogout();
        super.show();
    }

    @Override
    public void onFinished(String oaid) {
        BRLogger.d("OAID: %s", oaid);
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.initSdk), null, new BRHttpListener(this) {

            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                onInitFailure(e, message);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                // Stored before onInitSuccess runs, because that method reads the result back
                // through WeltaNiaData.getInitResult().
                WeltaNiaData.getInstance().setInitResult(result.getData());
                onInitSuccess(result);
            }
        });
    }

    /**
     * 初始化成功回调处理
     * @param response 初始化响应
     */
    private void onInitSuccess(BRResponse response) {
        // Any platform other than "yxchannelmain" is replaced by a WeltaNiaPlatform channel when the
        // init result asks for main login; doInit then runs on whichever channel is current.
        if (!TextUtils.equals(BRConstant.sdkPlatform, WeltaNiaData.getSdkPlatform())) {
            if (WeltaNiaData.getInitResult().isMainLogin()) {
                BRLogger.d("The current channel is invalid(%s)", WeltaNiaData.getSdkPlatform());
                WeltaNiaCore.setChannel(new WeltaNiaPlatform(WeltaNiaData.getSdkPlatform(), WeltaNiaData.getPaymentCode()));
            }
        }
        // This uses whichever channel is current at this point, including a replacement installed
        // just above.
        WeltaNiaCore.getChannel().doInit(WeltaNiaState.success(response.getMsg()));
    }

    /**
     * 初始化失败回调处理
     * @param e 异常
     * @param message 提示信息
     */
    private void onInitFailure(Throwable e, String message) {
        BRUIConfirm.error(message).onPositive(R.string.weltania_retry_text, (confirm) -> {
            // Retry restarts the whole init flow through the API rather than re-posting from this
            // dialog.
            WeltaNiaApi.getInstance().onInit();
        }).onShow();
    }
}
