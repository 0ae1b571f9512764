/*
 * Drives EditActivity through Robolectric, opened by file name through the "selectedFile" extra.
 * record builds one-second tones in four formats, registers their duration and bitrate with the
 * metadata retriever shadow, and rewrites the info file to hold just that file's line. The tests
 * check the details and BWF fields shown, renaming with bext edits, every conversion between the
 * four formats, refusals that must leave files untouched, and that DownloadHandler runs its steps
 * only once. Conversions finish asynchronously, so tests wait for the activity to finish and
 * FFmpeg to go idle, then drain the main looper before checking files.
 */
package com.mitavia.uplinkixm.app;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.mitavia.uplinkixm.app.Utils.DownloadHandler;
import com.mitavia.uplinkixm.app.Utils.FfmpegEncoder;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBextChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBwf;
import com.mitavia.uplinkixm.app.Utils.example.RcBwfInfoExample;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The edit screen as the local files list opens it on a recording. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Prefix of every recording name; the edit title shows the name without it and without the
     * extension.
     */
    private static final String DAY = "2024-05-06";
    /**
     * Suffix that record writes after each file name in the info file. Expected info contents are
     * always a file name followed by this string.
     */
    private static final String DATE = "&Mon May 06 14:30:05 MESZ 2024\n";
    /**
     * Originator reference written into BWF recordings. The screen splits it into fields of 2, 3,
     * 12, 6 and 9 characters: country, organisation, serial, time and random, as the first test
     * expects.
     */
    private static final String REF = "ATXYZ123456789012143005987654321";
    /**
     * Index order is shared with BUTTONS and with the per-format expectation arrays in the tests;
     * index 1, plain mp2, is the only format stored with a .mp2 extension.
     */
    private static final String[] FORMATS = {"wav", "mp2", "pcmbwf", "mpegbwf"};
    /**
     * Radio buttons that choose the target format, in the same order as FORMATS.
     */
    private static final int[] BUTTONS = {R.id.radioButtonPcmWav, R.id.radioButtonMp2, R.id.radioButtonPcmBwf,
            R.id.radioButtonMpegBwf};

    private File root;

    @Before
    public void setUp() {
        // Directory the recordings are written to and listed from.
        root = TestSupport.storage();
    }

    @Test
    public void showsDetailsAndBwfFieldsOfEachFormat() throws Exception {
        // The kBit/s figure is the registered bitrate divided by 1000 and cut to whole numbers, so
        // 705600 shows as 705 and 128000 as 128.
        String[] formatTexts = {".wav (705kBit/s)", "MP2 (128kBit/s)", "PCM.bwf (705kBit/s)", "BWFMP2 (128kBit/s)"};
        // MP2 encodes run slightly past one second, and record registers the measured length
        // rounded to milliseconds, so those formats show 1.019.
        String[] durations = {"00:00:01.000", "00:00:01.019", "00:00:01.000", "00:00:01.019"};
        for (int i = 0; i < FORMATS.length; i++) {
            String name = record(FORMATS[i], FORMATS[i]);
            EditActivity a = open(name);
            // Size is the byte count divided by 1024, printed with up to two decimals; 2048 bytes,
            // for example, would show as "2 kB".
            double kb = new File(root, name).length() / 1024.0;
            assertEquals(FORMATS[i], text(a, R.id.editTitle));
            assertEquals(durations[i], text(a, R.id.durationOutput));
            assertEquals(new DecimalFormat("#.##").format(kb) + " kB", text(a, R.id.sizeOutput));
            // Only the plain mp2 file shows an empty channel count; the other three show one
            // channel.
            assertEquals(i == 1 ? "" : "1", text(a, R.id.channelsOutput));
            assertEquals(formatTexts[i], text(a, R.id.formatOutput));
            boolean bwf = FORMATS[i].endsWith("bwf");
            // The BWF fields are enabled only for the two bwf formats, and only those formats get
            // their values checked.
            assertEquals(bwf, a.findViewById(R.id.defaultDescription).isEnabled());
            if (bwf) {
                assertEquals(Arrays.asList("Desc", "Orig", "2024-05-06", "AT", "XYZ", "123456789012", "14:30:05", "987654321"),
                        texts(a, R.id.defaultDescription, R.id.defaultOriginator, R.id.defaultOriginDate, R.id.defaultCC,
                                R.id.defaultOrg, R.id.serialOutput, R.id.defaultOriginTime, R.id.defaultRandom));
            }
        }
        // The copy has no metadata registered under its own name, so the retriever cannot give its
        // duration.
        File unknown = new File(root, DAY + "unknown.mp2");
        FileUtils.copyFile(new File(root, DAY + "mp2.mp2"), unknown);
        assertEquals("Could not read duration", text(open(unknown.getName()), R.id.durationOutput));
    }

    @Test
    public void renamesAndWritesChangedMetadata() throws Exception {
        // The trailing space in the new title is trimmed, so the file becomes DAY + "renamed.wav".
        EditActivity a = open(record("pcmbwf", "take"));
        ((TextView) a.findViewById(R.id.editTitle)).setText("renamed ");
        ((TextView) a.findViewById(R.id.defaultDescription)).setText("New description");
        ((TextView) a.findViewById(R.id.defaultCC)).setText("DE");
        clickSave(a);

        assertTrue(a.isFinishing());
        // After the rename, the old file is gone and only the renamed file is left.
        assertEquals(Arrays.asList(DAY + "renamed.wav"), Arrays.asList(root.list()));
        // The info line follows the new name and keeps its date part.
        assertEquals(DAY + "renamed.wav" + DATE, info());
        RcRiffBextChunk bext = bext(DAY + "renamed.wav");
        assertEquals("New description", bext.getDescription());
        assertEquals("Orig", bext.getOriginator());
        // Changing the country code replaces only the first two characters of the reference and
        // keeps the rest of REF.
        assertEquals("DE" + REF.substring(2), bext.getOriginatorReference());

        // A rename that fails, or that would replace another recording, keeps both files.
        File other = TestSupport.tone(new File(root, DAY + "other.wav"), 0.2);
        // The first title holds a path separator and cannot be used as a name; the second collides
        // with the 0.2-second file made above.
        for (String title : new String[] {"no/such", "other"}) {
            EditActivity b = open(DAY + "renamed.wav");
            ((TextView) b.findViewById(R.id.editTitle)).setText(title);
            clickSave(b);
            assertTrue(title, new File(root, DAY + "renamed.wav").exists());
        }
        // The other recording keeps its 0.2-second length, so it was not overwritten by the
        // one-second take.
        assertEquals(0.2, TestSupport.duration(other), 0.01);
        assertEquals(DAY + "renamed.wav" + DATE, info());
    }

    @Test
    public void convertsBetweenAllFourFormats() throws Exception {
        // Expected codec from ffprobe for each target, indexed like FORMATS; both BWF kinds stay
        // in a WAV container.
        String[] codecs = {"pcm_s16le", "mp2", "pcm_s16le", "mp2"};
        // Expected return of RcBwfInfoExample.isWavFileBwf for each target; null means no bext
        // chunk.
        String[] bwfKinds = {null, null, "isWavBwf", "isMp2Bwf"};
        // Runs all twelve ordered pairs of distinct formats, starting each pair from an empty
        // directory.
        for (int from = 0; from < 4; from++) {
            for (int to = 0; to < 4; to++) {
                if (from == to) {
                    continue;
                }
                String pair = FORMATS[from] + " to " + FORMATS[to];
                FileUtils.cleanDirectory(root);
                String name = record(FORMATS[from], "take");
                EditActivity a = open(name);
                a.findViewById(BUTTONS[to]).performClick();
                // BWF targets get a new description so the written bext chunk can be checked for
                // it.
                if (bwfKinds[to] != null) {
                    ((TextView) a.findViewById(R.id.defaultDescription)).setText("Converted");
                }
                clickSave(a);
                FFmpeg ffmpeg = FFmpeg.getInstance(a);
                // The conversion runs in FFmpeg off the main thread. The looper is drained only
                // after the activity finishes and no command is running, so the handler's posted
                // steps have completed before files are checked.
                TestSupport.waitUntil(() -> a.isFinishing() && !ffmpeg.isFFmpegCommandRunning());
                shadowOf(Looper.getMainLooper()).idle();

                // Only a plain mp2 target changes the extension; an MPEG BWF target keeps .wav.
                String newName = DAY + "take" + (to == 1 ? ".mp2" : ".wav");
                assertEquals(pair, Arrays.asList(newName), Arrays.asList(root.list()));
                assertEquals(pair, newName + DATE, info());
                assertEquals(pair, codecs[to], probe(new File(root, newName)));
                assertEquals(pair, bwfKinds[to], RcBwfInfoExample.isWavFileBwf(newName, false));
                if (bwfKinds[to] != null) {
                    RcRiffBextChunk bext = bext(newName);
                    assertEquals(pair, "Converted", bext.getDescription());
                    // Whatever the source file held, the bext reference of a converted file starts
                    // with "DEORG".
                    assertTrue(pair, bext.getOriginatorReference().startsWith("DEORG"));
                }
            }
        }
    }

    @Test
    public void refusesShortCodesAndExistingNames() throws Exception {
        // The plain WAV starts out as the only file, and its bytes are kept so the test can prove
        // that no refused save touched it.
        File wav = new File(root, record("wav", "take"));
        byte[] wavBytes = FileUtils.readFileToByteArray(wav);
        EditActivity a = open(wav.getName());
        a.findViewById(R.id.radioButtonPcmBwf).performClick();
        ((TextView) a.findViewById(R.id.defaultCC)).setText("D");
        clickSave(a);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wrong Country Code"));
        ((TextView) a.findViewById(R.id.defaultCC)).setText("DE");
        ((TextView) a.findViewById(R.id.defaultOrg)).setText("OR");
        clickSave(a);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wrong Organisation Code"));
        assertFalse(a.isFinishing());
        assertArrayEquals(wavBytes, FileUtils.readFileToByteArray(wav));

        // Same title as the WAV with a .mp2 extension, so converting the WAV to mp2 would
        // overwrite it. This also rewrites the info file to just the mp2 line.
        File mp2 = new File(root, record("mp2", "take"));
        byte[] before = FileUtils.readFileToByteArray(mp2);
        a.findViewById(R.id.radioButtonMp2).performClick();
        clickSave(a);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already exists"));
        // The refusal happens before any FFmpeg command is started.
        assertFalse(FFmpeg.getInstance(a).isFFmpegCommandRunning());
        assertArrayEquals(before, FileUtils.readFileToByteArray(mp2));
        assertArrayEquals(wavBytes, FileUtils.readFileToByteArray(wav));

        // Info lines follow the file that the conversion writes, and only once it is written.
        String lines = wav.getName() + DATE + mp2.getName() + DATE;
        // Both lines are written back so the test can see which of them a conversion rewrites.
        FileUtils.writeStringToFile(infoFile(), lines, StandardCharsets.UTF_8);
        // This save still collides with the mp2 file, so the info file must stay exactly as
        // written.
        clickSave(a);
        assertEquals(lines, info());
        ((TextView) a.findViewById(R.id.editTitle)).setText("other");
        clickSave(a);
        FFmpeg ffmpeg = FFmpeg.getInstance(a);
        TestSupport.waitUntil(() -> a.isFinishing() && !ffmpeg.isFFmpegCommandRunning());
        // The WAV's line now names the new mp2 file, and the existing mp2 file's line is kept.
        assertEquals(DAY + "other.mp2" + DATE + mp2.getName() + DATE, info());
    }

    /** A finished command's steps run once: a later message to its handler deletes and writes nothing again. */
    @Test
    public void handlerRunsEachStepOnce() throws Exception {
        // The handler is set up by hand, with the BWF opened and closed so that its chunks are
        // read, and both step flags are set, as a conversion would leave them.
        String name = record("pcmbwf", "take");
        DownloadHandler handler = new DownloadHandler();
        handler.setActivity(open(name));
        handler.fileName = name;
        handler.rcRiffBwf = new RcRiffBwf(new File(root, name));
        handler.rcRiffBwf.open();
        handler.rcRiffBwf.close();
        handler.isMp2Trim = true;
        handler.isMpegBwf2WavBwf = true;
        handler.sendEmptyMessage(FfmpegEncoder.MSG_DOWNLOADED);
        // Draining the looper runs the first message's steps.
        shadowOf(Looper.getMainLooper()).idle();
        // A new file that the steps could touch appears only after those steps ran; the second
        // message must leave it in place.
        File mp2 = new File(root, record("mp2", "take"));
        handler.sendEmptyMessage(FfmpegEncoder.MSG_DOWNLOADED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mp2.exists());
    }

    /** A one-second tone "<DAY><title>" in the given format, known to the host's retriever, with its info file line. */
    private String record(String format, String title) throws Exception {
        // Only plain mp2 gets a .mp2 name; MPEG BWF audio is stored in a .wav file.
        String name = DAY + title + (format.equals("mp2") ? ".mp2" : ".wav");
        List<String> args = new ArrayList<>();
        // Matches both mp2 and mpegbwf: MP2 audio at 128k, in an mp2 container for the plain
        // format and in a wav container for the BWF one.
        if (format.contains("mp")) {
            args.addAll(Arrays.asList("-f", format.equals("mp2") ? "mp2" : "wav", "-c:a", "mp2", "-b:a", "128k"));
        }
        // The bwf formats get a bext chunk filled with the values the first test expects back.
        if (format.endsWith("bwf")) {
            args.addAll(Arrays.asList("-write_bext", "1", "-metadata", "description=Desc", "-metadata", "originator=Orig",
                    "-metadata", "origination_date=2024-05-06", "-metadata", "origination_time=14:30:05",
                    "-metadata", "originator_reference=" + REF));
        }
        File file = TestSupport.tone(new File(root, name), 1, args.toArray(new String[0]));
        // The retriever shadow is keyed by this path string, so it must match the path the
        // activity hands to the retriever.
        String path = MainActivity.AUDIO_FILE_PATH + "/" + name;
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION,
                String.valueOf(Math.round(TestSupport.duration(file) * 1000)));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_BITRATE, format.contains("mp") ? "128000" : "705600");
        // Overwrites the info file, so it holds only the newest recording's line.
        FileUtils.writeStringToFile(infoFile(), name + DATE, StandardCharsets.UTF_8);
        return name;
    }

    private static EditActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("selectedFile", name);
        // setup runs create, start and resume, so the screen is filled in before it is returned.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private static void clickSave(EditActivity a) {
        ArrayList<View> views = new ArrayList<>();
        // Collects every view whose text contains "Save", ignoring case, and the first one found
        // is clicked.
        a.getWindow().getDecorView().findViewsWithText(views, "Save", View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static String text(EditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(EditActivity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(a, id));
        }
        return texts;
    }

    private static File infoFile() {
        // Info file in the app's files directory; each line is a file name followed by DATE.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "fileInfo.txt");
    }

    private static String info() throws Exception {
        return FileUtils.readFileToString(infoFile(), StandardCharsets.UTF_8);
    }

    private static RcRiffBextChunk bext(String name) throws Exception {
        RcRiffBwf bwf = new RcRiffBwf(new File(MainActivity.AUDIO_FILE_PATH, name));
        // Opening and closing the file reads its chunks, so the bext chunk can be read after
        // close.
        bwf.open();
        bwf.close();
        return bwf.getRcRiffBextChunk();
    }

    private static String probe(File file) throws Exception {
        // Prints only each stream's codec name as bare CSV, so a single-stream file yields one
        // word such as "mp2".
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", file.getPath()).start();
        // The output is read to the end before waitFor, so a full pipe cannot block the process.
        String out = new String(IOUtils.toByteArray(p.getInputStream()), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }
}
