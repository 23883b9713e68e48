/*
 * Checks that a config with a bad signature is ignored while the plain config applies, by
 * rebuilding the /init request's sign from its other parameters and the plain config's key.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;

import com.weltania.android.GameTest;
import com.weltania.android.utils.BRUtils;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class ConfigTest extends GameTest {

    @Test
    public void badSignChangesNothingPlainConfigApplies() {
        WeltaNiaData.getInstance().setSdkSign("{\"Sign\":\"bad\",\"AppId\":\"1\",\"UserPhone\":\"http://127.0.0.1:1\"}");
        WeltaNiaData.getInstance().setSdkConfig("{\"AppId\":\"200002\",\"AppKey\":\"k2\"}");
        startAndInit(); // reaches the server set by the plain config
        // A TreeMap orders the keys, so the entries join as sorted key=value pairs split by &;
        // sign is removed first because it is not part of the signed text.
        Map<String, String> init = new TreeMap<>(server.received("/init").get(0));
        String sign = init.remove("sign");
        assertEquals("200002", init.get("appId"));
        String text = init.entrySet().stream().map(Object::toString).collect(Collectors.joining("&"));
        assertEquals(BRUtils.getLongMd5(text + "k2"), sign);
    }
}
