/*
 * Runs ffmpeg through the libffmpeg wrapper to convert mp2 and wav audio files, trim them and
 * re-encode them, and starts playback of converted copies. Each conversion method builds an
 * argument array for execFFmpegBinary and returns the DownloadHandler that receives MSG_ERROR or
 * MSG_DOWNLOADED when the run ends. The ffmpegCommand text beside each array is used only in log
 * lines. Output names come from the tag helpers, which insert a suffix before the last dot. The
 * instance fields ffmpegCommand and downloadHandler are shared by all calls, so each new call
 * replaces the previous values. playFile either starts an mp2-to-wav conversion or, when the copy
 * already exists, plays it at once through checkAndPlayFile.
 */
package com.mitavia.uplinkixm.app.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.mitavia.uplinkixm.app.IxmConnectedActivity;
import com.mitavia.uplinkixm.app.LocalFilesActivity;
import com.mitavia.uplinkixm.app.MainActivity;

import java.io.File;
import java.io.IOException;

public class FfmpegEncoder {


    /**
     * Posted from onFinish once a run ends.
     */
    public static final int MSG_DOWNLOADED = 0;

    /**
     * Posted from onFailure; it is private, so other classes cannot compare against it by name.
     */
    private static final int MSG_ERROR = 5;
    /**
     * The four suffixes below are inserted before a file's extension by the matching tag helpers,
     * for example "a.wav" becomes "a_copy2play.wav".
     */
    public static final String COPY_EXTENSION = "_copy2play";
    public static final String BWF_EXTENSION = "REMOVE_BWF";
    public static final String MP2_BWF_EXTENSION = "MP2_BWF";
    public static final String TRIM_EXTENSION = "_copy2trim";


    private final Context context;


    /**
     * A shared libffmpeg instance; only one command runs on it at a time.
     */
    private FFmpeg ffmpeg;
    /**
     * The last command in readable form; it is only ever written to the log.
     */
    private String ffmpegCommand;
    /**
     * The handler that callbacks post to; each execFFmpegBinary call replaces it.
     */
    private DownloadHandler downloadHandler;


    public FfmpegEncoder(Context context) {
        this.context = context;
        // The application context is used, so the shared instance does not hold on to the calling
        // activity.
        ffmpeg = FFmpeg.getInstance(context.getApplicationContext());
        loadFFmpegBinary();
    }

    public FFmpeg getFfmpeg() {
        return ffmpeg;
    }

    /**
     * Both failure paths are ignored, so nothing here reports that the binary could not be loaded.
     */
    private void loadFFmpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    /**
     * Starts the command asynchronously and returns a fresh handler for its results. The callbacks
     * read the downloadHandler field when they fire rather than capturing it, so they post to
     * whatever handler the field holds at that moment.
     */
    private DownloadHandler execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @SuppressLint("LongLogTag")
                @Override
                public void onFailure(String s) {
                    // The log message is the ffmpeg output followed by the readable command.
                    Log.e("FFMPEG convert error: command: ", String.valueOf(s + ffmpegCommand));
                    downloadHandler.sendEmptyMessage(MSG_ERROR);
                }

                @Override
                public void onSuccess(String s) {
                    Log.i("FFMPEG convert success", String.valueOf(s + ffmpegCommand));
                }

                @Override
                public void onProgress(String s) {

                    Log.i("FFMPEG convert progress", String.valueOf(s + ffmpegCommand));
                }

                @Override
                public void onStart() {
                    Log.i("FFMPEG convert start", String.valueOf( ffmpegCommand));
                }

