/*
 * Drives the app against a FlashAirCardStandIn that serves a temporary card folder over HTTP. The
 * JVM's HTTP proxy properties point the app's URL connections at that server, so requests to the
 * flashair host reach it. setUp lays four recordings with fixed modification times under the
 * card's iXm folder, so the list's order, info text and format labels are known in advance. Most
 * tests start with openCard, which lets MainActivity find the card and hands its intent to
 * IxmConnectedActivity, and then settle, which waits for the serial AsyncTask queue and runs what
 * it posted. Robolectric's DownloadManager shadow only records requests, so fetch does a transfer
 * by hand where a test needs the file to exist.
 */
package com.mitavia.uplinkixm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavia.flashair.standin.FlashAirCardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Config line installs LegacyStorageRequest for every test in this class, so queued downloads
 * get destinations computed by the framework itself from the directory and flag set in setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IxmCardTest.LegacyStorageRequest.class)
public class IxmCardTest {

    /** The device's own rule for this app (targetSdk 23, legacy storage), where Robolectric applies the Q+ one. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The Request this shadow is attached to; the reflector call below runs the framework
         * method on it.
         */
        @RealObject
        DownloadManager.Request real;

        /**
         * Skips the inherited ShadowRequest version and runs the framework's own code, so the
         * destination follows ShadowEnvironment's public directory and legacy flag; the save and
         * play-copy tests assert those paths.
         */
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String path) {
            return reflector(Direct.class, real).setDestinationInExternalPublicDir(type, path);
        }

        /**
         * Reflector view of Request whose Direct method bypasses any shadow and reaches the
         * original implementation, which keeps the override above from calling itself.
         */
        @ForType(DownloadManager.Request.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            DownloadManager.Request setDestinationInExternalPublicDir(String type, String path);
        }
    }

    /**
     * Holds the card folder, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * External storage root for this test, where the app puts saved files and play copies.
     */
    private File storage;
    /**
     * Folder the card server serves; recordings sit under its iXm subfolder.
     */
    private File card;
    private FlashAirCardStandIn standIn;
    /**
     * Set by openCard so a test can check whether MainActivity finished.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, since it points MainActivity.AUDIO_FILE_PATH at
        // this test's storage root.
        storage = TestSupport.storage();
        // The public directory and the legacy flag must match the storage root, so DownloadManager
        // destinations land where the assertions expect them.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        card = tmp.newFolder("card");
        // Folders B and A, plus loose.wav directly under iXm; loose.wav is the newest file, yet
        // the listing test shows only three rows, so files outside a subfolder are not listed.
        record("B/a.wav", "2023-05-06 12:00:00");
        record("A/b.wav", "2023-05-04 09:00:00");
        // The only .mp2 file, encoded with the mp2 codec by record, which is what gives it the
        // label_mp2_bw icon.
        record("A/c.mp2", "2023-05-04 18:00:30");
        record("loose.wav", "2023-05-07 08:00:00");
        // Port 0 is handed to start, and the proxy below uses whatever getPort then reports.
        standIn = FlashAirCardStandIn.start(card, 0);
        // Standard JVM proxy properties: URL connections, including the app's requests to the
        // flashair host, go to the local server. They hold for the whole process, so tearDown
        // clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the same JVM do not send HTTP through a server that has
        // stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        standIn.stop();
    }

    private void record(String path, String time) throws Exception {
        // The path is relative to the card's iXm folder; record("A/b.wav", ...) writes
        // card/iXm/A/b.wav, creating parent folders as needed.
        File f = new File(card, "iXm/" + path);
        f.getParentFile().mkdirs();
        // A 0.3 second tone; only the .mp2 suffix picks a codec, and every other name gets
        // ffmpeg's default for its extension.
        TestSupport.tone(f, 0.3, path.endsWith(".mp2") ? new String[]{"-c:a", "mp2"} : new String[0]);
        // Parsed in the JVM's default time zone; the list assertions show each row reading back
        // this same wall-clock time.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
    }

    /** Launches MainActivity as the host does; returns the iXm screen it opens, listed. */
    private IxmConnectedActivity openCard() throws Exception {
        // setup runs create, start and resume; MainActivity's card lookup then continues in the
        // background.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper until MainActivity has started something, failing after
        // waitUntil's 30 second limit.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IxmConnectedActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the recorded intent is
        // handed to a new controller here.
        IxmConnectedActivity ixm = Robolectric.buildActivity(IxmConnectedActivity.class, intent).setup().get();
        // Lets the first listing of the card finish and reach the screen.
        settle();
        return ixm;
    }

    /** Waits for the app's queued AsyncTasks and runs what they post. */
    static void settle() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs one task at a time in order, so this marker runs only after
        // every task queued before it. Tasks queued later, for example from the posts run below,
        // are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        // waitUntil keeps idling the main looper meanwhile, so work that posts to it can go on.
        TestSupport.waitUntil(done::get);
        // The last finished task may have posted its result after the final idle inside waitUntil,
        // so one more idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row as shown: name, info, format label and the saved/sent marks. */
    static List<String> rows(IxmConnectedActivity ixm) {
        // Each row is built fresh through the adapter rather than read from on-screen children, so
        // it works without layout; a row reads like "c | info | label_mp2_bw | sent".
        ListView lv = ixm.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Counts by audioModelList, so the adapter is taken to show exactly that list.
        for (int i = 0; i < ixm.audioModelList.size(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            ImageView format = v.findViewById(R.id.item_icon_format);
            // The format part is the drawable's resource entry name, such as label_wav_bw, and is
            // left out when the icon is hidden.
            rows.add(((TextView) v.findViewById(R.id.name)).getText() + " | " + ((TextView) v.findViewById(R.id.info)).getText()
                    + (format.getVisibility() == View.VISIBLE ? " | " + ixm.getResources().getResourceEntryName(
                    shadowOf(format.getDrawable()).getCreatedFromResId()) : "")
                    + (v.findViewById(R.id.item_icon_saved).getVisibility() == View.VISIBLE ? " | saved" : "")
                    + (v.findViewById(R.id.item_icon_send).getVisibility() == View.VISIBLE ? " | sent" : ""));
        }
        return rows;
    }

    private ShadowDownloadManager downloads() {
        // The shadow of the application's DownloadManager, shared by all activities, so request
        // ids are counted from 0 across the whole test.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The host's download: fetches the request's URL to its destination. */
    private void fetch(long id) throws Exception {
        // Takes the id as the request's index in the shadow, matching getRequest(0) and
        // getRequest(1) in the tests.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        // The download goes through the proxy to the card server. Files.copy throws if the
        // destination already exists, so each id can be fetched only once.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }
    }

    private void tap(IxmConnectedActivity ixm, String name) {
        // Clicks every row whose name matches; with no match nothing happens, so a misspelt name
        // shows up as a later assertion failure.
        ListView lv = ixm.findViewById(R.id.listView);
        for (int i = 0; i < ixm.audioModelList.size(); i++) {
            if (ixm.audioModelList.get(i).getName().equals(name)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
    }

    @Test
    public void startWithCardOpensIxmScreenAndFinishesMain() throws Exception {
        openCard();
        // openCard already checked that IxmConnectedActivity was started; MainActivity must also
        // have finished itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWithoutCardStaysWithToast() throws Exception {
        // Stopped before launch, so MainActivity's lookup finds no card.
        standIn.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not find iXm connection", ShadowToast.getTextOfLatestToast());
        // No activity is started and MainActivity stays open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void listsFolderFilesNewestFirstWithMarksBackAndMobile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Pre-written records: the info file marks b.wav as saved and the send file marks c.mp2 as
        // sent. Each entry is the card file's modification day in yyyy-MM-dd form followed by its
        // name.
        Files.write(new File(app.getFilesDir(), app.getString(R.string.info_file)).toPath(),
                "2023-05-04b.wav&Thu May 04 09:00:00 CEST 2023\n".getBytes());
        Files.write(new File(app.getFilesDir(), app.getString(R.string.send_info)).toPath(), "2023-05-04c.mp2\n".getBytes());
        IxmConnectedActivity ixm = openCard();
        // Newest first by modification time across both folders; names drop their extension.
        assertEquals(Arrays.asList(
                "a | 6 May 2023 12:00:00 | label_wav_bw",
                "c | 4 May 2023 18:00:30 | label_mp2_bw | sent",
                "b | 4 May 2023 09:00:00 | label_wav_bw | saved"), rows(ixm));

        // A tap while a relisting is still in the background picks the row on the screen.
        record("B/d.wav", "2023-05-08 10:00:00");
        // Starts a new listing that would include d.wav, now the newest file.
        ixm.listRootDirectory();
        CountDownLatch listed = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(listed::countDown);
        // Awaits without idling the main looper, so results the background work posted stay queued
        // and the adapter still holds the old rows.
        listed.await();
        ListView lv = ixm.findViewById(R.id.listView);
        // Row 0 on screen is still a.wav, and the tap must pick it rather than d.wav.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals("a.wav", ixm.fileToDownload);

        // The mobile button opens the locally saved files; the back key then finishes the iXm
        // screen.
        ixm.findViewById(R.id.mobile).performClick();
        assertEquals(LocalFilesActivity.class.getName(), shadowOf(ixm).getNextStartedActivity().getComponent().getClassName());
        ixm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ixm.isFinishing());
    }

    @Test
    public void saveQueuesDatedDownloadWritesInfoAndRefusesSecondSave() throws Exception {
        IxmConnectedActivity ixm = openCard();
        // The tap itself queues a play-copy download, as the play test shows, so the save becomes
        // request 1.
        tap(ixm, "a.wav");
        ixm.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> "Download of 'a.wav' Successful".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the save's remaining background work and the row refresh finish before requests are
        // counted.
        settle();
        assertEquals(2, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest save = shadowOf(downloads().getRequest(1));
        // The URL keeps the card folder B, while the destination is the modification day prefixed
        // to the name, directly under the storage root.
        assertEquals("http://flashair//iXm/B/a.wav", save.getUri().toString());
        assertEquals(new File(storage, "2023-05-06a.wav").getPath(), save.getDestination().getPath());
        String info = new String(Files.readAllBytes(new File(ixm.getFilesDir(), ixm.getString(R.string.info_file)).toPath()));
        // The info record gains the same dated name followed by &, which is what marks the row as
        // saved.
        assertTrue(info, info.startsWith("2023-05-06a.wav&"));
        assertEquals("a | 6 May 2023 12:00:00 | label_wav_bw | saved", rows(ixm).get(0));

        // The saved file now exists in storage, which the next save must detect.
        fetch(1);
        ixm.findViewById(R.id.save).performClick();
        // The second save is refused with a toast, and the request count stays at 2.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("File 'a.wav' was allready saved"));
        assertEquals(2, downloads().getRequestCount());

        // With the card gone, the save is refused with a connection-lost toast, and again no
        // request is queued.
        standIn.stop();
        ixm.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> "iXm Connection lost".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, downloads().getRequestCount());
    }

    @Test
    public void tapDownloadsPlayCopyThenPlays() throws Exception {
        // A one-byte non-audio file in folder A; the three taps below yield only two requests, so
        // tapping it queues none.
        Files.write(new File(card, "iXm/A/log.cup").toPath(), new byte[1]);
        IxmConnectedActivity ixm = openCard();
        // The play copy of c.mp2 gets a .wav name under the storage root.
        String copy = storage + "/c_copy2play.wav";
        // ShadowMediaPlayer needs media info for a path before it can prepare that path; the 1000
        // ms here is what getDuration returns later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(ixm, "log.cup");
        // a second tap comes before the first one's lookup has ended
        tap(ixm, "b.wav");
        tap(ixm, "c.mp2");
        // Three taps give two requests, b.wav then c.mp2, in tap order.
        TestSupport.waitUntil(() -> downloads().getRequestCount() == 2);
        ShadowDownloadManager.ShadowRequest first = shadowOf(downloads().getRequest(0));
        assertEquals("http://flashair//iXm/A/b.wav", first.getUri().toString());
        // A play copy is named after the file without its extension, plus _copy2play.wav.
        assertEquals(storage + "/b_copy2play.wav", first.getDestination().getPath());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(1));
        assertEquals("http://flashair//iXm/A/c.mp2", request.getUri().toString());
        assertEquals(copy, request.getDestination().getPath());

        // Writes the copy and then announces request 1 as complete, as DownloadManager would,
        // after which the activity prepares the copy for playback.
        fetch(1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        // The progress view turns invisible once the copy is ready.
        TestSupport.waitUntil(() -> ixm.getmProgress().getVisibility() == View.INVISIBLE);
        assertEquals(1000, ixm.getDuration());
        ixm.start();
        assertTrue(ixm.isPlaying());
    }

    @Test
    public void popupEntriesStartTheirScreens() throws Exception {
        IxmConnectedActivity ixm = openCard();
        // The popup is reopened for each entry.
        int[] items = {R.id.menu_settings, R.id.menu_FTP, R.id.menu_dropbox, R.id.menu_mail};
        List<String> started = new ArrayList<>();
        for (int item : items) {
            ixm.findViewById(R.id.menu).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
            Intent intent = shadowOf(ixm).getNextStartedActivity();
            // Explicit intents are recorded by short class name and the mail entry by its action,
            // which builds the list asserted at the end.
            started.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
            if (item == R.id.menu_mail) {
                assertEquals("text/plain", intent.getType());
            }
            if (item == R.id.menu_settings) {
                // Built from the recorded intent to check that the settings screen puts exactly
                // one view into its content.
                SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
                assertEquals(1, ((ViewGroup) settings.findViewById(android.R.id.content)).getChildCount());
            }
        }
        assertEquals(Arrays.asList(".SettingsActivity", ".FtpActivity", ".DropboxActivity", Intent.ACTION_SEND), started);
    }
}
