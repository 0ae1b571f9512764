/*
 * Checks LocalFilesActivity, the list of recordings already saved under the storage root that
 * TestSupport.storage sets. Recordings are either ffmpeg tones or files of a few bytes, and the
 * row order comes from the day prefix in each name. Format labels depend on content: a .wav with a
 * bext chunk shows the bwf label, while a four-byte .bwf shows none. The info and send record
 * files in the app's files folder are written by hand before the activity is created, and are read
 * back after sharing. Row actions go through helpers: contextMenu opens a row's context menu and
 * picks an item, popup calls the menu button's popup listener, and chooser unwraps a chooser
 * intent.
 */
package com.mitavia.uplinkixm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesActivityTest {

    /**
     * Storage root of this test, where the recordings live.
     */
    private File root;

    @Before
    public void setUp() {
        root = TestSupport.storage();
    }

    @Test
    public void listsRecordingsNewestDayFirstWithInfoSentAndFormatMarks() throws Exception {
        TestSupport.tone(new File(root, "2015-03-01a.wav"), 0.2);
        // a and c are plain tones, b carries a bext chunk that gives it the bwf label, and d holds
        // only the four bytes RIFF, which gets no label.
        TestSupport.tone(new File(root, "2015-03-02b.wav"), 0.2, "-write_bext", "1", "-metadata", "description=x");
        TestSupport.tone(new File(root, "2015-03-03c.mp2"), 0.2, "-c:a", "mp2");
        write(new File(root, "2015-02-28d.bwf"), "RIFF");
        // Play copies, trim copies, REMOVE_BWF names and non-audio files are all left out of the
        // list.
        for (String skipped : new String[]{"2015-03-03c_copy2play.wav", "e_copy2trim.wav", "eREMOVE_BWF.wav", "notes.txt"}) {
            write(new File(root, skipped), "x");
        }
        // Built but not yet created, so the record files can be written into its files folder
        // before onCreate reads them.
        ActivityController<LocalFilesActivity> controller = Robolectric.buildActivity(LocalFilesActivity.class);
        File info = record(controller.get(), R.string.info_file);
        File sent = record(controller.get(), R.string.send_info);
        // Gives a an info entry; the stored zone word does not show, which leaves the double space
        // in the expected text.
        write(info, "2015-03-01a.wav&Sun Mar 01 10:00:00 MESZ 2015\n");
        write(sent, "2015-03-03c.mp2\n");
        LocalFilesActivity local = controller.setup().get();

        ListView list = local.findViewById(R.id.fileList);
        // Four recordings remain once the skipped names are left out.
        assertEquals(4, list.getAdapter().getCount());
        // Newest day prefix first: c, b, a, d.
        String[][] expected = {{"c", "No info found for file"}, {"b", "No info found for file"},
                {"a", "Sun Mar 01 10:00:00  2015"}, {"d", "No info found for file"}};
        int[] formats = {R.drawable.label_mp2_bw, R.drawable.label_bwf_bw, R.drawable.label_wav_bw, 0};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.info)).getText().toString());
            // Only c, in row 0, is in the send record.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.item_icon_send).getVisibility());
            ImageView format = row.findViewById(R.id.item_icon_format);
            // A 0 in formats means no label, and the icon is then hidden.
            assertEquals(formats[i] == 0 ? View.INVISIBLE : View.VISIBLE, format.getVisibility());
            if (formats[i] != 0) {
                assertEquals(formats[i], shadowOf(format.getDrawable()).getCreatedFromResId());
            }
        }

        // Once every recording is gone, a pause and resume leaves neither record file in place.
        for (File f : root.listFiles()) {
            f.delete();
        }
        controller.pause().resume();
        assertFalse(info.exists());
        assertFalse(sent.exists());
    }

    @Test
    public void listsUndatedRecordingsAfterDatedOnes() throws Exception {
        // Created in mixed order; the first two rows must be the dated names, newest day first,
        // ahead of e.wav and f.mp2.
        for (String name : new String[] {"2015-03-01a.wav", "e.wav", "2015-03-02b.wav", "f.mp2"}) {
            write(new File(root, name), "RIFF");
        }
        LocalFilesActivity local = Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
        assertEquals("2015-03-02b.wav", local.audioModelList.get(0).getName());
        assertEquals("2015-03-01a.wav", local.audioModelList.get(1).getName());
    }

    @Test
    public void tappingRowsPlaysWavAndConvertedMp2() throws Exception {
        TestSupport.tone(new File(root, "2015-03-01a.wav"), 0.2);
        TestSupport.tone(new File(root, "2015-03-03c.mp2"), 0.5, "-c:a", "mp2");
        // Media info by path lets ShadowMediaPlayer prepare each file; 200 and 500 ms are what
        // getDuration must return.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + "/2015-03-01a.wav"), new MediaInfo(200, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + "/2015-03-03c_copy2play.wav"), new MediaInfo(500, 0));
        LocalFilesActivity local = Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
        ListView list = local.findViewById(R.id.fileList);
        // Row 1 is a.wav, because c's later day puts c first; a .wav is played directly.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, local.getDuration());
        assertTrue(controllerShown(local));
        // Row 0 is c.mp2, which is first converted into c_copy2play.wav; waitUntil lets that
        // background work finish.
        shadowOf(list).performItemClick(0);
        File copy = new File(root, "2015-03-03c_copy2play.wav");
        TestSupport.waitUntil(() -> local.getDuration() == 500);
        // The converted copy keeps the 0.5 second length, within 0.1, as ffprobe reads it.
        assertEquals(0.5, TestSupport.duration(copy), 0.1);
        assertTrue(controllerShown(local));
    }

    @Test
    public void deleteFromContextMenuAsksThenDeletesFileAndPlayCopy() throws Exception {
        // An mp2 with its play copy beside it; deleting the row must remove both.
        File file = write(new File(root, "2015-03-01a.mp2"), "x");
        File copy = write(new File(root, "2015-03-01a_copy2play.wav"), "x");
        LocalFilesActivity local = Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
        contextMenu(local, 0, R.id.menu_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel keeps the file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        contextMenu(local, 0, R.id.menu_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirm deletes both files and toasts the name without its day prefix.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertFalse(copy.exists());
        assertEquals(" 'a.mp2' successfully deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareByMailWhatsappAndClipboard() throws Exception {
        File file = write(new File(root, "2015-03-01a.wav"), "x");
        LocalFilesActivity local = Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
        File sent = record(local, R.string.send_info);
        // This class sets up no card server or proxy, so the connection check fails with its
        // toast.
        local.findViewById(R.id.connectionCheckButton).performClick();
        TestSupport.waitUntil(() -> "Could not find iXm connection".equals(ShadowToast.getTextOfLatestToast()));
        // Clipboard sharing before any row is picked is refused.
        popup(local, R.id.menu_clipboard);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No file selected"));
        // Without a com.whatsapp launcher entry the share is refused, and nothing is written to
        // the send record.
        contextMenu(local, 0, R.id.menu_whatsapp);
        assertEquals("Whatsapp is not installed on your device", ShadowToast.getTextOfLatestToast());
        assertFalse(sent.exists());

        ShadowPackageManager pm = shadowOf(local.getPackageManager());
        // Registering a launcher activity for that package is what makes it count as installed.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.whatsapp"), app("com.whatsapp", "Main"));
        contextMenu(local, 0, R.id.menu_whatsapp);
        Intent share = chooser(local);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A share appends the file's name and a newline to the send record.
        assertEquals("2015-03-01a.wav\n", read(sent));
        // The row picked through the context menu is now the selection, so clipboard sharing
        // offers that file.
        popup(local, R.id.menu_clipboard);
        assertEquals(Uri.fromFile(file), chooser(local).getParcelableExtra(Intent.EXTRA_STREAM));

        // Removed so the mail share has to write the record again.
        sent.delete();
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        // Two mail apps resolve, and the send goes explicitly to com.example.mail, the first one
        // registered.
        pm.addResolveInfoForIntent(mailto, app("com.example.mail", "Compose"));
        pm.addResolveInfoForIntent(mailto, app("com.example.other", "Compose"));
        contextMenu(local, 0, R.id.menu_mail);
        Intent mail = shadowOf(local).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.example.mail", mail.getComponent().getPackageName());
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("2015-03-01a.wav\n", read(sent));
    }

    /**
     * Minimal ResolveInfo naming a package and an activity class inside it.
     */
    private static ResolveInfo app(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + "." + name;
        return info;
    }

    /**
     * Shares go through a chooser; after checking the action, this returns the wrapped intent.
     */
    private static Intent chooser(LocalFilesActivity local) {
        Intent chooser = shadowOf(local).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Calls the popup's listener directly with the item, without clicking through a shown menu.
     */
    private static void popup(LocalFilesActivity local, int itemId) {
        local.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static void contextMenu(LocalFilesActivity local, int row, int itemId) {
        ListView list = local.findViewById(R.id.fileList);
        // Fails unless the row's child view exists and a context menu opens; Robolectric shows
        // that menu as a dialog whose list items are the MenuItems.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // Clicks each item with the given id; the idle afterwards runs what the action
                // posted, such as a dialog or a toast.
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean controllerShown(LocalFilesActivity local) {
        // Two windows means one more besides the activity's own, which this helper takes as the
        // shown media controller.
        return ((ShadowWindowManagerImpl) Shadow.extract(local.getWindowManager())).getViews().size() == 2;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static File record(LocalFilesActivity local, int name) {
        return new File(local.getFilesDir(), local.getString(name));
    }

    private static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }
}