                @Override
                public void onFinish() {
                    // Signals the end of the run to whoever holds the returned handler.
                    downloadHandler
                            .sendEmptyMessage(MSG_DOWNLOADED);

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {

            // When another command is still running this one is tried again shortly, until it
            // starts; its callbacks then post to the handler returned below.
            Log.e("FFMPEG ERROR", e.getMessage());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry creates its own handler and stores it in the field; restoring the
                    // saved one afterwards makes the retried run's callbacks post to the handler
                    // the first call already returned. For example, the first call returns H1, the
                    // retry builds H2, and the field goes back to H1.
                    DownloadHandler waiting = downloadHandler;
                    execFFmpegBinary(command);
                    downloadHandler = waiting;
                }
            }, 100);
        }
        // A new handler is created even when execute threw, so callers always get a non-null
        // handler from this method.
        downloadHandler = new DownloadHandler();
        return downloadHandler;
    }

    /**
     * The name is relative to the external storage root; the result is true only for an existing
     * regular file.
     */
    public static boolean checkIfFileAllreadyExists(String fileString) {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/"
                + fileString);
        return file.exists() && !file.isDirectory();
    }

    /**
     * Checks for the playable copy: "rec.mp2" becomes "rec.wav" and then "rec_copy2play.wav".
     */
    public boolean checkIfFileToPlayAllreadyExists(String fileString) {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/"
                + tagFileAsCopied(fileString.replaceAll(".mp2", ".wav")));
        return file.exists() && !file.isDirectory();
    }


    /**
     * Returns null when the playable copy already exists, and playFile reads that as "play now".
     * Null paths default to the storage root.
     */
    public DownloadHandler convertFileToWav(String fileString, String filePathFrom, String filePathTo) throws IOException {
        DownloadHandler downloadHandler = null;
        if (filePathFrom == null) {
            // Every slash is doubled, so "/storage/emulated/0" becomes "//storage//emulated//0";
            // repeated slashes still name the same path.
            filePathFrom = Environment.getExternalStorageDirectory().toString().replaceAll("/", "//");
        }
        if (filePathTo == null) {
            filePathTo = Environment.getExternalStorageDirectory().toString().replaceAll("/", "//");
        }
        makeFfmpegExecutable();
        if (!checkIfFileToPlayAllreadyExists(fileString)) {
            ffmpegCommand = "-i " + filePathFrom + "//" + fileString + " " + filePathTo + "//";
            // Tagging comes before the extension swap: "rec.mp2" becomes "rec_copy2play.mp2" and
            // then "rec_copy2play.wav", the same name checked above.
            String copiedName = tagFileAsCopied(fileString).replaceAll(".mp2", ".wav");
            ffmpegCommand = ffmpegCommand.concat(copiedName);
            final String[] command = {"-i", filePathFrom + "//" + fileString, filePathTo + "//" + copiedName};
            // Killing the running command lets this conversion start now, instead of going through
            // the already-running retry path.
            if (ffmpeg.isFFmpegCommandRunning()) {
                ffmpeg.killRunningProcesses();
            }
            downloadHandler = execFFmpegBinary(command);
        }
        return downloadHandler;
    }

    /**
     * Runs chmod 777 on the ffmpeg binary in the app's files directory and blocks until it exits;
     * several conversion methods call this before running ffmpeg.
     */
    private void makeFfmpegExecutable() {
        String[] command1 = {"/system/bin/chmod", "777", "/data/data/com.mitavia.uplinkixm.app/files/ffmpeg"};


        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the mp2 into the storage root. A null target name gets the trailing .wav swapped, so
     * "take.wav" becomes "take.mp2". Any other name that lacks .mp2 gets it appended, so "cut"
     * becomes "cut.mp2".
     */
    public DownloadHandler convertFromWavToMp2(String fromFileString, String toFileString) {
        makeFfmpegExecutable();
        String filePathFrom = Environment.getExternalStorageDirectory().toString().replaceAll("/", "//");
        String filePathTo = filePathFrom;

        ffmpegCommand = "-i " + filePathFrom + "//" + fromFileString + " " + filePathTo + "//";
        if (toFileString == null) {
            toFileString = fromFileString.replaceAll("\\.wav$", ".mp2");

        } else if (!toFileString.endsWith(".mp2")) {
            toFileString = toFileString.concat(".mp2");
        }
        // -y lets the trim screen write its cut back over the source mp2.
        ffmpegCommand = "-y -i " + filePathFrom + "//" + fromFileString + " " + filePathTo + "//";
        ffmpegCommand = ffmpegCommand.concat(toFileString);
        final String[] command = {"-y", "-i", filePathFrom + "//" + fromFileString, filePathTo + "//" + toFileString};
        return execFFmpegBinary(command);
    }

    /**
     * A null target name takes the source name with mp2 swapped for wav. A target ending in .mp2
     * has the ending swapped, and any other name without .wav gets .wav appended, so "cut" becomes
     * "cut.wav".
     */
    public DownloadHandler convertFromMp2ToWav(String fromFileString, String toFileString) {

        makeFfmpegExecutable();
        String filePathFrom = Environment.getExternalStorageDirectory().toString().replaceAll("/", "//");
        String filePathTo = filePathFrom;

        // -bitexact leaves out ffmpeg's LIST chunk, so the trim screen's Wave reads the data chunk.
        ffmpegCommand = "-i " + filePathFrom + "//" + fromFileString + " -bitexact " + filePathTo + "//";
        if (toFileString == null) {
            toFileString = fromFileString.replaceAll(".mp2", ".wav");
        } else if (!toFileString.endsWith(".wav")) {
            if (toFileString.endsWith(".mp2")) {
                toFileString = toFileString.replaceAll(".mp2", ".wav");
            } else {
                toFileString = toFileString.concat(".wav");
            }
        }
        ffmpegCommand = ffmpegCommand.concat(toFileString);
        final String[] command = {"-i", filePathFrom + "//" + fromFileString, "-bitexact", filePathTo + "//" + toFileString};
        return execFFmpegBinary(command);
    }

    /**
     * Works like convertFileToWav, but forces 16-bit little-endian PCM output. It returns no
     * handler and does not kill a running command, so callers get no completion signal.
     */
    public void convertFile24ToWav16(String fileString, String filePathFrom, String filePathTo) throws IOException {
        if (filePathFrom == null) {
            filePathFrom = Environment.getExternalStorageDirectory().toString().replaceAll("/", "//");
        }
        if (filePathTo == null) {
            filePathTo = Environment.getExternalStorageDirectory().toString().replaceAll("/", "//");
        }
        makeFfmpegExecutable();
        if (!checkIfFileToPlayAllreadyExists(fileString)) {
            String copiedName = tagFileAsCopied(fileString).replaceAll(".mp2", ".wav");
            ffmpegCommand = "-i " + filePathFrom + "//" + fileString + " -acodec pcm_s16le " + filePathTo + "//" + copiedName;
            final String[] command = {"-i", filePathFrom + "//" + fileString, "-acodec", "pcm_s16le", filePathTo + "//" + copiedName};

            execFFmpegBinary(command);
        }
    }


    /**
     * Re-encodes a file inside AUDIO_FILE_PATH with no extra options. The output gets the
     * REMOVE_BWF tag with no separator, so "a.wav" becomes "aREMOVE_BWF.wav".
     */
    public DownloadHandler convertWavToWav(String fileName) {
        DownloadHandler downloadHandler;
        makeFfmpegExecutable();
        ffmpegCommand = "-i " + MainActivity.AUDIO_FILE_PATH.replaceAll("/", "//") + "//" + fileName + " "
                + MainActivity.AUDIO_FILE_PATH.replaceAll("/", "//") + "//" + tagFileAsRemoveBwf(fileName.replaceAll(".mp2", ".wav"));
        final String[] command = {"-i", MainActivity.AUDIO_FILE_PATH.replaceAll("/", "//") + "//" + fileName,
                MainActivity.AUDIO_FILE_PATH.replaceAll("/", "//") + "//" + tagFileAsRemoveBwf(fileName.replaceAll(".mp2", ".wav"))};
        downloadHandler = execFFmpegBinary(command);
        return downloadHandler;
    }


    /**
     * For a name with no dot, lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException; the same holds for the three helpers below.
     */
    public static String tagFileAsCopied(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        String newFileName = fileName.substring(0, lastDot) + COPY_EXTENSION + fileName.substring(lastDot);
        return newFileName;
    }


    public static String tagFileAsRemoveBwf(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        String newFileName = fileName.substring(0, lastDot) + BWF_EXTENSION + fileName.substring(lastDot);
        return newFileName;
    }


    public static String tagFileAsMp2Bwf(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        String newFileName = fileName.substring(0, lastDot) + MP2_BWF_EXTENSION + fileName.substring(lastDot);
        return newFileName;
    }

    public static String tagFileForTrim(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        String newFileName = fileName.substring(0, lastDot) + TRIM_EXTENSION + fileName.substring(lastDot);
        return newFileName;
    }

    /**
     * Only names containing ".mp2" are converted. The returned handler gets the mp2 flag, this
     * encoder, the activity and the file name. A null handler, because the copy exists or the file
     * is not mp2, plays at once.
     */
    public void playFile(String file,MediaPlayer mediaPlayer,MyMediaController mediaController,Activity activity,String filePathFrom,String filePathTo) throws IOException {
        DownloadHandler downloadHandler = null;
        if(file.contains(".mp2")){
            downloadHandler = convertFileToWav(file, filePathFrom, filePathTo);
            if(downloadHandler!=null){
                downloadHandler.isMp2Convertion =true;
                downloadHandler.ffmpegEncoder = this;
                downloadHandler.setActivity(activity);
                downloadHandler.fileName = file;

            }
        }
        if(downloadHandler==null){
            checkAndPlayFile(file,activity);
        }
    }

    /**
     * The activity must implement MediaPlayer.OnPreparedListener, or the cast below throws
     * ClassCastException.
     */
    public void checkAndPlayFile(String file,Activity activity){
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {

            // Picks the data source. For an existing non-wav file it uses its tagged wav copy
            // ("rec.mp2" becomes "rec_copy2play.wav"). For an existing wav file it uses the file
            // itself. Otherwise it uses the tagged name with mp2 swapped.
            if (checkIfFileAllreadyExists(file)) {
                if (!getFileExtensionWithDot(file).equalsIgnoreCase(".wav")) {
                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
                            + tagFileAsCopied(file.replaceAll(".mp2", ".wav")));
                } else {
                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
                            + file.replaceAll(".mp2", ".wav"));
                }
            } else {
                mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().toString() + "/" +
                        tagFileAsCopied(file).replaceAll(".mp2", ".wav"));

            }
            // prepare runs synchronously and throws IOException if the chosen file cannot be
            // opened.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener((MediaPlayer.OnPreparedListener) activity);
            mediaPlayer.setScreenOnWhilePlaying(true);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            MyMediaController mediaController = new MyMediaController(activity);

            // The player and controller are handed to the activity, which then owns releasing
            // them.
            if(activity instanceof IxmConnectedActivity){
                ((IxmConnectedActivity)activity).setMediaPlayer(mediaPlayer);
                ((IxmConnectedActivity)activity).setMediaController(mediaController);
                ((IxmConnectedActivity)activity).getmProgress().setVisibility(View.INVISIBLE);
            }
            if(activity instanceof LocalFilesActivity){
                ((LocalFilesActivity)activity).setMediaPlayer(mediaPlayer);
                ((LocalFilesActivity)activity).setMediaController(mediaController);
            }


        } catch (IOException e) {
            Log.e("MYMediaPlayer", "I got an ERROR ", e);
            // The player is released here only on failure, and the spinner is hidden so the screen
            // does not wait forever.
            mediaPlayer.release();
            if(activity instanceof IxmConnectedActivity){
                ((IxmConnectedActivity)activity).getmProgress().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns "" when there is no dot or the dot is the first character, so ".wav" yields "".
     */
    private String getFileExtensionWithDot(String file) {
        String extension = "";
        int dotIndex = file.lastIndexOf('.');
        if (dotIndex > 0) {
            extension = file.substring(dotIndex);
        }
        return extension;
    }

    /**
     * -ss and -to follow -i, so they apply to the output. ffmpeg reads -to as an end position, not
     * a length, so 2.5 and 10.0 keep 2.5 s to 10.0 s. The output name swaps the .wav ending for
     * .mp2; a name without it gets the trim tag, so "a.mp2" goes to "a_copy2trim.mp2".
     */
    public DownloadHandler trimMp2AudioFile(String mFilename, double valueToSeek, double lenghtToCut) {
        String toFileName = mFilename.replaceAll("\\.wav$", ".mp2");
        if (toFileName.equals(mFilename)) {
            toFileName = tagFileForTrim(mFilename);
        }

        // AUDIO_FILE_PATH is joined with single slashes here, unlike the doubled slashes used for
        // the storage root.
        ffmpegCommand = "-i " + MainActivity.AUDIO_FILE_PATH + "/" + mFilename + " -ss " +
                valueToSeek + " -to " + lenghtToCut + " " + MainActivity.AUDIO_FILE_PATH +"/" ;
        ffmpegCommand = ffmpegCommand.concat(toFileName);
        final String[] command = {"-i", MainActivity.AUDIO_FILE_PATH + "/" + mFilename,
                "-ss", String.valueOf(valueToSeek), "-to", String.valueOf(lenghtToCut),
                MainActivity.AUDIO_FILE_PATH + "/" + toFileName};
        return execFFmpegBinary(command);

    }


    /**
     * Uses the same -ss and -to rule as trimMp2AudioFile, but the output is always tagged, so
     * "a.wav" becomes "a_copy2trim.wav".
     */
    public DownloadHandler trimWavAudioFile(String mFilename, double valueToSeek, double lenghtToCut) {

        ffmpegCommand = "-i " + MainActivity.AUDIO_FILE_PATH + "/" + mFilename + " -ss " +
                valueToSeek + " -to " + lenghtToCut + " " + MainActivity.AUDIO_FILE_PATH +"/" ;
        ffmpegCommand = ffmpegCommand.concat(tagFileForTrim(mFilename));
        final String[] command = {"-i", MainActivity.AUDIO_FILE_PATH + "/" + mFilename,
                "-ss", String.valueOf(valueToSeek), "-to", String.valueOf(lenghtToCut),
                MainActivity.AUDIO_FILE_PATH + "/" + tagFileForTrim(mFilename)};
        return execFFmpegBinary(command);

    }

    /**
     * Puts mp2 audio, stereo at 48000 Hz and 256k, into a WAV container. -write_bext 1 asks
     * ffmpeg's wav muxer for a bext chunk. "a.wav" becomes "aMP2_BWF.wav".
     */
    public DownloadHandler convertWavBwfToMp2Bwf(String mFilename){
        ffmpegCommand = "-i " + MainActivity.AUDIO_FILE_PATH + "/" + mFilename +
                " -f wav -acodec mp2 -ac 2 -ar 48000 -ab 256k -write_bext 1 "  + MainActivity.AUDIO_FILE_PATH +"/" ;
        ffmpegCommand = ffmpegCommand.concat(tagFileAsMp2Bwf(mFilename));
        final String[] command = {"-i", MainActivity.AUDIO_FILE_PATH + "/" + mFilename,
                "-f", "wav", "-acodec", "mp2", "-ac", "2", "-ar", "48000", "-ab", "256k", "-write_bext", "1",
                MainActivity.AUDIO_FILE_PATH + "/" + tagFileAsMp2Bwf(mFilename)};
        return execFFmpegBinary(command);

    }

    /**
     * Same as convertWavBwfToMp2Bwf but without -write_bext, so no bext chunk is requested.
     */
    public DownloadHandler convertWavToMp2Bwf(String mFilename) {

        ffmpegCommand = "-i " + MainActivity.AUDIO_FILE_PATH + "/" + mFilename +
                " -f wav -acodec mp2 -ac 2 -ar 48000 -ab 256k "  + MainActivity.AUDIO_FILE_PATH +"/" ;
        ffmpegCommand = ffmpegCommand.concat(tagFileAsMp2Bwf(mFilename));
        final String[] command = {"-i", MainActivity.AUDIO_FILE_PATH + "/" + mFilename,
                "-f", "wav", "-acodec", "mp2", "-ac", "2", "-ar", "48000", "-ab", "256k",
                MainActivity.AUDIO_FILE_PATH + "/" + tagFileAsMp2Bwf(mFilename)};
        return execFFmpegBinary(command);

    }
}
