package com.weltania.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltania.android.data.BRLoginResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BRJsonTest {

    @Test
    public void mapGetConvertsToTheDefaultsType() throws Exception {
        BRHashMap map = new BRHashMap();
        BRJson.toBRMap("{\"n\":\"5\",\"b\":1,\"t\":\"true\",\"s\":7,\"x\":\"abc\",\"z\":null}", map);
        assertEquals(5, (int) map.get("n", 0));
        assertEquals(7L, (long) map.get("s", 0L));
        assertEquals("7", map.get("s", ""));
        assertEquals(true, map.get("b", false));
        assertEquals(true, map.get("t", false));
        assertEquals(true, map.get("x", true));
        assertEquals(3, (int) map.get("x", 3));
        assertEquals("d", map.get("z", "d"));
        assertEquals("d", map.get("none", "d"));
    }

    @Test
    public void toBeanFillsNestedBeansAndLists() throws Exception {
        BRLoginResult result = BRJson.toBean(new JSONObject("{\"user\":{\"userId\":10001,\"trumpet\":"
                + "{\"trumpetToken\":\"t1\"}},\"notices\":[{\"id\":\"1\"},{\"id\":\"2\",\"url\":\"u2\"}],"
                + "\"bindPhone\":1}"), new BRLoginResult());
        assertEquals("10001", result.getUser().getUserId());
        assertEquals("t1", result.getUser().getTrumpet().getTrumpetToken());
        assertEquals("u2", result.getNotices().get(1).getUrl());
        assertTrue(result.shouldBindPhone());
    }
}
