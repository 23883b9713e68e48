/*
 * Checks the account registration form's refusals in order, with no register request sent:
 * protocol from the login form, then protocol, account, confirm and a mismatched confirm in the
 * register dialog. It then registers, logs in through identify, bind phone and trumpet, and checks
 * that the account is saved as the most recent.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltania.android.R;
import com.weltania.android.utils.BRSQLite;

import org.junit.Test;

public class RegisterTest extends LoginStepsTest {

    @Test
    public void formChecksThenRegisterLogsIn() {
        BRUILogin login = openLogin();
        click(login, R.id.brRegAccount);
        assertEquals(str(R.string.weltania_protocol_notify), lastToast());
        check(login);
        click(login, R.id.brRegAccount);
        BRUIRegAccount reg = waitDialog(BRUIRegAccount.class);
        // The toast of each refused submit is collected, so all four are compared in one assert
        // that shows which check failed first.
        String[] toasts = {"", "", "", ""};
        click(reg, R.id.brRegister);
        toasts[0] = lastToast();
        check(reg);
        click(reg, R.id.brRegister);
        toasts[1] = lastToast();
        type(reg, R.id.brAccount, "erin");
        type(reg, R.id.brPassword, "pw-erin");
        click(reg, R.id.brRegister);
        toasts[2] = lastToast();
        type(reg, R.id.brPassword2, "pw-other");
        click(reg, R.id.brRegister);
        toasts[3] = lastToast();
        assertEquals(String.join(",", str(R.string.weltania_protocol_notify), str(R.string.weltania_input_account),
                str(R.string.weltania_password_affirm), str(R.string.weltania_password_diff)), String.join(",", toasts));
        assertTrue(server.received("/reg/user_name").isEmpty());

        type(reg, R.id.brPassword2, "pw-erin");
        click(reg, R.id.brRegister);
        assertEquals("identify phone trumpet", finishLogin());
        assertEquals("pw-erin", server.findAccount("erin").password);
        assertEquals("erin", BRSQLite.lastRecent().account);
    }
}
