package com.weltania.android.data;

/**
 * The /info/identify_set answer: the real name and ID number the account is now bound to.
 */
public class BRIDResult {
    private String realName;
    private String identify;
}
