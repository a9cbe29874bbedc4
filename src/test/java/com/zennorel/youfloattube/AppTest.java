package com.zennorel.youfloattube;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;

import java.lang.reflect.Field;

/**
 * What every test of the app shares, before each test: the stand-in server (started once, here in
 * the sandbox, where the tests read TestServer.base), the host's part and a process as new.
 * Robolectric makes a new application per test, but static state outlives it in this JVM: the
 * default EventBus (screens that earlier tests left open stay subscribed to it), Picasso's
 * singleton (its threads are gone) and Global's values.
 */
public abstract class AppTest {
    @Before
    public void newProcess() throws Exception {
        TestServer.start();
        TestServer.installProviders();
        clear(EventBus.class, "defaultInstance");
        clear(Picasso.class, "singleton");
        Global.songsList = "";
        Global.authKey = "";
        Global.ownAuthKey = "";
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
