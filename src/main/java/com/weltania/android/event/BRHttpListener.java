package com.weltania.android.event;

import android.content.DialogInterface;

import com.weltania.android.R;
import com.weltania.android.data.BRResponse;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUILoading;
import com.weltania.android.ui.BRUINetCheck;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answer of one request, handed over on the main thread. A loading dialog (made from the hint,
 * or the one handed in) is dismissed when the request ends.
 */
public abstract class BRHttpListener implements Callback {
    private BRUILoading loading;

    public BRHttpListener() {
    }

    /**
     * Shows a loading dialog with the hint; a null hint shows none.
     */
    public BRHttpListener(final String hint) {
        if (hint == null) {
            return;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                loading = new BRUILoading(hint);
                loading.onShow();
            }
        });
    }

    /**
     * Takes a loading dialog that is already shown.
     */
    public BRHttpListener(BRUILoading loading) {
        this.loading = loading;
    }

    protected abstract void onSuccess(Response response) throws Throwable;

    protected void onFailure(Throwable e, String msg) {
        BRUtils.shortToast(msg);
    }

    /**
     * The server's answer when its code is success; otherwise throws with the server's message.
     */
    protected BRResponse checkSuccess(Response response) throws Throwable {
        if (!response.isSuccessful()) {
            throw new IOException("服务器异常(" + response.code() + ")");
        }
        BRResponse result = new BRResponse(response.body().string());
        if (!result.isSuccess()) {
            throw new Exception(result.getMsg());
        }
        return result;
    }

    /**
     * With no network the request is not sent: a prompt offers the network check and a retry.
     */
    public boolean isNetworkActive(final BRValueListener<BRUIConfirm> retry) {
        if (!"NONE".equals(BRUtils.getNetWorkMode())) {
            return true;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                dismissLoading();
                BRUIConfirm.error("网络连接不可用，请检查网络设置后重试")
                        .onNegative(R.string.weltania_checknet_title, confirm -> new BRUINetCheck() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                super.onDismiss(dialog);
                                // Back to the prompt, whose retry sends the request.
                                confirm.onShow();
                            }
                        }.onShow())
                        .onPositive(R.string.weltania_retry_text, retry)
                        .onShow();
            }
        });
        return false;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        BRLogger.w(e, "Request failed");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                try {
                    BRHttpListener.this.onFailure(e, BRUtils.fmtError(e));
                } finally {
                    dismissLoading();
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        final Response buffered;
        try {
            // The body is read here, off the main thread, and handed on in memory.
            ResponseBody body = response.body();
            buffered = response.newBuilder().body(ResponseBody.create(body.bytes(), body.contentType())).build();
        } catch (IOException e) {
            response.close();
            onFailure(call, e);
            return;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                try {
                    // A call cancelled after its answer arrived hands nothing on.
                    if (!call.isCanceled()) onSuccess(buffered);
                } catch (Throwable e) {
                    BRLogger.w(e, "Response failed");
                    BRHttpListener.this.onFailure(e, BRUtils.fmtError(e));
                } finally {
                    buffered.close();
                    dismissLoading();
                }
            }
        });
    }

    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }
}
