/*
 * Boots the example game in Robolectric's simulated Android and waits for a dialog to appear. It
 * sets up GameActivity, then steps the main looper until the latest dialog is showing, fails if
 * none does, and prints which dialog it is.
 */
package com.weltania.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Runs the example game inside Robolectric's Android until the SDK's first screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleLauncher {
    @Test
    public void start() throws Exception {
        System.out.println("[example] SDK context: " + WeltaNiaCore.getContext());
        Robolectric.buildActivity(GameActivity.class).setup();
        System.out.println("[example] game started, channel " + WeltaNiaCore.getChannel().getClass().getName());
        Dialog dialog = null;
        // Stops once the latest dialog is showing, or after 50 rounds of 100 ms of simulated time,
        // about 5 seconds, for the SDK's posted work to run.
        for (int i = 0; i < 50 && (dialog == null || !dialog.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
        }
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no SDK screen showed");
        }
        // The title view may not exist in this dialog's layout, so a null result prints only the
        // class name.
        TextView title = dialog.findViewById(R.id.brTitle);
        System.out.println("[example] showing " + dialog.getClass().getName()
                + (title == null ? "" : ": " + title.getText()));
    }
}
