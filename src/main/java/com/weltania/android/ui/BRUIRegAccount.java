/*
 * Account-and-password registration screen: it checks the form, posts the user name and password
 * to the registration endpoint, and passes the returned data to onRegisterSuccess. onGeneration
 * fills the fields with random values and remembers them in genAccount and genPassword. If the
 * submitted account or password still equals one of those values, the screen is shown again and
 * captured. The capture is written as a PNG under the external DCIM/Screenshots folder and then
 * announced to the media scanner. While a request is in flight the view is hidden and the register
 * button disabled; both are restored on failure.
 */
package com.weltania.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class BRUIRegAccount extends BRRegister {

    /**
     * Set only by onGeneration and null otherwise, so the match test in onSuccess stays false for
     * typed-in credentials.
     */
    private String genAccount, genPassword;
    private EditText password, password2;

    BRUIRegAccount() {
        setContentView(R.layout.weltania_reg_account);
        setTitle(getString(R.string.weltania_reg_account));
    }

    /**
     * The constructor calls this, so both password fields are bound before onGeneration or onClick
     * read them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        password = findViewById(R.id.brPassword);
        password2 = findViewById(R.id.brPassword2);
    }

    /**
     * Returns this for chaining; the confirm field is copied from the password so the equality
     * check in onClick passes.
     */
    BRUIRegAccount onGeneration() {
        setTitle(getString(R.string.weltania_reg_quick));
        account.setText(genAccount = "br" + BRUtils.randStr(6));
        password.setText(genPassword = BRUtils.randStr(8));
        password2.setText(password.getText());
        passwordSwitch.performClick();
        return this;
    }

    /**
     * Only the register button is handled here, and the checks run in order: the first that fails
     * shows its toast and stops, so onSubmitRegister runs only when every check passes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brRegister) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else if (BRUtils.isEmpty(account.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_account));
            } else if (BRUtils.isEmpty(password.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_hint));
            } else if (BRUtils.isEmpty(password2.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_affirm));
            } else if (!TextUtils.equals(password.getText(), password2.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_diff));
            } else {
                onSubmitRegister();
            }
        }
    }

    /**
     * Values are copied into finals because the callback runs later and must submit and compare
     * exactly what was sent; the locals shadow the fields of the same names.
     */
    private void onSubmitRegister() {
        hide();
        register.setEnabled(false);
        final String url = WeltaNiaData.getUserPhone(BRConstant.Api.regAccount);
        final String account = this.account.getText().toString();
        final String password = this.password.getText().toString();
        BRHashMap params = new BRHashMap("userName", account).put("userTemp", password);
        BRUtils.httpPost(url, params, new BRHttpListener(getString(R.string.weltania_register_text)) {

            @Override
            protected void onFailure(Throwable e, String msg) {
                super.onFailure(e, msg);
                register.setEnabled(true);
                show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse brResponse = checkSuccess(response);
                // The OR means a screenshot is taken even if only one generated value was kept,
                // for example the generated account with a typed password.
                if (TextUtils.equals(account, genAccount) || TextUtils.equals(password, genPassword)) {
                    // 储存账号截图
                    saveScreenShot();
                }
                // Runs after saveScreenShot has returned, since the capture and file write are
                // synchronous here.
                onRegisterSuccess(brResponse.getData(), account, password);
            }

        });
    }

    /**
     * show() is needed because onSubmitRegister hid the view; the switch is clicked only when not
     * already selected, so a second call does not toggle it back.
     */
    private void saveScreenShot() {
        show();
        if (!passwordSwitch.isSelected()) {
            passwordSwitch.performClick();
        }
        if (saveBitmap(getBitmap())) {
            BRUtils.shortToast(getString(R.string.weltania_account_saved));
        }
    }

    /**
     * createBitmap copies the drawing cache, so the result stays usable after the cache is
     * disabled and released on the next line.
     */
    private Bitmap getBitmap() {
        View v = getContent();
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private boolean saveBitmap(Bitmap bitmap) {
        try {
            // The name is the app name, a space and the time to the minute plus ".png", so two
            // saves in the same minute write to the same file and the later one overwrites the
            // earlier.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH.mm", Locale.getDefault());
            String scName = BRUtils.getAppName() + " " + format.format(new Date()) + ".png";
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, "DCIM/Screenshots/" + scName);
            // Missing parent folders are created; if that fails, the path is thrown as an
            // IOException and handled by the catch below.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                throw new IOException(file.getParent());
            }
            try (OutputStream os = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
                os.flush();
            }
            Uri uri = Uri.fromFile(file);
            // The scan broadcast lets the media store index the new file so gallery apps can list
            // it.
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.setData(uri);
            getContext().sendBroadcast(scan);
            return true;
        } catch (Throwable e) {
            BRLogger.e(e, "Failed to save screenshot");
            return false;
        }
    }

}
