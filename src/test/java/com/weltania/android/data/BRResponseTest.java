/*
 * Checks that BRResponse counts only code 1 as success; code 0, any other code and a missing code
 * all count as failure.
 */
package com.weltania.android.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BRResponseTest {

    @Test
    public void onlyCodeOneIsSuccess() throws Exception {
        assertTrue(new BRResponse("{\"code\":1,\"msg\":\"ok\"}").isSuccess());
        assertFalse(new BRResponse("{\"code\":0,\"msg\":\"no\"}").isSuccess());
        assertFalse(new BRResponse("{\"code\":2}").isSuccess());
        // Without a code field the response still builds without throwing and is simply not a
        // success.
        assertFalse(new BRResponse("{\"msg\":\"no code\"}").isSuccess());
    }
}
