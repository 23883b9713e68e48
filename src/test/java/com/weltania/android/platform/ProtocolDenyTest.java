/*
 * Checks that declining the protocol reports onProtocolEnd with the cancel code to the event
 * listener, finishes the activity and kills the process, leaves the protocol not agreed, and sends
 * no game callback.
 */
package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.weltania.android.GameTest;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.weltania.android.ui.BRUIProtocol;
import com.weltania.android.utils.BRShared;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ProtocolDenyTest extends GameTest {

    @Test
    public void denyReportsCancelAndExits() {
        startGame();
        List<String> events = new ArrayList<>();
        // A dynamic proxy acts as the listener and logs every call as the method name plus the
        // state's code; equals is answered by identity instead of being logged, because its
        // argument is not a WeltaNiaState, and the trailing ? null : null makes each logged call
        // return null.
        WeltaNiaApi.getInstance().setEventListener((BREventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{BREventListener.class},
                (p, m, a) -> m.getName().equals("equals") ? p == a[0]
                        : events.add(m.getName() + " " + ((WeltaNiaState) a[0]).getCode()) ? null : null));
        click(waitDialog(BRUIProtocol.class), R.id.brNegative);
        waitFor(() -> !events.isEmpty());
        assertEquals("onProtocolEnd cancel", events.get(0));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(BRShared.getInstance().isAgreeProtocol());
        assertTrue(game.callbacks.isEmpty());
    }
}
