/*
 * Drives BackupActivity's backup and restore rows through the document picker, with Robolectric's
 * content resolver serving streams registered for the picked Uri. The shared pick helper installs
 * a SecurityManager whose checkExit takes a snapshot of the output stream and throws. That way the
 * activity's System.exit ends only the result callback and not the JVM. pick then checks that the
 * activity is finishing and returns the intent that starts BaseActivity again. Backup compares the
 * bytes held at exit with the database file. Restore checks that the picked bytes replaced that
 * file.
 */
package com.zennorel.youfloattube;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennorel.youfloattube.database.VideoDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup: the database file to a picked document and back, then the restart. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest extends AppTest {
    /** What the restart's System.exit throws here instead of ending the JVM. */
    private static final class ExitCalled extends SecurityException {
    }

    private BackupActivity activity;
    private ByteArrayOutputStream written;
    /**
     * Filled only inside checkExit, so it holds exactly what reached the output before the process
     * would have ended.
     */
    private byte[] writtenAtExit;

    /** Taps the row, answers the document picker with the Uri and returns the restart's intent. */
    private Intent pick(int row, String action, Uri uri) {
        activity.findViewById(row).performClick();
        // The click must have asked for a result, or there is no picker intent to answer.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, picker.intent.getAction());
        // The previous manager is put back in finally, so later tests, and the JVM's own exit, run
        // without this one.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so the manager intercepts only exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // written stays null in the restore test, where there is no output to capture.
                if (written != null) writtenAtExit = written.toByteArray();
                throw new ExitCalled();
            }
        });
        boolean exited = false;
        try {
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        } catch (RuntimeException e) {
            // The ExitCalled may reach here wrapped in other exceptions, so the whole cause chain
            // is searched. Any other failure is rethrown unchanged.
            for (Throwable t = e; t != null && !exited; t = t.getCause()) exited = t instanceof ExitCalled;
            if (!exited) throw e;
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue("the restart ends the process", exited);
        assertTrue(activity.isFinishing());
        // Intents without a component are skipped until the one naming a class is found. If none
        // is started, this fails with a NullPointerException.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        while (restart.getComponent() == null) restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), restart.getComponent().getClassName());
        return restart;
    }

    @Test
    public void backupWritesTheDatabaseFileAndRestartsWithTheToast() throws Exception {
        activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The row gives the database a known title to look for in the raw file.
        activity.database.myDao().insertVideoDetails(new VideoDetails(0, "vidMOK00002", "Kingfisher", "", "0", "Mira Okafor"));
        Uri document = Uri.parse("content://com.example.documents/document/backup.txt");
        written = new ByteArrayOutputStream();
        // Buffered, as a provider's stream may be: the document is whole once it is closed, which
        // has to come before the process ends.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, new BufferedOutputStream(written, 1 << 20));

        Intent restart = pick(R.id.backup_layout, Intent.ACTION_CREATE_DOCUMENT, document);

        byte[] database = Files.readAllBytes(activity.getDatabasePath(Global.DATABASE_NAME).toPath());
        // ISO-8859-1 maps every byte to one char, so binary file bytes decode without loss and the
        // plain title text can be searched.
        assertTrue(new String(database, "ISO-8859-1").contains("Kingfisher"));
        // The snapshot taken at exit must equal the whole file, so output still sitting in the 1
        // << 20 byte buffer at that moment would fail this check.
        assertArrayEquals(database, writtenAtExit);
        // Launching BaseActivity with the returned intent is what shows the toast, driven by that
        // intent's from extra.
        Robolectric.buildActivity(BaseActivity.class, restart).setup();
        assertEquals("Backup saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restorePutsThePickedFileInPlace() throws Exception {
        activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.database.myDao().getVideoList(); // the database file exists
        byte[] saved = "a saved database file".getBytes("UTF-8");
        Uri document = Uri.parse("content://com.example.documents/document/saved.txt");
        shadowOf(activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(saved));

        Intent restart = pick(R.id.restore_layout, Intent.ACTION_OPEN_DOCUMENT, document);

        File database = activity.getDatabasePath(Global.DATABASE_NAME);
        assertArrayEquals(saved, Files.readAllBytes(database.toPath()));
        // The restart's from extra carries RESTOREREQUESTCODE, which BaseActivityTest checks maps
        // to the restored toast.
        assertEquals(Global.RESTOREREQUESTCODE, restart.getIntExtra("from", 0));
    }
}
