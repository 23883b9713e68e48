/*
 * Checks that two getOAID calls made back to back both get the device answer, "unknown" here,
 * through their callbacks, and that the same value is then stored as the device OAID.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;

import com.weltania.android.GameTest;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OAIDTest extends GameTest {

    @Test
    public void callersWaitForTheDeviceAnswer() {
        List<String> got = new CopyOnWriteArrayList<>();
        WeltaNiaApi.getInstance().getOAID(got::add);
        WeltaNiaApi.getInstance().getOAID(got::add);
        waitFor(() -> got.size() == 2);
        assertEquals(List.of("unknown", "unknown"), got);
        assertEquals("unknown", WeltaNiaData.getDeviceOAID());
    }
}
