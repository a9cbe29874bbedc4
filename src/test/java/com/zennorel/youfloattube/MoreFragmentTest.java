/*
 * Opens the More tab of BaseActivity and checks two of its rows: the backup row starts
 * BackupActivity, and the second row opens InputDialog for an API key. The key test refuses an
 * empty entry and saves a real one into Global.ownAuthKey. It then mimics a restart by clearing
 * that field and running the application's onCreate again, and checks that the saved key is the
 * key parameter of the next search request. To see that request, it sets the youfloattube.api.url
 * system property to a local recorder server, which notes the key and forwards every request to
 * TestServer. submit() is shared with MainActivityTest.
 */
package com.zennorel.youfloattube;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More tab: the backup row, the API key dialog and the saved key in later searches. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest extends AppTest {
    private static BaseActivity moreTab() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.findViewById(R.id.navigation_more).performClick();
        // The navigation click commits the fragment change on the main looper, so the looper is
        // idled before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.moreFragment.isVisible());
        return activity;
    }

    @Test
    public void backupRowOpensBackup() {
        BaseActivity activity = moreTab();
        activity.moreFragment.getView().findViewById(R.id.backup_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void apiKeyDialogSavesAKeyThatSearchSendsAfterRestart() throws Exception {
        BaseActivity activity = moreTab();
        activity.moreFragment.getView().findViewById(R.id.backup_layout1).performClick();
        // The latest dialog is the one the row click just opened.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input1);
        View save = dialog.findViewById(R.id.positive_btn);

        // An empty key is refused: a toast, the dialog stays, nothing is kept.
        input.setText("");
        save.performClick();
        assertEquals("Please enter youtube API key", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", Global.ownAuthKey);

        input.setText("own-key-1");
        save.performClick();
        // A non-empty key closes the dialog and is stored.
        assertFalse(dialog.isShowing());
        assertEquals("own-key-1", Global.ownAuthKey);

        // A restart: the key in use is gone from memory, the application starts again (against a
        // recorder in front of the stand-in server) and the Search tab searches.
        List<String> keys = new CopyOnWriteArrayList<>();
        HttpServer recorder = recorder(keys);
        try {
            // Set before onCreate so that the restarted application sends its requests to the
            // recorder.
            System.setProperty("youfloattube.api.url", "http://localhost:" + recorder.getAddress().getPort() + "/");
            // Clearing the field means a key seen by the recorder has to be loaded again by
            // onCreate, not left over in memory.
            Global.ownAuthKey = "";
            RuntimeEnvironment.getApplication().onCreate();
            BaseActivity restarted = Robolectric.buildActivity(BaseActivity.class).setup().get();
            submit(restarted.findViewById(R.id.search_view), "Mira Okafor");
            // The request and the recorder run on other threads, which is why keys is a
            // CopyOnWriteArrayList and the test polls.
            TestServer.waitUntil(() -> !keys.isEmpty());
            assertEquals("own-key-1", keys.get(0));
        } finally {
            // Restored in finally so later tests talk to TestServer again even if an assertion
            // failed.
            System.setProperty("youfloattube.api.url", TestServer.base);
            recorder.stop(0);
        }
    }

    /** Types the query into the open search bar and sends the search action. */
    static void submit(MaterialSearchView searchView, String query) {
        // The search field is opened first so that typing and the action reach it.
        searchView.showSearch();
        EditText field = firstEditText(searchView);
        field.setText(query);
        // Sending IME_ACTION_SEARCH runs the field's editor action listener, as the keyboard's
        // search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static EditText firstEditText(View view) {
        // Depth-first, in child order, returning the first EditText found.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // Null when the subtree has no EditText.
        return null;
    }

    /** Forwards every request to the stand-in server, noting the key of each Data API search. */
    private static HttpServer recorder(List<String> keys) throws Exception {
        // Port 0 lets the system pick a free port; the server binds to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Only search requests that have a query are recorded; every other request is
            // forwarded unchanged.
            if (exchange.getRequestURI().getPath().equals("/youtube/v3/search") && query != null) {
                for (String pair : query.split("&")) {
                    // The raw query is still encoded, so each value is decoded after the four
                    // characters of "key=" are cut off.
                    if (pair.startsWith("key=")) keys.add(URLDecoder.decode(pair.substring(4), "UTF-8"));
                }
            }
            // TestServer.base ends with a slash, so the request's leading slash is dropped to
            // avoid doubling it.
            HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.base
                    + exchange.getRequestURI().toString().substring(1)).openConnection();
            int code = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws from getInputStream for codes of 400 and above, so their
            // body comes from the error stream.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The body is buffered first so that its exact length can be sent with the headers.
            exchange.sendResponseHeaders(code, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
        server.start();
        return server;
    }
}
