/*
 * Launches the app under Robolectric with native graphics on a 360x640dp xhdpi screen, after
 * starting TestServer once for the class. The test installs the server's providers and builds
 * BaseActivity through setup. It polls until the Search tab's list has at least one row. It then
 * walks the window's view tree, printing each non-empty text that sits in a visible chain of
 * views, and draws the decor view into a bitmap that it writes as a PNG under target/.
 */
package com.zennorel.youfloattube;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the stand-in server, then MyApplication and the launcher BaseActivity as
 * Android starts them; prints the texts on screen once the Search tab shows the remote songs and
 * saves a screenshot of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @BeforeClass
    public static void server() throws Exception {
        System.out.println("Stand-in server at " + TestServer.start());
    }

    @Test
    public void start() throws Exception {
        TestServer.installProviders();
        // setup runs create, start and resume, so the activity is on screen and has started
        // fetching before the list is looked up.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerView songs = activity.findViewById(R.id.rv_search);
        // The adapter is checked for null first, since the list may not have one yet when polling
        // begins.
        TestServer.waitUntil(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // Sized to the decor view after layout: at 360x640dp and xhdpi's factor of 2 that is 720
        // by 1280 pixels.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // Recursion stops at any view that is not VISIBLE, so the texts of hidden tabs are skipped
        // even when their own children are marked visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
