package com.weltania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Values the SDK keeps between starts.
 */
public class BRShared {
    private static final BRShared instance = new BRShared();

    /**
     * Seconds before another phone code may be requested.
     */
    private static final long codeInterval = 60;

    public static BRShared getInstance() {
        return instance;
    }

    private BRShared() {
    }

    private SharedPreferences getShared() {
        return BRUtils.getContext().getSharedPreferences("weltania", Context.MODE_PRIVATE);
    }

    public boolean isAgreeProtocol() {
        return getShared().getBoolean("agreeProtocol", false);
    }

    public void setAgreeProtocol(boolean agree) {
        getShared().edit().putBoolean("agreeProtocol", agree).apply();
    }

    /**
     * Starts the wait after a phone code was sent.
     */
    public void refreshCodeTime() {
        long now = System.currentTimeMillis() / 1000;
        getShared().edit().putLong("phoneCodeTime", now + codeInterval).apply();
    }

    /**
     * The time (seconds since 1970) from which a phone code may be requested again.
     */
    public long getPhoneCodeTime() {
        return getShared().getLong("phoneCodeTime", 0);
    }

    /**
     * True at most once per calendar day.
     */
    public boolean showBindPhone() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(getShared().getString("bindPhoneDay", ""))) {
            return false;
        }
        getShared().edit().putString("bindPhoneDay", today).apply();
        return true;
    }

    /**
     * Marks a notice as read.
     */
    public void addShownNotice(String id) {
        Set<String> notices = new HashSet<>(getShared().getStringSet("shownNotices", new HashSet<>()));
        notices.add(id);
        getShared().edit().putStringSet("shownNotices", notices).apply();
    }
}
