/*
 * Checks how BRLifecycle fans host events out to its listeners and how it finds the top activity.
 * Recorder logs each forwarded activity result, permission result and configuration change as
 * text, so two registered listeners can be compared call for call. The second test checks that
 * getTopActivity throws while no activity exists, that findActivity finds a live one by class
 * name, and that getTopActivity throws again once that activity is destroyed.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import android.content.Intent;
import android.content.res.Configuration;

import com.galletra.sdk.channel.XutengChannelSDK;
import com.weltania.android.GameTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class LifecycleTest extends GameTest {

    /**
     * Extends SampleLifecycle and overrides only the three calls the first test drives.
     */
    static class Recorder extends BRLifecycle.SampleLifecycle {
        final List<String> got = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            got.add("result " + requestCode + " " + resultCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
            // Only the first permission and grant are recorded, and the test passes one of each.
            got.add("permissions " + requestCode + " " + permissions[0] + " " + grants[0]);
        }

        @Override
        public void onConfiguration(Configuration config) {
            got.add("configuration " + config.orientation);
        }
    }

    @Test
    public void hostCallsReachEveryListener() {
        Recorder a = new Recorder(), b = new Recorder();
        BRLifecycle.getInstance().addOnLifecycleListener(a);
        BRLifecycle.getInstance().addOnLifecycleListener(b);
        XutengChannelSDK sdk = new XutengChannelSDK();
        // Null is passed as the activity, yet the listeners still receive the request and result
        // codes.
        sdk.onActivityResult(null, 7, -1, new Intent());
        sdk.onRequestPermissionsResult(null, 8, new String[]{"android.permission.CAMERA"}, new int[]{0});
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Configuration changes arrive through the application, not the SDK object; landscape is
        // orientation 2, which is the value expected below.
        RuntimeEnvironment.getApplication().onConfigurationChanged(config);
        assertEquals(List.of("result 7 -1", "permissions 8 android.permission.CAMERA 0", "configuration 2"), a.got);
        assertEquals(a.got, b.got);
    }

    @Test
    public void topActivityIsLookedUpAgainWhenNoneWasFoundOrTheLastOneIsDestroyed() {
        // No activity yet: the lookup fails and records nothing.
        assertThrows(NullPointerException.class, BRLifecycle::getTopActivity);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), BRLifecycle.findActivity(Activity.class.getName()));
        controller.pause().stop().destroy();
        assertThrows(NullPointerException.class, BRLifecycle::getTopActivity);
    }
}
