/*
 * Checks that DropboxActivity, opened from the local files popup on a 0.2-second take, stores its
 * sign-in in the "dropbox_prefs" preferences once started and resumed. It then tries two uploads.
 * The first goes to a path that is a regular file and must fail. The second goes to a temporary
 * directory and must copy the take byte for byte into its iXm-Uploads folder. Static helpers from
 * FtpActivityTest open the popup and read the sent mark on the local list.
 */
package com.mitavia.uplinkixm.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dropbox.client2.DropboxAPI;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DropboxActivityTest {

    /**
     * Temporary directory that receives uploads; the test creates it and tearDown deletes it.
     */
    private File dropbox;

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps later tests in the same JVM from uploading into a deleted
        // directory.
        System.clearProperty(DropboxAPI.STANDIN_DIR_PROPERTY);
        FileUtils.deleteDirectory(dropbox);
    }

    @Test
    public void signsInStoresTokensAndUploadsToIxmUploads() throws Exception {
        dropbox = Files.createTempDirectory("dropbox").toFile();
        System.setProperty(DropboxAPI.STANDIN_DIR_PROPERTY, dropbox.getPath());
        File take = TestSupport.tone(new File(TestSupport.storage(), "take.wav"), 0.2);
        // Registers a 200 ms duration with no preparation delay, matching the 0.2-second tone, so
        // the media player shadow can prepare the take when the list shows it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<LocalFilesActivity> local = Robolectric.buildActivity(LocalFilesActivity.class).setup();

        // Only create runs here, so the preferences can be checked as empty before start and
        // resume perform the sign-in.
        ActivityController<DropboxActivity> controller = Robolectric.buildActivity(DropboxActivity.class,
                FtpActivityTest.startFromPopup(local, R.id.menu_dropbox)).create();
        SharedPreferences prefs = controller.get().getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getAll().isEmpty());
        controller.start().resume();
        // After resume, exactly two entries are stored and none of them is null.
        assertEquals(2, prefs.getAll().size());
        assertFalse(prefs.getAll().containsValue(null));

        // a failed upload leaves the file unmarked
        System.setProperty(DropboxAPI.STANDIN_DIR_PROPERTY, take.getPath());
        // The property now names the take file itself rather than a directory, so the upload this
        // click starts cannot succeed.
        controller.get().findViewById(R.id.uploadButton).performClick();
        TestSupport.waitUntil(() -> "ERROR: Couldn't upload to Dropbox".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, FtpActivityTest.sentMark(local));
        // sentMark resumes the list, so the list is paused again so that the next sentMark call
        // goes through a fresh resume and reads the updated mark.
        local.pause();

        System.setProperty(DropboxAPI.STANDIN_DIR_PROPERTY, dropbox.getPath());
        controller.get().findViewById(R.id.uploadButton).performClick();
        TestSupport.waitUntil(() -> "File:'take.wav' uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded copy must land in the iXm-Uploads subfolder with exactly the take's bytes.
        assertArrayEquals(Files.readAllBytes(take.toPath()),
                Files.readAllBytes(new File(dropbox, "iXm-Uploads/take.wav").toPath()));
        assertEquals(View.VISIBLE, FtpActivityTest.sentMark(local));
    }
}
