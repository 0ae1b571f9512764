/*
 * Lets the user pick a start and an end within an audio file with two seek bars, play that range
 * and save a trimmed file. onCreate either hands an FfmpegEncoder conversion (mp2 to wav, or
 * making the named _copy2play.wav) to a DownloadHandler that gets this activity, or, when the wav
 * already exists, calls restUIStuff directly. restUIStuff loads the wave header, sets up the bars
 * and the MediaPlayer, and resets the range to the whole file. The bars move fromMilliseconds,
 * toMilliseconds and endAt; start pauses playback at endAt. Saving sends the range to ffmpeg for
 * mp2 or BWF sources, or to AudioFile for plain wavs, and converts an mp2 source back afterwards.
 */
package com.mitavia.uplinkixm.app.waveform;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavia.uplinkixm.app.MainActivity;
import com.mitavia.uplinkixm.app.R;
import com.musicg.wave.Wave;
import com.musicg.wave.WaveHeader;
import com.mitavia.uplinkixm.app.Utils.AudioFile;
import com.mitavia.uplinkixm.app.Utils.DownloadHandler;
import com.mitavia.uplinkixm.app.Utils.FfmpegEncoder;
import com.mitavia.uplinkixm.app.Utils.MyMediaController;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own media player control, so MyMediaController drives playback through the overrides
 * below.
 */
public class TrimmarkerEditActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, SeekBar.OnSeekBarChangeListener {
    private Handler handler = new Handler();

    private String fileName;
    private File audioFile;
    private MediaPlayer mediaPlayer;
    private MyMediaController mediaControllerTweak;

    /**
     * Whole length in ms; also the max of both seek bars.
     */
    private int durationMilliseconds;
    /**
     * Playback stop position in ms, kept equal to toMilliseconds by the right bar.
     */
    private int endAt;
    private long fromMilliseconds;
    private long toMilliseconds;

    private WaveHeader waveHeader;
    private Wave wave;

    private Runnable stopPlayerTask;
    private Runnable runnable;

    private MediaMetadataRetriever metaRetriver;

    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView fadeLeftTextView;
    private TextView fadeRightTextView;
    private SeekBar seekBarLeft;
    private SeekBar seekBarRight;

    /**
     * False when the started file was an mp2; each save then converts the trimmed wav back to mp2.
     */
    public boolean isWavFile = true;

