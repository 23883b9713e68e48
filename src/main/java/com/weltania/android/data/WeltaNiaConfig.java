package com.weltania.android.data;

/**
 * Built-in server settings. assets/weltania_config.json overrides them (keys UserPhone, UserApi,
 * PayPhone, SDKWebHost); the defaults point at the account server stand-in on this machine.
 */
public class WeltaNiaConfig {

    public static final String userPhone = "http://127.0.0.1:18080";

    public static final String userApi = "http://127.0.0.1:18080";

    public static final String payPhone = "http://127.0.0.1:18080";

    public static final String sdkHost = "http://127.0.0.1:18080";

    /**
     * ID of the APK signing-block entry that holds the channel name (the Walle channel block).
     */
    public static final int walleChannel = 0x71777777;
}
