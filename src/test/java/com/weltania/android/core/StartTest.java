/*
 * Checks what application start-up sets up before any activity exists: the SDK context is the test
 * application, the app id and key hold their configured values, and BRCrash is the default
 * uncaught-exception handler. It then checks that starting the game adds the activity to the
 * analytics resume list.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.weltania.android.GameTest;
import com.weltania.android.utils.BRCrash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameTest {

    @Test
    public void proxyApplicationStartsTheSdk() {
        assertSame(RuntimeEnvironment.getApplication(), WeltaNiaCore.getContext());
        assertEquals("100001", WeltaNiaData.getAppId());
        assertEquals("7f36d25c1820fe0f9e6e832c17eca256", WeltaNiaData.getAppKey());
        assertSame(BRCrash.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        startGame();
        // the activity's callbacks reach the SDK and its analytics provider
        assertTrue(AppLog.resumes.contains(game));
    }
}
