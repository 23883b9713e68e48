/*
 * Shared base for form-login tests. It opens the login dialog after start and init, then drives
 * the dialogs that follow a login request until the game gets its login callback. finishLogin
 * reports which optional steps it met, so a test can assert the exact path it took, such as
 * "identify phone trumpet".
 */
package com.weltania.android.ui;

import android.app.Dialog;
import android.widget.CheckBox;

import com.weltania.android.GameTest;
import com.weltania.android.R;

import org.robolectric.RuntimeEnvironment;

/** T2's shared steps: open the login form; after a login request, identify, phone, trumpet. */
public abstract class LoginStepsTest extends GameTest {

    protected BRUILogin openLogin() {
        startAndInit();
        game.sdk.login();
        return waitDialog(BRUILogin.class);
    }

    /**
     * The forms refuse to submit without this box ticked and toast the protocol notice instead.
     */
    protected static void check(Dialog d) {
        ((CheckBox) d.findViewById(R.id.brProtocol)).setChecked(true);
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }


    /**
     * True when the newest dialog is shown, is not of type not, and is a login step: identify,
     * bind phone, or any dialog with a trumpet enter button. Passing Void.class excludes no
     * dialog, so any step counts.
     */
    private static boolean step(Class<?> not) {
        Dialog d = latestDialog();
        return d.isShowing() && !not.isInstance(d) && (d instanceof BRUIIdentify
                || d instanceof BRUIBindPhone || d.findViewById(R.id.brTptEnter) != null);
    }

    /** Fills identify, closes bind phone (each when asked), enters the first trumpet; the steps. */
    protected String finishLogin() {
        String steps = "";
        waitFor(() -> step(Void.class));
        if (latestDialog() instanceof BRUIIdentify) {
            type(latestDialog(), R.id.brFullName, "张三");
            type(latestDialog(), R.id.brIDCode, "110101199003077777");
            click(latestDialog(), R.id.brSubmit);
            waitFor(() -> step(BRUIIdentify.class));
            steps += "identify ";
        }
        if (latestDialog() instanceof BRUIBindPhone) {
            click(latestDialog(), R.id.brClose);
            waitFor(() -> step(BRUIBindPhone.class));
            steps += "phone ";
        }
        click(latestDialog(), R.id.brTptEnter);
        waitFor(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("login: true")));
        return steps + "trumpet";
    }
}
