/*
 * Checks that a dialog built on IssuerBaseDialog, given a layout id and a setupView hook, shows
 * without a title and hands setupView the same view tree it displays. It also checks that this
 * view wraps its content in height and, in width, matches the parent in portrait and takes a fixed
 * width in landscape.
 */
package com.galletra.sdk.channel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weltania.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostDialogTest {

    static class Host extends IssuerBaseDialog {
        /**
         * The view passed to setupView, kept so the test can inspect its layout params.
         */
        View setUp;

        Host(Context context) {
            super(context);
        }

        @Override
        protected int getContentLayoutId() {
            return R.layout.weltania_confirm;
        }

        @Override
        protected void setupView(View view) {
            setUp = view;
        }
    }

    /** Shows a host dialog in the given orientation; its layout's width. */
    private static int shownWidth(String orientation) {
        // The qualifiers must be set before the activity is built, so that the dialog sees the
        // requested orientation.
        RuntimeEnvironment.setQualifiers(orientation);
        Host dialog = new Host(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE)); // issuer_LoginDialog_Transparent
        // The same instance means setupView received the view that is actually installed in the
        // dialog.
        assertSame(dialog.setUp.findViewById(R.id.brMessage), dialog.findViewById(R.id.brMessage));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, dialog.setUp.getLayoutParams().height);
        return dialog.setUp.getLayoutParams().width;
    }

    @Test
    public void showsLayoutSizedByOrientation() {
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, shownWidth("port"));
        assertEquals(288, shownWidth("land")); // 90% of the 320 px short side
    }
}
