/*
 * Phone registration screen with two steps: requesting a verification code and submitting the
 * phone number, code and password. A successful code request records the send time in BRShared,
 * and onSendCodeCountdown then re-reads the resend time from there every second. It keeps the
 * request button disabled and showing the remaining seconds until that time passes. Because the
 * deadline lives in BRShared and not in this object, a new instance would read the same stored
 * value. Each request hides the view and shows it again on failure; a successful registration goes
 * to onRegisterSuccess.
 */
package com.weltania.android.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

class BRUIRegPhone extends BRRegister {

    private ImageView country;
    private EditText safety;
    private TextView request;

    BRUIRegPhone() {
        setContentView(R.layout.weltania_reg_phone);
        setTitle(getString(R.string.weltania_reg_phone));
    }

    /**
     * Registers this screen as the click listener of the request button, so onClick below receives
     * its taps.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        country = findViewById(R.id.brCountry);
        safety = findViewById(R.id.brSafety);
        request = findViewById(R.id.brRequest);
        BRUtils.setOnClick(request, this);
    }

    /**
     * The request button needs only the protocol and a phone number. The register button also
     * needs the code and a password, and there is no second password field to match.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brRequest) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else if (BRUtils.isEmpty(account.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else {
                onRequestCode();
            }
        } else if (v.getId() == R.id.brRegister) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else if (BRUtils.isEmpty(account.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else if (BRUtils.isEmpty(safety.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_safety_code));
            } else if (BRUtils.isEmpty(password.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_hint));
            } else {
                onSubmitRegister();
            }
        }
    }

    /**
     * The request button stays disabled from here; on success onSendCodeCountdown decides when it
     * is enabled again.
     */
    private void onRequestCode() {
        hide();
        request.setEnabled(false);
        String url = WeltaNiaData.getUserPhone(BRConstant.Api.regCodeNum);
        BRHashMap params = new BRHashMap("phone", account.getText().toString());
        BRUtils.httpPost(url, params, new BRHttpListener(getString(R.string.weltania_send_code)) {

            @Override
            protected void onFailure(Throwable e, String msg) {
                super.onFailure(e, msg);
                request.setEnabled(true);
                show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse brResponse = checkSuccess(response);
                // The stored time is read back through getPhoneCodeTime and compared in seconds
                // with the current clock.
                BRShared.getInstance().refreshCodeTime();
                BRUtils.shortToast(brResponse.getMsg());
                onSendCodeCountdown();
                show();
            }

        });
    }

    /**
     * Example: a stored resend time of 100 and a current time of 97 disable the button, show 3,
     * and schedule another check in 1000 ms. Once the current time reaches 100, the button is
     * enabled, its label is reset and no further check is posted.
     */
    private void onSendCodeCountdown() {
        long resend = BRShared.getInstance().getPhoneCodeTime();
        long current = System.currentTimeMillis() / 1000;
        request.setEnabled(current >= resend);
        if (!request.isEnabled()) {
            request.setText(getString(R.string.weltania_resend_code, resend - current));
            // The delayed task is posted on the button itself, so each tick runs on the view's
            // thread.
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
     * The register button is not disabled during this request; only the view is hidden.
     */
    private void onSubmitRegister() {
        hide();
        final String account = this.account.getText().toString();
        final String password = this.password.getText().toString();
        String url = WeltaNiaData.getUserPhone(BRConstant.Api.regPhone);
        // The code is read from the field at send time, while the phone and password are kept in
        // finals for the callback.
        BRHashMap params = new BRHashMap("phone", account).put("phoneCode", safety.getText().toString()).put("userTemp", password);
        BRUtils.httpPost(url, params, new BRHttpListener(getString(R.string.weltania_send_code)) {

            @Override
            protected void onFailure(Throwable e, String msg) {
                super.onFailure(e, msg);
                show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse brResponse = checkSuccess(response);
                onRegisterSuccess(brResponse.getData(), account, password);
            }

        });
    }

}
