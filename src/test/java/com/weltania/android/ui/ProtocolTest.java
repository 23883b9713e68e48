/*
 * On a first start, the protocol dialog holds two clickable links, and agreeing stores the
 * agreement, closes the dialog and lets init succeed without a splash. A second start in a new
 * activity inits with no protocol dialog, so only one protocol dialog is ever shown.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.utils.BRShared;
import com.weltania.example.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProtocolTest extends GameTest {

    @Test
    public void agreeIsStoredAndReportsSuccess() {
        startGame();
        BRUIProtocol protocol = waitDialog(BRUIProtocol.class);
        Spanned message = (Spanned) ((TextView) protocol.findViewById(R.id.brMessage)).getText();
        assertEquals(2, message.getSpans(0, message.length(), ClickableSpan.class).length);
        click(protocol, R.id.brPositive);
        waitFor(() -> game.callbacks.contains("init: true"));
        assertTrue(BRShared.getInstance().isAgreeProtocol());
        assertFalse(protocol.isShowing());
        // no splash art here: the splash is skipped, never shown
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(BRUISplash.class::isInstance));
        // next start: no protocol dialog, init goes on
        GameActivity first = game;
        startGame();
        waitFor(() -> game.callbacks.contains("init: true"));
        // startGame builds a new activity rather than reusing the first one.
        assertTrue(first != game);
        // getShownDialogs spans both starts, so a count of one means the second start showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(BRUIProtocol.class::isInstance).count());
    }
}
