/*
 * Checks the bind-phone step after a login whose account has an identity but no phone. Requesting
 * a code shows it in a toast and turns the button into a seconds countdown, and submitting the
 * code binds the phone on the server and moves on to a dialog with brTptEnter.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.utils.BRShared;

import org.junit.Test;

public class BindPhoneTest extends TrumpetLogin {

    @Test
    public void codeCountdownThenBind() throws Exception {
        account("bob").identify = "110101199003077777";
        submit("bob");
        BRUIBindPhone bind = waitDialog(BRUIBindPhone.class);
        type(bind, R.id.brAccount, "13912345678");
        click(bind, R.id.brRequest);
        // Waits until the server has issued the code and the dialog is still showing.
        waitFor(() -> server.phoneCodes.containsKey("13912345678") && bind.isShowing());
        String code = server.phoneCodes.get("13912345678");
        assertEquals("验证码已发送：" + code, lastToast());
        TextView request = bind.findViewById(R.id.brRequest);
        assertFalse(request.isEnabled());
        assertTrue(request.getText().toString().matches("\\d+秒后重新获取"));
        type(bind, R.id.brSafety, code);
        click(bind, R.id.brSubmit);
        waitFor(() -> latestDialog().findViewById(R.id.brTptEnter) != null);
        assertEquals("13912345678", server.findAccount("bob").phone);
        // Asked once a day: today's turn is used up.
        assertFalse(BRShared.getInstance().showBindPhone());
    }
}
