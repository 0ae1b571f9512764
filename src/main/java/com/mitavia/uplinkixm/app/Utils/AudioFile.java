/*
 * Holds the title of one audio file and provides static helpers that trim a WAV file in place with
 * the musicg library, and that split a leading yyyy-MM-dd day off a file name.
 */
package com.mitavia.uplinkixm.app.Utils;

import android.os.Environment;

import com.musicg.wave.Wave;
import com.musicg.wave.WaveFileManager;

/**
 * This class stores information about one Audio file
 */
public class AudioFile {

    private String titel;

    public String getTitel() {
        return titel;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    public static void trimAudioFile(String fileName, double start, double end) {
        String fileCompletePath = Environment.getExternalStorageDirectory().toString() + "/" + fileName;
        Wave wave = new Wave(fileCompletePath);
        wave.trim(start, end);
        WaveFileManager wfm = new WaveFileManager(wave);
        // Saves to the same path it was read from, so the trimmed audio replaces the untrimmed
        // file.
        wfm.saveWaveAsFile(fileCompletePath);
    }

    public static String removeDayFromFilename(String fileName) {
        String newFileName;
        if (fileName.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d.*$")) {
            // Drops the ten characters of the leading day, so a day followed by "_a.wav" leaves
            // "_a.wav".
            newFileName = fileName.substring(10);
        } else {
            newFileName = fileName;
        }

        return newFileName;
    }

    public static String getDayFromFilename(String fileName) {
        // Callers must pass a name of at least ten characters; the first ten are taken as the day.
        return fileName.substring(0, 10);
    }
}
