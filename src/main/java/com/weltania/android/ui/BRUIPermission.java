/*
 * Checks each permission against the top activity and asks the system only for those not yet
 * granted. It then reports the same array back through the listener with its granted flags
 * updated. A one-off lifecycle listener, keyed by a fresh request code, catches the matching
 * result and removes itself before answering.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weltania.android.core.BRLifecycle;
import com.weltania.android.event.BRValueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests through the top activity.
 */
public class BRUIPermission {

    /**
     * A manifest permission and whether it is granted.
     */
    public static class Permission {
        public final String permission;
        public boolean granted;

        public Permission(String permission) {
            this.permission = permission;
        }
    }

    /**
     * Raised before each request, so the first request uses 0x4201 and each later one gets a new
     * code that tells the results apart.
     */
    private static int requestCode = 0x4200;

    public static void request(final Permission[] permissions, final BRValueListener<Permission[]> listener,
                               boolean autoReturn) {
        Activity activity = BRLifecycle.getTopActivity();
        List<String> asks = new ArrayList<>();
        for (Permission p : permissions) {
            // The current state is recorded first, so permissions left out of the system request
            // still report their real value.
            p.granted = activity.checkSelfPermission(p.permission) == PackageManager.PERMISSION_GRANTED;
            if (!p.granted) {
                asks.add(p.permission);
            }
        }
        // autoReturn: when every permission is already granted, answer at once without asking.
        if (autoReturn && asks.isEmpty()) {
            listener.onValue(permissions);
            return;
        }
        // Reached only when autoReturn is false and nothing is missing; every permission is then
        // asked again, so the system still answers through the listener.
        if (asks.isEmpty()) {
            for (Permission p : permissions) {
                asks.add(p.permission);
            }
        }
        final int code = ++requestCode;
        BRLifecycle.getInstance().addOnLifecycleListener(new BRLifecycle.SampleLifecycle() {
            @Override
            public void onRequestPermissionsResult(int reqCode, String[] names, int[] grantResults) {
                // Results for other requests pass through, and this listener stays registered
                // until its own code arrives.
                if (reqCode != code) {
                    return;
                }
                BRLifecycle.getInstance().removeLifecycleListener(this);
                for (Permission p : permissions) {
                    // A permission whose name is not in the result keeps the granted value it had
                    // before asking.
                    for (int i = 0; i < names.length && i < grantResults.length; i++) {
                        if (TextUtils.equals(names[i], p.permission)) {
                            p.granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                }
                listener.onValue(permissions);
            }
        });
        activity.requestPermissions(asks.toArray(new String[0]), code);
    }
}
