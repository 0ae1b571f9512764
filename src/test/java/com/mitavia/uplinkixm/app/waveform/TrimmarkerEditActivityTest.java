package com.mitavia.uplinkixm.app.waveform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.mitavia.uplinkixm.app.EditActivity;
import com.mitavia.uplinkixm.app.R;
import com.mitavia.uplinkixm.app.TestSupport;
import com.mitavia.uplinkixm.app.Utils.FfmpegEncoder;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBextChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBwf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class TrimmarkerEditActivityTest {

    private static final String NAME = "2024-05-06take";
    /**
     * These are ffmpeg options that write a bext chunk into the tone, with the description and
     * originator that assertBext later expects.
     */
    private static final String[] BEXT = {"-write_bext", "1", "-metadata", "description=Interview",
            "-metadata", "originator=Reporter", "-metadata", "originator_reference=CHMIT123456789012143005123456789"};
    private File root;
    private TrimmarkerEditActivity trim;

    @Before
    public void setUp() {
        root = TestSupport.storage();
    }

    @Test
    public void trimsWav() throws Exception {
        File file = TestSupport.tone(new File(root, NAME + ".wav"), 4, "-bitexact");
        // Cutting a 4 s tone from 1000 ms to 3000 ms leaves 2.0 s.
        trim(file.getName(), null, 1000, 3000);
        assertTrimmed(file, 2.0, "pcm_s16le");
        // Pressing Save a second time on the same screen must leave the already trimmed file at
        // 2.0 s.
        click(trim, "Save");
        assertTrimmed(file, 2.0, "pcm_s16le");
    }

    @Test
    public void trimsMp2NeverPlayed() throws Exception {
        File file = TestSupport.tone(new File(root, NAME + ".mp2"), 4, "-c:a", "mp2");
        trim(file.getName(), NAME + "_copy2play.wav", 500, 2500);
        assertTrimmed(file, 2.0, "mp2");
        // The play copy's path is registered but never written, because the preview is never
        // started.
        assertFalse(new File(root, NAME + "_copy2play.wav").exists());
        File wave = TestSupport.tone(new File(root, "2024-05-06wave.mp2"), 4, "-c:a", "mp2");
        trim(wave.getName(), "2024-05-06wave_copy2play.wav", 500, 2500);
        assertTrimmed(wave, 2.0, "mp2");
        // Only the two mp2 sources may remain in the folder, so no play or trim copy is left
        // behind.
        assertEquals(2, root.list().length);
    }

    @Test
    public void savesASecondTrimOfAnMp2Source() throws Exception {
        File file = TestSupport.tone(new File(root, NAME + ".mp2"), 4, "-c:a", "mp2");
        // The screen is opened on the mp2 with the is_wav flag, and the _copy2trim.wav name is
        // registered as the file the player gets.
        open(file.getName(), NAME + "_copy2trim.wav", "is_wav").setup();
        for (int toMs : new int[] {3000, 1000}) {
            // Each pass waits for the file name to appear, which shows the screen has loaded
            // before its seek bars are moved.
            TestSupport.waitUntil(() -> ((TextView) trim.findViewById(R.id.fileNameTextView)).length() > 0);
            SeekBar right = (SeekBar) trim.findViewById(R.id.seekBarRight);
            // The right bar counts back from the end, and the second Save at 1000 ms leaves 1.0 s.
            right.setProgress(right.getMax() - toMs);
            click(trim, "Save");
            ffmpegDone();
        }
        assertTrimmed(file, 1.0, "mp2");
    }

    @Test
    public void previewPausesAtTheEndMarkerAndLeavingReleasesThePlayer() throws Exception {
        File file = TestSupport.tone(new File(root, NAME + ".wav"), 4, "-bitexact");
        ActivityController<TrimmarkerEditActivity> controller = open(file.getName(), file.getName(), "is_wav").setup();
        SeekBar right = (SeekBar) trim.findViewById(R.id.seekBarRight);
        // The right bar is set so that the end marker sits at 3000 ms.
        right.setProgress(right.getMax() - 3000);
        trim.start();
        // The preview plays 1000 ms, then holds its position during the 1000 ms pause.
        idleFor(1000);
        trim.pause();
        idleFor(1000);
        trim.start();
        idleFor(1500);
        // After 1000 + 1500 = 2500 ms of play it is still short of the marker.
        assertTrue(trim.isPlaying());
        idleFor(600);
        // Another 600 ms would reach 3100 ms, so playback must have stopped at the 3000 ms marker.
        assertFalse(trim.isPlaying());
        assertEquals(3000, trim.getCurrentPosition(), 100);
        // The player is fetched before the lifecycle ends so that its shadow state can still be
        // checked after destroy.
        MediaPlayer player = ReflectionHelpers.getField(trim, "mediaPlayer");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void saveWaitsForARunningCommand() throws Exception {
        File file = TestSupport.tone(new File(root, NAME + ".wav"), 4, "-bitexact");
        open(file.getName(), file.getName(), "is_bwf").setup();
        FFmpeg.getInstance(trim).execute(new String[] {"-re", "-f", "lavfi", "-i", "sine=duration=1", "-f", "null", "-"},
                new ExecuteBinaryResponseHandler());
        ((SeekBar) trim.findViewById(R.id.seekBarLeft)).setProgress(1000);
        click(trim, "Save");
        // The main looper is advanced 100 ms at a time until the screen finishes, which gives Save
        // time to wait for the other command and then run its own.
        TestSupport.waitUntil(() -> {
            idleFor(100);
            return trim.isFinishing();
        });
        // With the left marker at 1000 ms, 3.0 s of the 4 s tone remain, written to the
        // _copy2trim.wav file and not to the source.
        assertTrimmed(new File(root, NAME + "_copy2trim.wav"), 3.0, "pcm_s16le");
    }

    @Test
    public void encoderWritesA16BitPlayCopyAndTrimsAnMp2BesideIt() throws Exception {
        // The tone is written as 24-bit PCM, so that convertFile24ToWav16 has a real conversion to
        // do.
        File wav = TestSupport.tone(new File(root, NAME + ".wav"), 2, "-c:a", "pcm_s24le");
        FfmpegEncoder encoder = new FfmpegEncoder(RuntimeEnvironment.getApplication());
        encoder.convertFile24ToWav16(wav.getName(), null, null);
        ffmpegDone();
        assertTrimmed(new File(root, NAME + "_copy2play.wav"), 2.0, "pcm_s16le");
        File mp2 = TestSupport.tone(new File(root, NAME + ".mp2"), 4, "-c:a", "mp2");
        encoder.trimMp2AudioFile(mp2.getName(), 1.0, 3.0);
        ffmpegDone();
        assertTrimmed(new File(root, NAME + "_copy2trim.mp2"), 2.0, "mp2");
        // The trim writes _copy2trim.mp2 beside the source, and the source must stay at 4.0 s.
        assertTrimmed(mp2, 4.0, "mp2");
    }

    @Test
    public void trimsPcmBwfKeepingBext() throws Exception {
        File file = TestSupport.tone(new File(root, NAME + ".wav"), 4, BEXT);
        trim(file.getName(), null, 1000, 2500);
        assertTrimmed(file, 1.5, "pcm_s16le");
        assertBext(file);
    }

    @Test
    public void trimsMpegBwfKeepingBext() throws Exception {
        // The container and codec options are put before the bext options, so the tone is a WAV
        // with an mp2 stream and a bext chunk.
        String[] args = new String[BEXT.length + 4];
        System.arraycopy(new String[] {"-f", "wav", "-c:a", "mp2"}, 0, args, 0, 4);
        System.arraycopy(BEXT, 0, args, 4, BEXT.length);
        File file = TestSupport.tone(new File(root, NAME + ".wav"), 4, args);
        trim(file.getName(), NAME + "_copy2play.wav", 1000, 3000);
        assertTrimmed(file, 2.0, "mp2");
        assertBext(file);
    }

    @Test
    public void wholeSelectionSavesNothing() throws Exception {
        File file = TestSupport.tone(new File(root, NAME + ".wav"), 4, "-bitexact");
        // A save that happened would change the modification time, so an equal time shows the file
        // was not written.
        long modified = file.lastModified();
        trim(file.getName(), null, 0, 4000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No changes to save"));
        assertEquals(modified, file.lastModified());
        assertEquals(4.0, TestSupport.duration(file), 0.1);
    }

    /** Edit screen, its Trim button, the trim screen from the recorded intent, the range set, Save, the result back. */
    private void trim(String name, String copy, int fromMs, int toMs) throws Exception {
        // The copy name is registered too, because the screen may hand that path to its player or
        // retriever.
        register(name);
        if (copy != null) {
            register(copy);
        }
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("selectedFile", name)).setup().get();
        click(edit, "Trim");
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        // The trim screen is built from the intent EditActivity recorded, so it gets the same
        // extras the app would pass.
        trim = Robolectric.buildActivity(TrimmarkerEditActivity.class, started.intent).setup().get();
        TestSupport.waitUntil(() -> ((TextView) trim.findViewById(R.id.fileNameTextView)).length() > 0);
        SeekBar left = (SeekBar) trim.findViewById(R.id.seekBarLeft);
        SeekBar right = (SeekBar) trim.findViewById(R.id.seekBarRight);
        left.setProgress(fromMs);
        // If the bar's max were 4000, a toMs of 3000 would give a progress of 1000, leaving the
        // marker 3000 ms from the start.
        right.setProgress(right.getMax() - toMs);
        click(trim, "Save");
        ffmpegDone();
        // A non-negative request code means the screen was started for a result, so its result
        // code and intent are passed back to EditActivity, which may start one more ffmpeg
        // command.
        if (started.requestCode >= 0) {
            ShadowActivity trimShadow = shadowOf(trim);
            shadowOf(edit).receiveResult(started.intent, trimShadow.getResultCode(), trimShadow.getResultIntent());
            ffmpegDone();
        }
    }

    /** The trim screen started straight on a file, with the host knowing the player's file. */
    private ActivityController<TrimmarkerEditActivity> open(String name, String played, String flag) {
        register(played);
        // The controller is returned before setup, so each caller decides how far to run the
        // lifecycle, and trim already points at the activity.
        ActivityController<TrimmarkerEditActivity> controller = Robolectric.buildActivity(TrimmarkerEditActivity.class,
                new Intent().putExtra("selectedAudioFile", name).putExtra(flag, true));
        trim = controller.get();
        return controller;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The durations the host reports for the paths the app hands to its player and retriever. */
    private void register(String name) {
        String path = root + "/" + name;
        // The duration is 4000 ms, the length of the 4 s tones, and it is set for both the player
        // and the metadata retriever.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
    }

    private static void ffmpegDone() throws Exception {
        FFmpeg ffmpeg = FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        TestSupport.waitUntil(() -> !ffmpeg.isFFmpegCommandRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        // The assertion fails both when no button has this text and when the button has no click
        // listener, since performClick then returns false.
        assertTrue(text, button != null && button.performClick());
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order and returns the first Button whose text equals
        // the given text exactly.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertTrimmed(File file, double seconds, String codec) throws Exception {
        // Durations are compared to within 0.1 s.
        assertEquals(seconds, TestSupport.duration(file), 0.1);
        Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        try (InputStream in = probe.getInputStream()) {
            // ffprobe prints one codec name per stream with no keys, and the first token, the
            // first stream's codec, is compared.
            assertEquals(codec, new Scanner(in).next());
        }
    }

    private static void assertBext(File file) throws Exception {
        RcRiffBwf bwf = new RcRiffBwf(file);
        bwf.open();
        RcRiffBextChunk bext = bwf.getRcRiffBextChunk();
        // The fields are trimmed before comparison, so surrounding whitespace in the stored text
        // is ignored.
        assertEquals("Interview", bext.getDescription().trim());
        assertEquals("Reporter", bext.getOriginator().trim());
        bwf.close();
    }
}
