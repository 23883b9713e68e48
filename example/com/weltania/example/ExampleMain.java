package com.weltania.example;

import accountserver.AccountServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the account server stand-in and the example game under Robolectric, leaves the first SDK
 * screen showing, prints what happened and ends.
 */
public class ExampleMain {
    public static void main(String[] args) throws Exception {
        AccountServer server = AccountServer.start(Integer.getInteger("weltania.server.port", 18080));
        System.out.println("[example] account server on 127.0.0.1:" + server.getPort());
        Result result = new JUnitCore().run(ExampleLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[example] failed: " + failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
