// Stand-in for the device identifier service's result type (com.bun.miitmdid.interfaces.IdSupplier).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /** The OAID, "" when the device has none. */
    String getOAID();
}
