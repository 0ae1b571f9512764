/*
 * Holds the name, info text, format and the saved and sent flags of one audio list entry, and
 * orders entries by the day at the start of their file name. setName records that day whenever the
 * name starts with a dddd-dd-dd pattern, and compareTo parses it so that newer days come first.
 */
package com.mitavia.uplinkixm.app.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Information for one entry in the audio file list, sortable by the day in its file name
 */
public class AudioListModel implements Comparable<AudioListModel> {
    private String name;
    private String info;
    private String format = null;
    private boolean saved = false;
    private boolean send = false;

    /**
     * Null until a name with a leading day is set or setDayOfFile is called; setName leaves an
     * earlier value in place when the new name has no day.
     */
    private String dayOfFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d.*$")) {
            this.dayOfFile = AudioFile.getDayFromFilename(name);
        }
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public String getDayOfFile() {
        return dayOfFile;
    }

    public void setDayOfFile(String dayOfFile) {
        this.dayOfFile = dayOfFile;
    }

    @Override
    public int compareTo(AudioListModel audioListModel) {
        int compareValue = 0;
        if (dayOfFile != null && audioListModel.getDayOfFile() != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date thisDate = null;
            Date compareToDate = null;
            try {
                thisDate = simpleDateFormat.parse(dayOfFile);
                compareToDate = simpleDateFormat.parse(audioListModel.getDayOfFile());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If this day is later than the other, Date.compareTo gives a positive value, which
            // the negation turns negative, so this entry sorts first.
            compareValue = thisDate.compareTo(compareToDate);
            // Reverse the date sorting
            compareValue = -compareValue;
        } else if (dayOfFile != null || audioListModel.getDayOfFile() != null) {
            // An entry without a day sorts after every dated one.
            compareValue = dayOfFile == null ? 1 : -1;
        }

        // Stays 0 when neither entry has a day.
        return compareValue;
    }
}
