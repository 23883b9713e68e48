/*
 * Uploads one role with each event type from 1 to 4 after login. It checks that the event listener
 * gets four events and that the server receives the matching upload types. events() is also used
 * by the logout and pay tests to record listener calls.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;

import com.galletra.sdk.channel.entity.GamePlayerInfo;
import com.weltania.android.GameTest;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.weltania.example.GameActivity;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoleUploadTest extends GameTest {

    /** Registers an SDK event listener that logs "method code" for each event. */
    static List<String> events() {
        List<String> log = new CopyOnWriteArrayList<>();
        // The listener is a dynamic proxy, so every interface method is logged by its name and the
        // state's code without each method being written out.
        WeltaNiaApi.getInstance().setEventListener((BREventListener) Proxy.newProxyInstance(
                BREventListener.class.getClassLoader(), new Class<?>[]{BREventListener.class}, (p, m, a) -> {
                    // equals is answered by identity instead of being logged.
                    if (m.getName().equals("equals")) return p == a[0];
                    log.add(m.getName() + " " + ((WeltaNiaState) a[0]).getCode());
                    return null;
                }));
        return log;
    }


    @Test
    public void eachEventTypeUploadsItsRoleEvent() throws Exception {
        login("role1", "pw1234");
        List<String> log = events();
        GamePlayerInfo role = GameActivity.role();
        for (int type = 1; type <= 4; type++) {
            role.eventType = type;
            game.sdk.uploadGamePlayerInfo(role);
        }
        waitFor(() -> log.size() == 4);
        assertEquals("[onUpRoleFinished success]", String.valueOf(log.subList(3, 4)));
        assertEquals(log.get(0), log.get(3));
        String types = "";
        for (Map<String, String> r : server.received("/game_role")) types += r.get("uploadType");
        // 1 other, 2 create, 3 online, 4 level up
        assertEquals("4132", types);
    }
}