    private DownloadHandler downloadHandler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweak);
        fileName = getIntent().getStringExtra("selectedAudioFile");
        metaRetriver = new MediaMetadataRetriever();
        // getFileExtension gives "" for a name with no dot or only a leading dot, so such names go
        // to the other branches.
        if (getFileExtension(fileName).equalsIgnoreCase("mp2")) {
            isWavFile = false;
            FfmpegEncoder enc = new FfmpegEncoder(this);
            downloadHandler = enc.convertFromMp2ToWav(fileName, FfmpegEncoder.tagFileForTrim(fileName));
            downloadHandler.setActivity(this);
            // From here on, fileName names the converted wav.
            fileName = FfmpegEncoder.tagFileForTrim(fileName.replaceAll(".mp2", ".wav"));

        }
        else if (!new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName).exists()) {
            // The named _copy2play.wav is made first from the mp2 or the MPEG-BWF wav.
            try {
                // Example: "take_copy2play.wav" gives the source "take.wav", or "take.mp2" when
                // is_mp2 is set.
                downloadHandler = new FfmpegEncoder(this).convertFileToWav(getIntent().getBooleanExtra("is_mp2", false) ? fileName.replace("_copy2play.wav", ".mp2") : fileName.replace("_copy2play", ""), null, null);
                downloadHandler.setActivity(this);
            } catch (IOException e) {
                // On failure only the stack trace is printed; restUIStuff is not called from this
                // branch.
                e.printStackTrace();
            }
        }
        else  restUIStuff();

    }

    /**
     * Public, and called again after a plain wav trim so the screen reloads the trimmed file.
     */
    public void restUIStuff () {

        audioFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName );
        wave = new Wave(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
        waveHeader = wave.getWaveHeader();
        metaRetriver.setDataSource(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
        // Reset so that a later save without moving the left bar counts from the file start.
        fromMilliseconds = 0;
        initializeUI();



        // Posted by start to pause once endAt is reached.
        stopPlayerTask = new Runnable() {
            @Override
            public void run() {
                mediaPlayer.pause();
            }
        };
    }

    private void initializeUI() {
        seekBarLeft = (SeekBar)findViewById(R.id.seekBarLeft);
        seekBarRight = (SeekBar)findViewById(R.id.seekBarRight);

        fadeLeftTextView = (TextView) findViewById(R.id.fadeLeftTextView);
        fadeRightTextView = (TextView) findViewById(R.id.fadeRightTextView);
        TextView endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
        TextView startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);

        TextView fileNameTextView = (TextView)findViewById(R.id.fileNameTextView);
        fileNameTextView.setText(audioFile.getName().replaceAll("_copy2trim", ""));


        seekBarLeft.setOnSeekBarChangeListener(this);
        seekBarRight.setOnSeekBarChangeListener(this);
        // Rotated so the right bar fills from the end: progress p marks an end at max minus p.
        seekBarRight.setRotation(180);

        // get duration of audio file
        int duration = (int)((waveHeader.getSubChunk2Size() * 1000L) / waveHeader.getByteRate());

        // The header length is data bytes times 1000 over the byte rate (1,764,000 bytes at
        // 176,400 bytes/s gives 10000 ms); below 100 ms the retriever's duration in ms is parsed
        // instead.
        if(duration < 100) {
            duration = Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }

        durationMilliseconds = duration;
        toMilliseconds = durationMilliseconds;

        // set duration in textview (time static)
        endTimeTextView.setText(millisecondsToTimeString(duration));

        seekBarLeft.setMax(duration);
        seekBarRight.setMax(duration);
        // Both bars at 0 select the whole file.
        seekBarRight.setProgress(0);
        seekBarLeft.setProgress(0);

        endAt = seekBarRight.getMax();

        initializeMediaPlayer();
    }

    private void initializeMediaPlayer() {
        // Releases the player of an earlier restUIStuff call before making a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().toString() + "/" + audioFile.getName());
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaControllerTweak = new MyMediaController(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //============================================================================
    // Controlling UI elements for media player.
    //============================================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void start() {
        mediaPlayer.start();
        // Drops any pending pause so a restart is not cut short by the earlier timer.
        handler.removeCallbacks(stopPlayerTask);
        // Playback is paused once the selected range has played, timed from the play position. From
        // 2000 and endAt 7500 gives a pause after 5500 ms.
        handler.postDelayed(stopPlayerTask, endAt - mediaPlayer.getCurrentPosition());
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    //============================================================================
    // Overriding methods to controll defualt values and interaction with AudioFile.
    //============================================================================

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(getClass().getSimpleName(), "onPrepared");
        // Binds the controller to the layout view and to this activity's playback methods.
        mediaControllerTweak.setAnchorView(findViewById(R.id.mediaControllerTweak));
        mediaControllerTweak.setMediaPlayer(this);
        runnable = new Runnable() {
            public void run() {
                mediaControllerTweak.setEnabled(true);
                mediaControllerTweak.show();
            }
        };
        // Posted so the controller is shown in a later pass of the main thread's loop, not inside
        // the callback.
        handler.post(runnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(mediaPlayer != null) {
            switch (seekBar.getId()) {
                case R.id.seekBarLeft:
                    // Set from
                    fadeLeftTextView.setText(millisecondsToTimeString(progress));
                    // Label x is the bar's left edge plus padding plus the progress share of the
                    // rest: left 0, padding 20, right 1020, progress 2500 of 10000 gives 20 + 1000
                    // * 0.25 = 270. The long cast keeps the product from overflowing int.
                    int x = (seekBarLeft.getLeft() + seekBarLeft.getPaddingLeft());
                    x = x + (int) (((long) (seekBarLeft.getRight() - x) * seekBarLeft.getProgress()) / seekBarLeft.getMax());
                    fadeLeftTextView.setX(x);

                    // Moves playback to the new start, so the next play begins there.
                    mediaPlayer.seekTo(progress);
                    fromMilliseconds = progress;
                    break;
                case R.id.seekBarRight:
                    // Set to
                    int currentProgress = seekBar.getMax() - progress;
                    fadeRightTextView.setText(millisecondsToTimeString(currentProgress));
                    int y = (seekBarRight.getLeft() + seekBarRight.getPaddingLeft());
                    // Uses max minus progress so the label follows the rotated thumb.
                    y = y + (int) (((long) (seekBarRight.getRight() - y) * (seekBarRight.getMax() - seekBarRight.getProgress())) / seekBarRight.getMax());
                    y -= 120;
                    fadeRightTextView.setX(y);

                    endAt = currentProgress;
                    toMilliseconds = currentProgress;
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void trimAudioFileAndSave(View view) {
        // The range still covers the whole file, so nothing is saved.
        if (fromMilliseconds == 0 && toMilliseconds == durationMilliseconds) {
            showFileAllreadySavedDialog();

        } else {
            // The whole seconds cancel, so start is fromMilliseconds in seconds: 2500 ms gives
            // 2.5.
            double start = (TimeUnit.MILLISECONDS.toSeconds(fromMilliseconds) + TimeUnit.MILLISECONDS.toMillis(fromMilliseconds) * 0.001) - (TimeUnit.SECONDS.toSeconds(TimeUnit.MILLISECONDS.toSeconds(fromMilliseconds)));
            // Seconds cut from the tail, duration minus end: 10000 and 7500 ms give 2.5.
            double end = (TimeUnit.MILLISECONDS.toSeconds(durationMilliseconds) + TimeUnit.MILLISECONDS.toMillis(durationMilliseconds) * 0.001) - (TimeUnit.SECONDS.toSeconds(TimeUnit.MILLISECONDS.toSeconds(durationMilliseconds)))-((TimeUnit.MILLISECONDS.toSeconds(toMilliseconds) + TimeUnit.MILLISECONDS.toMillis(toMilliseconds) * 0.001) - (TimeUnit.SECONDS.toSeconds(TimeUnit.MILLISECONDS.toSeconds(toMilliseconds))));

            boolean isMp2 = getIntent().getBooleanExtra("is_mp2", false);
            // Any one of the three extras sends the trim through ffmpeg.
            if (isMp2 || getIntent().getBooleanExtra("is_bwf", false) || getIntent().getBooleanExtra("is_mp2_bwf", false)) {
                // ffmpeg's trims take the end position in seconds, not the seconds cut from the tail.
                FfmpegEncoder enc = new FfmpegEncoder(this);
                downloadHandler = isMp2 ? enc.trimMp2AudioFile(fileName, start, toMilliseconds * 0.001) : enc.trimWavAudioFile(fileName, start, toMilliseconds * 0.001);
                // The handler gets the source kind and name along with this activity.
                downloadHandler.isMp2Trim = isMp2;
                downloadHandler.isTrimBwf = getIntent().getBooleanExtra("is_bwf", false);
                downloadHandler.isTrimMp2Bwf = getIntent().getBooleanExtra("is_mp2_bwf", false);
                downloadHandler.fileName = fileName;
                downloadHandler.setActivity(this);
            } else {
                // AudioFile takes the start and the seconds cut from the tail, computed as end
                // above.
                AudioFile.trimAudioFile(audioFile.getName(), start, end);
                // The screen now shows the trimmed file, so a further save cuts from it.
                restUIStuff();
            }
            if (!isWavFile) {

                FfmpegEncoder enc = new FfmpegEncoder(this);
                // The trimmed .wav is turned back into an mp2 named like the source without the
                // tag, on every save.
                downloadHandler = enc.convertFromWavToMp2(fileName, cutFileExtension(fileName).replace("_copy2trim", ""));
                downloadHandler.setActivity(this);

            }
            showFileSuccessfullySaved();
        }
    }

    /**
     * The name shown drops only the last extension.
     */
    public void showFileSuccessfullySaved() {
        String completeFileName = cutFileExtension(audioFile.getName());
        Toast toast = Toast.makeText(this, "'" + completeFileName + "' successfully trimed and saved", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }



    protected void showFileAllreadySavedDialog() {


        // The toast shows the full file name, extension included.
        Toast toast = Toast.makeText(this, "No changes to save for '" + audioFile.getName() + "'", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private String millisecondsToTimeString(int duration) {
        // Formats as minutes, seconds and milliseconds: 65,432 ms gives "01:05.432". Minutes are
        // not capped at 59.
        return String.format("%02d:%02d.%03d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)), TimeUnit.MILLISECONDS.toMillis(duration) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(duration)));
    }

    /**
     * Returns null for a null or empty path or one with no dot; "a.b.wav" gives "a.b".
     */
    private String cutFileExtension(String path) {
        if (path != null && path.length() > 0) {
            int dot = path.lastIndexOf(".");
            if (dot != -1) {
                return path.substring(0, dot);
            }
        }
        return null;
    }

    /**
     * Unlike cutFileExtension, a dot at index 0 counts as none: ".wav" gives "".
     */
    private String getFileExtension(String path) {
        String extension = "";

        int i = path.lastIndexOf('.');

        if ( i > 0 ) {
            extension = path.substring(i+1);
        }
        return extension;
    }

    public void deleteCopiedFile () {
        audioFile.delete();
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending pause and controller runnables so none runs after the player is
        // released.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        try {
            metaRetriver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File externalStoragedir = Environment.getExternalStorageDirectory();
        // listFiles is used only for the filter's side effect; the filter returns false for every
        // name, so nothing is listed.
        externalStoragedir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Deletes, in the external storage root, each mp2, wav or bwf file (extension in
                // any case) whose name contains "_copy2trim".
                if ((name.toLowerCase().endsWith(".mp2") || name.toLowerCase().endsWith(".wav") || name.toLowerCase().endsWith(".bwf")) && name.contains("_copy2trim")) {
                    File f = new File(dir, name);
                    f.delete();                                                                     // file to be deleted.
                }
                return false;
            }

        });
    }

}
