/*
 * Checks the notice bulletin shown after login: each page is a WebView that loads /page/notice
 * with its id, and BRIndicator draws one dot per page, in the theme colour for the selected page
 * and the theme50 colour for the others. A leftward swipe moves the pager to the second page and
 * swaps the dot colours.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.widget.BRIndicator;
import com.weltania.android.widget.pager.ViewPager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BulletinTest extends GameTest {

    /** The dot colours the indicator draws. */
    static List<Integer> dots(BRIndicator indicator) {
        List<Integer> colors = new ArrayList<>();
        // This Canvas records each circle's paint colour instead of drawing, so the dots can be
        // read in order.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    @Test
    public void noticePagesWithDots() throws Exception {
        login("bea", "pw1234");
        BRUIBulletin bulletin = waitDialog(BRUIBulletin.class);
        ViewPager pager = bulletin.findViewById(R.id.brViewPage);
        BRIndicator indicator = bulletin.findViewById(R.id.brIndicator);
        String url = "http://127.0.0.1:" + server.getPort() + "/page/notice?id=";
        assertEquals(url + 1, shadowOf((WebView) pager.getChildAt(0)).getLastLoadedUrl());
        assertEquals(url + 2, shadowOf((WebView) pager.getChildAt(1)).getLastLoadedUrl());
        int selected = bulletin.getContext().getColor(R.color.weltania_theme);
        int normal = bulletin.getContext().getColor(R.color.weltania_theme50);
        assertEquals(List.of(selected, normal), dots(indicator));
        float w = pager.getWidth();
        // Each pair is an action and an x in tenths of the width: down at 9/10, moves to 5/10 and
        // 1/10, and up at 1/10, which is a drag of 80% of the width to the left.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 9}, {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], w * e[1] / 10, 10, 0));
        }
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of(normal, selected), dots(indicator));
    }
}
