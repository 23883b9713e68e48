/*
 * Checks that an sdk logout after login reports success to both the event listener and the game,
 * and sends the user token to the server. It also checks that the logged-in state is cleared and
 * the floating ball removed. ball is shared with other tests that need to find the ball.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltania.android.GameTest;
import com.weltania.android.core.WeltaNiaData;

import org.junit.Test;

import java.util.List;

public class LogoutTest extends GameTest {

    /** The floating ball over the activity, or null. */
    static View ball(Activity activity) {
        // Scans only the decor view's direct children and returns the first ImageView, or null
        // when there is none.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ImageView) return decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void logoutClearsSessionAndHidesBall() throws Exception {
        server.noticeCount = 0; // no bulletin or cover over the ball
        server.showCover = false;
        login("out1", "pw1234");
        waitFor(() -> ball(game) != null);
        List<String> log = RoleUploadTest.events();
        game.sdk.logout();
        waitFor(() -> game.callbacks.contains("logout: true"));
        assertEquals("[onLogoutFinished success]", log.toString());
        assertEquals(server.findAccount("out1").userToken, server.received("/logout").get(0).get("userToken"));
        assertFalse(WeltaNiaData.isLogged());
        // Time is advanced so pending UI work runs before the ball is checked.
        advance(100);
        assertNull(ball(game));
    }
}
