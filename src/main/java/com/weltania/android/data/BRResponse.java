/*
 * Parses a server reply on construction, so malformed JSON throws JSONException. Its accessors
 * read the "code", "msg" and "data" fields.
 */
package com.weltania.android.data;

import com.weltania.android.utils.BRLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BRResponse extends JSONObject {

    private static final int success = 1;

    public BRResponse(String json) throws JSONException {
        super(json);
    }

    /**
     * Only an integer code of 1 means success. A missing or non-numeric code is logged and gives
     * false.
     */
    public boolean isSuccess() {
        try {
            return getInt("code") == success;
        }catch (JSONException e) {
            BRLogger.e(e);
        }
        return false;
    }

    public String getMsg() {
        try {
            return getString("msg");
        }catch (JSONException e) {
            BRLogger.e(e);
        }
        return "";
    }

    /**
     * Unlike the other accessors, it throws when "data" is absent or not an object.
     */
    public JSONObject getData() throws JSONException {
        return getJSONObject("data");
    }
}
