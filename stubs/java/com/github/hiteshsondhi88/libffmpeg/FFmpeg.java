/*
 * Stand-in for FFmpeg of the FFmpeg Android library (com.github.hiteshsondhi88.libffmpeg),
 * which no Maven registry serves. Written from the app's calls only, not from the library.
 * It hands each command on to this machine's ffmpeg (/usr/bin/ffmpeg, Debian's package) with
 * the arguments exactly as given. execute returns at once; the callbacks are posted to the main
 * thread later: onStart, onProgress for each output line (stdout and stderr merged), onSuccess
 * or onFailure by the exit code, then onFinish. A command is running from execute until its
 * process has ended and its last callbacks are posted.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** The ffmpeg that runs every command. */
    private static final String FFMPEG_BINARY = "/usr/bin/ffmpeg";

    private static FFmpeg instance;

    /** The process of the running command, null when none runs. */
    private Process process;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Nothing to unpack: the binary is the system's. Posts onFailure when it is not executable.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!new File(FFMPEG_BINARY).canExecute()) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onFailure();
                }
            });
        }
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> command = new ArrayList<String>();
        command.add(FFMPEG_BINARY);
        command.addAll(Arrays.asList(cmd));
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        final Process started;
        try {
            started = new ProcessBuilder(command).redirectErrorStream(true).start();
            // No input: ffmpeg's questions (such as overwriting a file) get end of input.
            started.getOutputStream().close();
        } catch (final IOException e) {
            postResult(handler, false, String.valueOf(e.getMessage()));
            return;
        }
        process = started;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForCommand(started, handler);
            }
        }, "ffmpeg-standin");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null;
    }

    /**
     * Destroys the running process. A killed command posts no further callbacks.
     */
    public synchronized void killRunningProcesses() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private void waitForCommand(Process started, final ExecuteBinaryResponseHandler handler) {
        StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                final String progress = line;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
                output.append(line).append('\n');
            }
            reader.close();
            success = started.waitFor() == 0;
        } catch (IOException e) {
            output.append(e.getMessage());
        } catch (InterruptedException e) {
            output.append(e.getMessage());
        }
        synchronized (this) {
            if (process == started) {
                postResult(handler, success, output.toString());
                process = null;
            }
        }
    }

    private static void postResult(final ExecuteBinaryResponseHandler handler, final boolean success,
                                   final String output) {
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onSuccess(output);
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
