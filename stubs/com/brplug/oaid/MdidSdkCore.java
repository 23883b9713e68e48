// Stand-in for the device identifier (OAID) service wrapper (com.brplug.oaid.MdidSdkCore). This machine
// has no identifier service, so every request is answered "not supported" with an empty OAID, from a
// background thread a little later, as the service would after asking the device.
package com.brplug.oaid;

import android.content.Context;

import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkCore {

    /** Receives the identifier service's answer. */
    public interface OnSupportListener {
        void onSupport(boolean isSupport, IdSupplier supplier);
    }

    public static void InitSdk25(Context context, boolean isLogOn, OnSupportListener listener) {
        IdSupplier supplier = () -> "";
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            listener.onSupport(false, supplier);
        }, "MdidSdkCore");
        thread.setDaemon(true);
        thread.start();
    }
}
