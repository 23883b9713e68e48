package com.weltania.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weltania.android.GameTest;
import com.weltania.android.core.WeltaNiaData;

import java.util.stream.Collectors;

import org.junit.Test;

public class SQLiteTest extends GameTest {

    private static String all() {
        return BRSQLite.findAll().stream().map(a -> a.userId + a.account + ":" + a.password)
                .collect(Collectors.joining(","));
    }

    @Test
    public void saveLastRecentUpdateDeletePerChannel() throws Exception {
        WeltaNiaData.getInstance().setSdkPlatform("a");
        BRSQLite.save("1", "ann", "p1");
        Thread.sleep(5);
        BRSQLite.save("2", "ben", "p2");
        assertEquals("2ben:p2,1ann:p1", all());
        Thread.sleep(5);
        BRSQLite.save("1", "ann", "p3");
        assertEquals("1ann:p3,2ben:p2", all());
        assertEquals("ann", BRSQLite.lastRecent().account);

        WeltaNiaData.getInstance().setSdkPlatform("b");
        assertNull(BRSQLite.lastRecent());
        BRSQLite.save("1", "ann", "pb");
        BRSQLite.update("1", "pb2");
        assertEquals("1ann:pb2", all());
        BRSQLite.delete(BRSQLite.lastRecent());
        assertEquals("", all());

        WeltaNiaData.getInstance().setSdkPlatform("a");
        BRSQLite.update("1", "p4");
        BRSQLite.delete(BRSQLite.findAll().get(1));
        assertEquals("1ann:p4", all());
    }
}
