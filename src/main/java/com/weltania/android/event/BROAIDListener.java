package com.weltania.android.event;

/**
 * Receives the device OAID once it is known ("unknown" when the device has none).
 */
public interface BROAIDListener {

    void onFinished(String oaid);
}
