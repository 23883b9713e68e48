/*
 * Quick registration fills in a generated account and password. On register it saves a picture of
 * them to the screenshots folder, then logs in through identify, bind phone and the trumpet list
 * with the generated password.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.weltania.android.R;

import java.io.File;

import org.junit.Test;

public class RegisterQuickTest extends LoginStepsTest {

    @Test
    public void quickRegisterGeneratesSavesPictureAndLogsIn() {
        BRUILogin login = openLogin();
        check(login);
        click(login, R.id.brRegQuick);
        BRUIRegAccount reg = waitDialog(BRUIRegAccount.class);
        String account = text(reg, R.id.brAccount), password = text(reg, R.id.brPassword);
        // The generated account is br plus six word characters; the password has eight characters
        // and is repeated in the confirm field.
        assertTrue(account.matches("br\\w{6}") && password.length() == 8);
        assertEquals(password, text(reg, R.id.brPassword2));
        check(reg);
        click(reg, R.id.brRegister);
        File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
        waitFor(() -> str(R.string.weltania_account_saved).equals(lastToast()));
        assertTrue(shots.listFiles().length == 1 && shots.listFiles()[0].length() > 0);
        assertEquals("identify phone trumpet", finishLogin());
        assertEquals(password, server.findAccount(account).password);
    }
}
