package com.weltania.android.bean;

/**
 * The logged-in user handed to the game; its token is what the game verifies.
 */
public interface WeltaNiaUser {

    String getToken();
}
