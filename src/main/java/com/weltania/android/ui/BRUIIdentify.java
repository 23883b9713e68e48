/*
 * A form that binds an identity from a full name and an ID code. Submit checks both fields are
 * filled, hides the dialog and posts them to the setIdentify user API. A failure shows the dialog
 * again with the typed values still in place. A success stores the returned data, toasts the
 * server message and dismisses. Back can close the form only when the login result does not
 * require binding.
 */
package com.weltania.android.ui;

import android.view.View;
import android.view.ViewGroup;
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
import com.weltania.android.utils.BRUtils;

import org.json.JSONException;

public class BRUIIdentify extends BRDialog {

    private TextView submit;
    private EditText fullname;
    private EditText idcode;

    public BRUIIdentify() {
        setContentView(R.layout.weltania_identify);
        // When binding is mandatory the Back key cannot close the form, and outside touches never
        // can.
        setCancelable(!WeltaNiaData.getLoginResult().mustBindIdentify());
        setCanceledOnTouchOutside(false);

        setTitle(getString(R.string.weltania_bind_identify));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        fullname = findViewById(R.id.brFullName);
        idcode = findViewById(R.id.brIDCode);

        BRUtils.setOnClick(submit = findViewById(R.id.brSubmit), this);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        super.setWindowAttrs(attributes);

        attributes.windowAnimations = R.style.weltania_bottom_in_out;

        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width comes from the base class's getMaxSize; height follows the form's content.
        attributes.width = getMaxSize();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.brSubmit) {
            // Name is checked before the ID code, so only the first missing field is reported.
            if (BRUtils.isEmpty(fullname.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_identify_name));
            } else if (BRUtils.isEmpty(idcode.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_identify_code));
            } else {
                onSubmitIdentify();
            }
        }
    }

    private void onSubmitIdentify() {
        // Hiding rather than dismissing keeps the instance and its field text so the failure path
        // can show it again.
        hide();

        final String url = WeltaNiaData.getUserApi(BRConstant.Api.setIdentify);
        // Sends the ID code as "identify" and the full name as "realName".
        BRHashMap map = new BRHashMap("identify", idcode.getText().toString()).put("realName", fullname.getText().toString());

        String title = getString(R.string.weltania_bind_identify);

        BRUtils.httpPost(url, map, new BRHttpListener(title) {
            @Override
            protected void onFailure(Throwable e, String msg) {
                super.onFailure(e, msg);
                BRUIIdentify.this.show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                // checkSuccess turns the raw response into a BRResponse before it is handled by
                // this dialog's onSuccess.
                BRUIIdentify.this.onSuccess(checkSuccess(response));
            }
        });
    }

    protected void onSuccess(BRResponse response) throws JSONException {
        // Stores the response data before dismissing, so it is already saved once the form closes.
        WeltaNiaData.getInstance().setIDResult(response.getData());

        BRUtils.shortToast(response.getMsg());

        dismiss();
    }
}
