package com.weltania.android.utils;

import com.weltania.android.core.WeltaNiaData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the stack trace of an uncaught exception to the user API, then hands the exception to the
 * handler that was there before.
 */
public class BRCrash implements Thread.UncaughtExceptionHandler {
    private static final BRCrash instance = new BRCrash();

    private Thread.UncaughtExceptionHandler previous;
    private String path;

    public static BRCrash getInstance() {
        return instance;
    }

    private BRCrash() {
    }

    public void setPath(String path) {
        this.path = path;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            BRHashMap params = new BRHashMap("crash", trace.toString());
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : BRUtils.signFields(params).entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            Request request = new Request.Builder().url(WeltaNiaData.getUserApi(path)).post(form.build()).build();
            // Sent on its own thread (the main thread may not use the network) and waited for,
            // since the process may end right after.
            Thread sender = new Thread(() -> {
                try (Response response = BRUtils.getOkHttp().newCall(request).execute()) {
                    BRLogger.d("Crash posted: %d", response.code());
                } catch (Throwable error) {
                    BRLogger.w(error, "Crash post failed");
                }
            });
            sender.start();
            sender.join(10000);
        } catch (Throwable error) {
            BRLogger.w(error, "Crash report failed");
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
