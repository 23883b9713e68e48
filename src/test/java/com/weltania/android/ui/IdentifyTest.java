/*
 * Logs an account in through the form while the server forces real-name identification. It checks
 * that the identify dialog cannot be closed and that its fields are checked one at a time. It also
 * checks that the submitted name and ID are stored on the server account.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltania.android.R;

import org.junit.Test;

public class IdentifyTest extends TrumpetLogin {

    @Test
    public void forcedIdentifyChecksFieldsAndStoresResult() throws Exception {
        // A phone is set so that identify leads straight to the trumpet list, with no bind-phone
        // step.
        account("ivan").phone = "13800000000";
        server.forceIdentify = true;
        submit("ivan");
        BRUIIdentify identify = waitDialog(BRUIIdentify.class);
        assertFalse(identify.findViewById(R.id.brClose).isShown());
        identify.onBackPressed();
        assertTrue(identify.isShowing());
        click(identify, R.id.brSubmit);
        assertEquals("请输入真实姓名", lastToast());
        type(identify, R.id.brFullName, "李四");
        click(identify, R.id.brSubmit);
        assertEquals("请输入身份证号码", lastToast());
        type(identify, R.id.brIDCode, "110101199003078888");
        click(identify, R.id.brSubmit);
        // Success shows as a trumpet enter button appearing in the newest dialog.
        waitFor(() -> latestDialog().findViewById(R.id.brTptEnter) != null);
        assertEquals("实名认证成功", lastToast());
        assertEquals("李四", server.findAccount("ivan").realName);
        assertEquals("110101199003078888", server.findAccount("ivan").identify);
    }
}
