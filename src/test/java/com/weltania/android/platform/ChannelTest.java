/*
 * Starts the SDK with a channel file that names a platform class, then reports the class of the
 * platform it ended up with; Named is an empty subclass that can be loaded by name.
 */
package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;

import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plain application: the SDK starts here, with the channel file's platform. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    public static class Named extends WeltaNiaPlatform {
    }

    /**
     * The channel is set before setContext, which starts the SDK with it; the fallback test reuses
     * this helper.
     */
    static Class<?> startWith(String brChannel) {
        WeltaNiaData.getInstance().setSdkChannel("{\"brChannel\":\"" + brChannel + "\"}");
        WeltaNiaApi.getInstance().setContext(RuntimeEnvironment.getApplication());
        return WeltaNiaCore.getChannel().getClass();
    }

    @Test
    public void namedPlatformIsLoaded() {
        assertEquals(Named.class, startWith(Named.class.getName()));
    }
}
