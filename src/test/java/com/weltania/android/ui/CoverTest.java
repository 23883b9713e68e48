/*
 * Checks the cover dialog shown after a login with no notices: the downloaded image is 96 pixels
 * wide, the window is a square of non-zero size, and tapping the image opens /page/event in a view
 * intent and closes the dialog.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weltania.android.GameTest;
import com.weltania.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CoverTest extends GameTest {

    @Test
    public void downloadedSquareCoverOpensEvent() throws Exception {
        // With no notices, the cover is the dialog waited for after login.
        server.noticeCount = 0;
        login("cal", "pw1234");
        BRUICover cover = waitDialog(BRUICover.class);
        ImageView image = cover.findViewById(R.id.brCover);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        WindowManager.LayoutParams window = cover.getWindow().getAttributes();
        assertTrue(window.width > 0);
        assertEquals(window.width, window.height);
        click(cover, R.id.brCover);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/page/event", intent.getDataString());
        assertFalse(cover.isShowing());
    }
}
