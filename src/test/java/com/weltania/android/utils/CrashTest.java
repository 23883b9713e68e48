package com.weltania.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltania.android.GameTest;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashTest extends GameTest {

    @Test
    public void crashIsPostedThenPreviousHandlerCalled() throws Exception {
        List<Throwable> previous = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        BRCrash.getInstance().setPath("/crash"); // as the SDK start does
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        assertTrue(server.received("/crash").get(0).get("crash").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("boom", previous.get(0).getMessage());
    }
}
