package com.mitavia.flashair;

import com.mitavia.uplinkixm.app.Utils.FlashAirRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads folder lists from the FlashAir card at http://flashair/.
 */
public class FlashAirUtils {

    /**
     * Lists a folder of the card, e.g. "iXm" or "iXm/sub" (no leading "/"), from
     * command.cgi?op=100. The card answers "WLANSD_FILELIST", then one line per entry:
     * folder,name,size,attribute,date,time with FAT date and time words.
     *
     * @return the entries, or null when the card cannot be read
     */
    public static List<FlashAirFileInfo> getFileList(String dir) {
        String text = FlashAirRequest.getString("http://flashair/command.cgi?op=100&DIR=/"
                + dir.replace(" ", "%20"));
        String[] lines = text.split("\r?\n");
        if (!lines[0].trim().equals("WLANSD_FILELIST")) {
            return null;
        }
        List<FlashAirFileInfo> list = new ArrayList<FlashAirFileInfo>();
        for (int i = 1; i < lines.length; i++) {
            // Split from the right: the last four fields are numbers, a name may hold commas.
            String[] parts = new String[5];
            String rest = lines[i];
            for (int k = 4; k > 0 && rest.indexOf(',') >= 0; k--) {
                parts[k] = rest.substring(rest.lastIndexOf(',') + 1).trim();
                rest = rest.substring(0, rest.lastIndexOf(','));
            }
            int comma = rest.startsWith("/" + dir + ",") ? dir.length() + 1 : rest.indexOf(',');
            if (parts[1] == null || comma < 0) {
                continue;
            }
            try {
                int date = Integer.parseInt(parts[3]);
                int time = Integer.parseInt(parts[4]);
                FlashAirFileInfo info = new FlashAirFileInfo();
                info.mDir = rest.substring(0, comma);
                info.mFileName = rest.substring(comma + 1);
                info.mAttribute = Integer.parseInt(parts[2]);
                info.mCalendar = Calendar.getInstance();
                info.mCalendar.clear();
                info.mCalendar.set(1980 + (date >> 9), ((date >> 5) & 0xF) - 1, date & 0x1F,
                        time >> 11, (time >> 5) & 0x3F, (time & 0x1F) * 2);
                list.add(info);
            } catch (NumberFormatException e) {
                // not an entry line
            }
        }
        return list;
    }
}
