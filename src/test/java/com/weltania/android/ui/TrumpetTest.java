package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltania.android.R;

import org.junit.Test;

public class TrumpetTest extends TrumpetLogin {

    @Test
    public void firstTrumpetEnteredAfter15s() throws Exception {
        BRUITrumpets dialog = trumpets("tom");
        assertEquals("tom", text(dialog, R.id.brTptName));
        advance(14_000);
        assertTrue(server.received("/trumpet/check").isEmpty());
        advance(1_000);
        String token = server.findAccount("tom").trumpets.get(0).trumpetToken;
        waitFor(() -> game.callbacks.contains("login: true uid=" + token));
        assertEquals(token, server.received("/trumpet/check").get(0).get("mTrumpetToken"));
    }
}
