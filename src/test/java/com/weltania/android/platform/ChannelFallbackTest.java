/*
 * Checks that a brChannel naming a class that cannot be found leaves the SDK on the base
 * WeltaNiaPlatform.
 */
package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelFallbackTest {

    @Test
    public void unknownPlatformFallsBack() {
        assertEquals(WeltaNiaPlatform.class, ChannelTest.startWith("com.weltania.android.platform.Missing"));
    }
}
