/*
 * Checks the floating ball that appears after a role upload: dragging it past the middle moves it
 * to the right edge. Tapping it opens the control panel and hides the ball, and the panel shows
 * account and service tabs whose pages carry the user token, server id and role id. ball and touch
 * are shared with other tests.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.example.GameActivity;

import org.junit.Test;

public class FloatingTest extends GameTest {

    /** The floating ball on the game's window, or null. */
    static ImageView ball(GameActivity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Only the decor view's last child is checked, since that is where the ball is expected.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof ImageView ? (ImageView) last : null;
    }

    /**
     * Sends one touch per x at y 300: the first is a down, the last is an up, and any in between
     * are moves; a single x gives only a down.
     */
    static void touch(View view, float... xs) {
        int n = xs.length;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[i], 300, 0));
        }
    }

    @Test
    public void ballDragsToEdgeAndOpensPanel() throws Exception {
        server.noticeCount = 0;
        server.showCover = false;
        login("fay", "pw1234");
        game.sdk.uploadGamePlayerInfo(GameActivity.role());
        waitFor(() -> !server.received("/game_role").isEmpty() && ball(game) != null);
        ImageView ball = ball(game);
        assertEquals(R.drawable.weltania_floating, shadowOf(ball.getDrawable()).getCreatedFromResId());
        int width = game.getWindow().getDecorView().getWidth();
        // Down at 10, then moves to half and to seven tenths of the width, and an up there, which
        // ends right of centre.
        touch(ball, 10, width * 0.5f, width * 0.7f, width * 0.7f);
        assertFalse(BRUIFloating.getInstance().isEdgeAsLeft());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) ball.getLayoutParams()).gravity);

        // A down and an up at the same point count as a tap.
        touch(ball, 10, 10);
        BRUIControl panel = waitDialog(BRUIControl.class);
        waitFor(() -> ball(game) == null);
        WebView web = panel.findViewById(R.id.brWebView);
        // The tabs are the second child of the WebView's parent.
        RadioGroup tabs = (RadioGroup) ((ViewGroup) web.getParent()).getChildAt(1);
        assertEquals(2, tabs.getChildCount());
        assertEquals("账号", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        String page = "http://127.0.0.1:" + server.getPort() + "/page/";
        String token = server.findAccount("fay").userToken;
        assertEquals(page + "account?userToken=" + token + "&cpServerId=1&cpRoleId=1001", shadowOf(web).getLastLoadedUrl());
        tabs.getChildAt(1).performClick();
        assertEquals("客服", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        assertEquals(page + "service?userToken=" + token + "&cpServerId=1&cpRoleId=1001", shadowOf(web).getLastLoadedUrl());
    }
}
