/*
 * Starts ManageAPIActivity through its whole lifecycle and checks that its heading is on screen by
 * searching the window's view tree for its text.
 */
package com.zennorel.youfloattube;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ManageAPIActivity: it shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ManageAPIActivityTest extends AppTest {
    @Test
    public void showsItsLayout() {
        ManageAPIActivity activity = Robolectric.buildActivity(ManageAPIActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Manage API key", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match means the heading text appears once in the layout.
        assertEquals(1, found.size());
        // isShown also requires every ancestor to be visible and attached, so a hidden container
        // fails this.
        assertTrue(found.get(0) instanceof TextView && found.get(0).isShown());
    }
}
