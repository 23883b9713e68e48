/*
 * Logs in an account that has four added trumpets and lets the first row enter by itself. Its 15 s
 * countdown restarts when the row is scrolled out and back. So nothing is checked 24 s after the
 * list loads, and the first trumpet logs in at 25 s.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.weltania.android.R;

import org.junit.Test;

public class TrumpetTest extends TrumpetLogin {

    @Test
    public void firstTrumpetEnteredAfter15sCountedAfreshWhenItsRowComesBack() throws Exception {
        String userToken = ready("tom").userToken;
        for (String remark : new String[]{"t1", "t2", "t3", "t4"}) addTrumpet(userToken, remark);
        submit("tom");
        BRUITrumpets dialog = waitDialog(BRUITrumpets.class);
        waitFor(() -> dialog.findViewById(R.id.brTptEnter) != null);
        assertEquals("tom", text(dialog, R.id.brTptName));
        // After 10 s the first row is scrolled out of the list and back: its countdown starts over.
        advance(10_000);
        ListView list = dialog.findViewById(R.id.brTrumpets);
        // One row's height plus a divider, so the scroll takes the first row fully out of view.
        int row = list.getChildAt(0).getHeight() + list.getDividerHeight();
        list.scrollListBy(row);
        list.scrollListBy(-row);
        advance(14_000);
        assertTrue(server.received("/trumpet/check").isEmpty());
        advance(1_000);
        String token = server.findAccount("tom").trumpets.get(0).trumpetToken;
        waitFor(() -> game.callbacks.contains("login: true uid=" + token));
        assertEquals(token, server.received("/trumpet/check").get(0).get("mTrumpetToken"));
    }
}
