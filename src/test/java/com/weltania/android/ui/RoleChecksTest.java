/*
 * A role upload with an empty or zero server or role ID is refused with one toast each and no
 * request. After logout, role upload and pay each toast a login prompt and reach no server route.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galletra.sdk.channel.entity.GamePlayerInfo;
import com.weltania.android.GameTest;
import com.weltania.example.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RoleChecksTest extends GameTest {

    @Test
    public void invalidIdsAndLoggedOutCallsAreRefused() throws Exception {
        login("role2", "pw1234");
        GamePlayerInfo role = GameActivity.role();
        int toasts = ShadowToast.shownToastCount();
        // The four pairs cover empty and zero for the server ID, then for the role ID, each with
        // the other ID valid.
        for (String[] ids : new String[][]{{"", "7"}, {"0", "7"}, {"1", ""}, {"1", "0"}}) {
            role.serverId = ids[0];
            role.roleId = ids[1];
            game.sdk.uploadGamePlayerInfo(role);
            assertEquals("角色信息无效：区服ID和角色ID不能为空或0", lastToast());
            assertEquals(++toasts, ShadowToast.shownToastCount());
        }
        game.sdk.logout();
        waitFor(() -> game.callbacks.contains("logout: true"));
        game.sdk.uploadGamePlayerInfo(GameActivity.role());
        assertEquals("请先登录", lastToast());
        game.sdk.pay(GameActivity.order());
        // Exactly two more toasts after logout: one from the upload and one from pay.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("请先登录", lastToast());
        advance(1000);
        assertTrue(server.received("/game_role").isEmpty() && server.received("/game/init").isEmpty());
    }
}
