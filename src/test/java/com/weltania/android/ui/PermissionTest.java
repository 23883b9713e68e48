/*
 * Asks the core for three permissions while CAMERA is already granted. Only the two missing ones
 * are requested from the top activity, and the answer waits for the result. Each permission is
 * then marked as granted either from the earlier grant or from the result.
 */
package com.weltania.android.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.weltania.android.GameTest;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.ui.BRUIPermission.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.concurrent.atomic.AtomicReference;

public class PermissionTest extends GameTest {

    @Test
    public void askedThroughTopActivityAndMarked() {
        startGame();
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        AtomicReference<Permission[]> answer = new AtomicReference<>();
        WeltaNiaCore.getInstance().onPermission(new Permission[]{new Permission(CAMERA),
                new Permission(RECORD_AUDIO), new Permission(READ_CONTACTS)}, answer::set, true);
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{RECORD_AUDIO, READ_CONTACTS}, asked.requestedPermissions);
        // No answer is given until the request result comes back.
        assertEquals(null, answer.get());
        // 0 grants RECORD_AUDIO and -1 denies READ_CONTACTS; these are the values of
        // PERMISSION_GRANTED and PERMISSION_DENIED.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});
        Permission[] got = answer.get();
        assertEquals("true true false", got[0].granted + " " + got[1].granted + " " + got[2].granted);
    }
}
