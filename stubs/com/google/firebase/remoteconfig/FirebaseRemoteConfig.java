// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. fetch() gets the values from the
// stand-in server (GET <youfloattube.remoteconfig.url>remoteconfig, a flat JSON object of
// key -> value) on a background thread and completes the returned play-services Task;
// activateFetched() makes them the ones getString/getDouble answer. A key with no activated value
// answers its default, and a key with neither answers "" (0 as a number).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();
    // Fetched and not yet activated; null when there is nothing new to activate.
    private Map<String, String> fetched;
    private long lastFetchMillis;

    private FirebaseRemoteConfig() {
    }

    /** The one instance of the process. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Replaces the defaults; each value answers as its text. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Values fetched less than cacheExpirationSeconds ago count as fresh: the task then succeeds
     * at once, leaving them as they are. Otherwise the server is asked; the task fails with the
     * error when it cannot answer. Listeners added without an executor run on the main thread.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (lastFetchMillis != 0 && System.currentTimeMillis() - lastFetchMillis < cacheExpirationSeconds * 1000) {
                source.setResult(null);
                return source.getTask();
            }
        }
        Thread thread = new Thread(() -> {
            try {
                Map<String, String> values = download();
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                    lastFetchMillis = System.currentTimeMillis();
                }
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config-fetch");
        thread.setDaemon(true);
        thread.start();
        return source.getTask();
    }

    /** Makes the last fetched values the active ones; false when there were none to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        activated = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (activated.containsKey(key)) return activated.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }

    /** The value read as a number; 0 when it is not one. */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String serverUrl() {
        return System.getProperty("youfloattube.remoteconfig.url", "http://localhost:8089/");
    }

    private static Map<String, String> download() throws Exception {
        String url = serverUrl() + "remoteconfig";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
