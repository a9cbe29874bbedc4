package com.zennorel.youfloattube;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server from stubs/ once and points every setting of the app at it. */
final class TestServer {
    static String base;

    private TestServer() {
    }

    static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer server = StubServer.start(0);
            base = "http://localhost:" + server.getAddress().getPort() + "/";
            System.setProperty("youfloattube.api.url", base);
            System.setProperty("youfloattube.suggest.url", base + "complete/search?client=firefox");
            System.setProperty("youfloattube.remoteconfig.url", base);
            System.setProperty("youfloattube.player.url", base);
        }
        return base;
    }

    /**
     * The host's part that Robolectric leaves out: the content provider that the merged manifest
     * declares, which Android creates before the application's onCreate.
     */
    static void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zennorel.youfloattube.com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds, as the app's background work lands. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }
}
