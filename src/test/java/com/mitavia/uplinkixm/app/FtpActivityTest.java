/*
 * Tests FtpActivity against an Apache FtpServer that runs on the loopback interface for the whole
 * class, with one write-enabled user whose home is a temporary directory holding an "up" folder.
 * Before each test, a 0.2-second take is written to storage and given media info. The activity is
 * then reached from LocalFilesActivity's popup, through startFromPopup. The tests cover saving,
 * loading and deleting server entries in the dropdown, uploading with the sent mark, and rejecting
 * blank connection fields. startFromPopup and sentMark are package-level so DropboxActivityTest
 * can reuse them.
 */
package com.mitavia.uplinkixm.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FtpActivityTest {

    /**
     * One server shared by all tests in the class; it is started before the first test and stopped
     * after the last.
     */
    private static FtpServer server;
    private static File home;
    private File take;
    /**
     * Set by ftp() and read by sentMark, so each test must call ftp() before it checks the mark.
     */
    private ActivityController<LocalFilesActivity> local;

    @BeforeClass
    public static void startServer() throws Exception {
        home = Files.createTempDirectory("ftp-home").toFile();
        // Upload target folder under the user's home; the upload test reads the copy from it.
        new File(home, "up").mkdir();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // With clear-text encryption, the password is stored and compared as given, so the test
        // logs in with the same string.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ixm");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Without write permission, the server would refuse the upload.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Fixed port 21, the activity is expected to connect to the default FTP port, as no port
        // field is filled.
        listener.setPort(21);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        server = factory.createServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        FileUtils.deleteDirectory(home);
    }

    @Before
    public void setUp() throws Exception {
        // Recreated before each test so the list's first row is this take.
        take = TestSupport.tone(new File(TestSupport.storage(), "take.wav"), 0.2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Taps the file's row, then the popup's entry, and starts the activity that it asks for. */
    static Intent startFromPopup(ActivityController<LocalFilesActivity> local, int entry) {
        LocalFilesActivity a = local.get();
        ListView list = (ListView) a.findViewById(R.id.fileList);
        // Clicks row 0, which is assumed to be the take, to select it before the popup is opened.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        a.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        // The list is paused, as Android would pause it when the new activity starts, so a later
        // resume can refresh it.
        local.pause();
        return shadowOf(a).getNextStartedActivity();
    }

    static int sentMark(ActivityController<LocalFilesActivity> local) {
        local.resume();
        ListView list = (ListView) local.get().findViewById(R.id.fileList);
        // Visibility of the send icon on row 0; the resume first refreshes the list, so callers
        // pause it between reads.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.item_icon_send).getVisibility();
    }

    private FtpActivity ftp() {
        local = Robolectric.buildActivity(LocalFilesActivity.class).setup();
        return Robolectric.buildActivity(FtpActivity.class, startFromPopup(local, R.id.menu_FTP)).setup().get();
    }

    private static void fill(FtpActivity a, String name, String address, String user, String password, String folder) {
        // Field order matches the parameters: name, address, user, password, folder.
        int[] ids = {R.id.nameEdit, R.id.serverEdit, R.id.userEdit, R.id.passwordEdit, R.id.folderEdit};
        String[] values = {name, address, user, password, folder};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static String text(FtpActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void click(FtpActivity a, String label) {
        // The action buttons share a parent with the file name field, so they are found there by
        // exact label.
        ViewGroup buttons = (ViewGroup) a.findViewById(R.id.fileEdit).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        // Draining the looper runs whatever the click posted, such as dropdown updates, before the
        // test checks.
        shadowOf(a.getMainLooper()).idle();
    }

    @Test
    public void savesListsLoadsAndDeletesServers() {
        FtpActivity a = ftp();
        // The file chosen in the list arrives already filled in.
        assertEquals("take.wav", text(a, R.id.fileEdit));
        fill(a, "alpha", "localhost", "ixm", "secret", "/up");
        click(a, "Save server");
        fill(a, "beta", "ftp.alpha.example", "bob", "pw", "");
        click(a, "Save server");
        Spinner spinner = (Spinner) a.findViewById(R.id.serverDropdown);
        assertEquals(2, spinner.getCount());
        // The dropdown order is not assumed, so both names are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("alpha", "beta")),
                new HashSet<>(Arrays.asList((String) spinner.getItemAtPosition(0), (String) spinner.getItemAtPosition(1))));

        // Selects each entry in turn and checks that all five fields are loaded from the saved
        // values.
        for (int position : new int[] {1, 0}) {
            spinner.setSelection(position);
            shadowOf(a.getMainLooper()).idle();
            boolean alpha = "alpha".equals(spinner.getItemAtPosition(position));
            assertEquals(spinner.getItemAtPosition(position), text(a, R.id.nameEdit));
            assertEquals(alpha ? "localhost" : "ftp.alpha.example", text(a, R.id.serverEdit));
            assertEquals(alpha ? "ixm" : "bob", text(a, R.id.userEdit));
            assertEquals(alpha ? "secret" : "pw", text(a, R.id.passwordEdit));
            assertEquals(alpha ? "/up" : "", text(a, R.id.folderEdit));
        }

        // deleting alpha keeps beta, whose address holds that name
        spinner.setSelection("alpha".equals(spinner.getItemAtPosition(0)) ? 0 : 1);
        shadowOf(a.getMainLooper()).idle();
        click(a, "Delete server");
        assertEquals(1, spinner.getCount());
        assertEquals("beta", spinner.getItemAtPosition(0));
    }

    @Test
    public void uploadsFileToServerAndMarksItSent() throws Exception {
        FtpActivity a = ftp();
        assertEquals(View.INVISIBLE, sentMark(local));
        // The folder is given here without a leading slash and still resolves to home/up.
        fill(a, "alpha", "localhost", "ixm", "secret", "up");
        click(a, "Upload");
        TestSupport.waitUntil(() -> "File:'take.wav' uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden again once the upload finishes.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ftpProgressBar).getVisibility());
        assertArrayEquals(Files.readAllBytes(take.toPath()), Files.readAllBytes(new File(home, "up/take.wav").toPath()));
        // Pausing lets sentMark resume the list again and show the mark set by the upload.
        local.pause();
        assertEquals(View.VISIBLE, sentMark(local));
    }

    @Test
    public void missingAddressUserOrPasswordFindsNoServer() {
        FtpActivity a = ftp();
        for (int blank : new int[] {R.id.serverEdit, R.id.userEdit, R.id.passwordEdit}) {
            // Resetting the toasts makes each round's assertion see only that round's message.
            ShadowToast.reset();
            fill(a, "alpha", "localhost", "ixm", "secret", "up");
            ((EditText) a.findViewById(blank)).setText(" ");
            click(a, "Upload");
            assertEquals("No server found. Add / Select a server", ShadowToast.getTextOfLatestToast());
        }
        // No rejected upload leaves the progress bar showing.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ftpProgressBar).getVisibility());
    }
}
