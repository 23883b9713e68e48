/*
 * Registers by phone from the login form. The code request checks for a phone number first; the
 * server's code then shows in a toast and the request button counts down while disabled. The
 * register button checks the code and the password in order, and the login then goes through
 * identify and the trumpet list with no bind-phone step.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltania.android.R;

import org.junit.Test;

public class PhoneRegisterTest extends LoginStepsTest {

    @Test
    public void codeCountdownFormChecksThenRegisterLogsIn() {
        BRUILogin login = openLogin();
        check(login);
        click(login, R.id.brRegPhone);
        BRUIRegPhone reg = waitDialog(BRUIRegPhone.class);
        check(reg);
        click(reg, R.id.brRequest);
        assertEquals(str(R.string.weltania_input_phone), lastToast());
        type(reg, R.id.brAccount, "13900001111");
        click(reg, R.id.brRequest);
        // The server records each code it sends per phone number, so the test reads the code back
        // to type it in.
        waitFor(() -> reg.isShowing() && server.phoneCodes.containsKey("13900001111"));
        String code = server.phoneCodes.get("13900001111");
        assertEquals("验证码已发送：" + code, lastToast());
        assertFalse(reg.findViewById(R.id.brRequest).isEnabled());
        String before = text(reg, R.id.brRequest);
        assertTrue(before.matches("\\d+秒后重新获取"));
        waitFor(() -> !before.equals(text(reg, R.id.brRequest))); // counts down

        click(reg, R.id.brRegister);
        assertEquals(str(R.string.weltania_safety_code), lastToast());
        type(reg, R.id.brSafety, code);
        click(reg, R.id.brRegister);
        assertEquals(str(R.string.weltania_password_hint), lastToast());
        type(reg, R.id.brPassword, "pw-phone");
        click(reg, R.id.brRegister);
        assertEquals("identify trumpet", finishLogin());
        assertEquals("pw-phone", server.findAccount("13900001111").password);
    }
}
