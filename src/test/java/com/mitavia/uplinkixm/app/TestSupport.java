package com.mitavia.uplinkixm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the storage root as a new process of the app sees it, recordings made by
 * Debian's ffmpeg, and waiting for the app's background work (AsyncTask threads and ffmpeg
 * processes) while the paused main looper runs what they post.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * MainActivity.AUDIO_FILE_PATH is evaluated once per process; each test gets a new external
     * storage folder from the host, so a test starts the app as a new process would.
     */
    public static File storage() {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        MainActivity.AUDIO_FILE_PATH = root.toString();
        return root;
    }

    /** Runs /usr/bin/ffmpeg with the given arguments, writing {@code out}. */
    private static File ffmpeg(File out, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process), "UTF-8");
        assertEquals(output, 0, process.waitFor());
        return out;
    }

    /** A sine tone of the given length; extra arguments choose the format (codec, bext, ...). */
    public static File tone(File out, double seconds, String... format) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        args.addAll(Arrays.asList(format));
        return ffmpeg(out, args.toArray(new String[0]));
    }

    /** The duration in seconds that ffprobe reads from the file. */
    public static double duration(File file) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
        String output = new String(readAll(process), "UTF-8").trim();
        process.waitFor();
        return Double.parseDouble(output);
    }

    /** Idles the main looper until the condition holds, while background threads run. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    private static byte[] readAll(Process process) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = process.getInputStream().read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
