/*
 * Phone binding dialog: the user requests a verification code, then submits the phone number and
 * code, each through BRUtils.httpPost to the user API. The dialog hides while a request runs and
 * is shown again on failure. A successful code request refreshes the stored code time and starts a
 * one-second countdown that keeps the request button disabled until that time passes. A successful
 * bind dismisses the dialog.
 */
package com.weltania.android.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

/**
 * 绑定手机号码
 */
public class BRUIBindPhone extends BRDialog {
    private EditText phone;
    private EditText code;
    private TextView request;
    private TextView submit;

    public BRUIBindPhone() {
        // setContentView is overridden to bind the views, so the fields are set before the
        // constructor returns.
        setContentView(R.layout.weltania_bind_phone);
        setTitle(getString(R.string.weltania_bind_phone));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        phone = super.findViewById(R.id.brAccount);
        code = super.findViewById(R.id.brSafety);
        request = super.findViewById(R.id.brRequest);
        submit = super.findViewById(R.id.brSubmit);
        BRUtils.setOnClick(request, this);
        BRUtils.setOnClick(submit, this);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        super.setWindowAttrs(attributes);
        attributes.windowAnimations = R.style.weltania_bottom_in_out;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = getMaxSize();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brRequest) {
            // Only emptiness is checked here; the phone format is left to the server.
            if (BRUtils.isEmpty(phone.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else {
                onRequestSafety();
            }
        } else if (v.getId() == R.id.brSubmit) {
            if (BRUtils.isEmpty(phone.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else if (BRUtils.isEmpty(code.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_safety_code));
            } else {
                onSubmitPhone();
            }
        }
    }

    /**
     * 发送验证码请求
     */
    private void onRequestSafety() {
        hide();
        // Disabled at once to block repeat requests; it is re-enabled on failure or when the
        // countdown ends.
        request.setEnabled(false);
        BRHashMap map = new BRHashMap("phone", phone.getText().toString());
        String hint = getString(R.string.weltania_send_code);
        BRUtils.httpPost(WeltaNiaData.getUserApi(BRConstant.Api.bindCode), map, new BRHttpListener(hint) {
            @Override
            protected void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                request.setEnabled(true);
                BRUIBindPhone.this.show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse r = checkSuccess(response);
                // refreshCodeTime sets the value that the countdown reads back through
                // getPhoneCodeTime.
                BRShared.getInstance().refreshCodeTime();

                BRUtils.shortToast(r.getMsg());

                onSendCodeCountdown();
                BRUIBindPhone.this.show();
            }
        });
    }

    /**
     * 验证码重发倒计时
     */
    private void onSendCodeCountdown() {
        // Times are in seconds. Example: a stored time of 1060 with the clock at 1000 shows 60 in
        // the resend text and checks again after 1000 ms; at 1060 the button is re-enabled and its
        // label reset.
        long lastTime = BRShared.getInstance().getPhoneCodeTime();
        long currentTime = System.currentTimeMillis() / 1000;
        request.setEnabled(currentTime >= lastTime);
        if (!request.isEnabled()) {
            request.setText(getString(R.string.weltania_resend_code, lastTime - currentTime));
            // Posted on the button itself, so the countdown keeps ticking until the stored time
            // passes.
            request.postDelayed(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    onSendCodeCountdown();
                }
            }, 1000);
        } else {
            request.setText(R.string.weltania_send_code);
        }
    }

    /**
     * 提交验证码
     */
    private void onSubmitPhone() {
        hide();
        BRHashMap map = new BRHashMap("phone", phone.getText().toString()).put("phoneCode", code.getText().toString());
        // The send-code string is reused as the wait hint for the bind request.
        String hint = getString(R.string.weltania_send_code);
        BRUtils.httpPost(WeltaNiaData.getUserApi(BRConstant.Api.bindPhone), map, new BRHttpListener(hint) {
            @Override
            protected void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                BRUIBindPhone.this.show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRUtils.shortToast(checkSuccess(response).getMsg());

                // When opened from login, this dismiss also triggers that flow's dismiss override,
                // which moves on to trumpets.
                BRUIBindPhone.this.dismiss();
            }
        });
    }
}
