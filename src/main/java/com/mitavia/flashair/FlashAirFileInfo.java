package com.mitavia.flashair;

import java.util.Calendar;

/**
 * One entry of a FlashAir folder list (command.cgi?op=100).
 */
public class FlashAirFileInfo {

    /** The folder holding the entry, as the card gives it (e.g. "/iXm/sub"). */
    public String mDir;
    public String mFileName;
    /** FAT attribute bits: 16 marks a folder, 32 an archive (plain) file. */
    public int mAttribute;
    /** Date and time of the entry, local time. */
    public Calendar mCalendar;
}
