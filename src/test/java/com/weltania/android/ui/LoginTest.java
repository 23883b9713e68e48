/*
 * Walks the account login form through each refusal: protocol unchecked, empty account, then empty
 * password, with none of them reaching the server. A wrong password follows. Last comes a full
 * login through identify, bind phone and trumpet, which ends with the success callback, a saved
 * recent account and the floating ball.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltania.android.R;
import com.weltania.android.utils.BRSQLite;

import org.junit.Test;

public class LoginTest extends LoginStepsTest {

    @Test
    public void formChecksThenLoginThroughEverySteps() throws Exception {
        register("alice", "secret1");
        server.noticeCount = 0; // no bulletin or cover over the ball
        server.showCover = false;
        BRUILogin login = openLogin();
        click(login, R.id.brSubmit);
        assertEquals(str(R.string.weltania_protocol_notify), lastToast());
        check(login);
        click(login, R.id.brSubmit);
        assertEquals(str(R.string.weltania_account_hint), lastToast());
        type(login, R.id.brAccount, "alice");
        click(login, R.id.brSubmit);
        assertEquals(str(R.string.weltania_password_hint), lastToast());
        assertTrue(server.received("/login/user").isEmpty());

        type(login, R.id.brPassword, "wrong");
        click(login, R.id.brSubmit);
        // A wrong password leaves the form shown with the server's error toast.
        waitFor(() -> "密码错误".equals(lastToast()) && login.isShowing());

        type(login, R.id.brPassword, "secret1");
        click(login, R.id.brSubmit);
        assertEquals("identify phone trumpet", finishLogin());
        // The uid in the callback is the first trumpet's token, not the account's.
        String token = server.findAccount("alice").trumpets.get(0).trumpetToken;
        assertEquals("login: true uid=" + token, game.callbacks.get(game.callbacks.size() - 1));
        assertEquals("alice", BRSQLite.lastRecent().account);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The floating ball is the ImageView added last to the decor view.
        waitFor(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof ImageView);
    }
}
