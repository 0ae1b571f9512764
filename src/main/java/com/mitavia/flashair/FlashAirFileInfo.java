package com.mitavia.flashair;

import java.util.Calendar;

/**
 * One entry of a FlashAir folder list (command.cgi?op=100).
 */
public class FlashAirFileInfo {

    /** The folder holding the entry, without the leading "/" (e.g. "iXm/sub"), like the dirs passed to FlashAirUtils.getFileList. */
    public String mDir;
    public String mFileName;
    /** FAT attribute bits: 16 marks a folder, 32 an archive (plain) file. */
    public int mAttribute;
    /** Date and time of the entry, local time. */
    public Calendar mCalendar;
}
