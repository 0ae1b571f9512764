/*
 * Lists the audio files at the root of external storage for a list view and records which row
 * positions the user has selected. The constructor scans the directory once and adds each accepted
 * name both to the adapter and to a parallel name list. Selection changes update a
 * position-to-flag map and redraw the list.
 */
package com.mitavia.uplinkixm.app.Utils;

import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.mitavia.uplinkixm.app.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Adapter that lists the names of the audio files found in the external storage
 * and keeps track of the selected positions
 */
public class AudioFileListAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * Keyed by row position. A position set to false stays in the map, unlike one passed to
     * removeSelection.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
    private ArrayList<File> fileList = new ArrayList<File>();
    private ArrayList<String> audioFileList = new ArrayList<String>();

    public AudioFileListAdapter(Context context) {
        super(context, R.layout.simplerow);
        this.context = context;
        findAndAddFiles();
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        // A position that was never set counts as unchecked.
        return result == null ? false : result;
    }

    /**
     * Returns the map's live key view, which includes positions stored as false; after
     * clearSelection this view still refers to the replaced map.
     */
    public Set<Integer> getCurrentCheckedPosition() {
        return mSelection.keySet();
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }

    /**
     * create audioFileList and gets the needed information for the AudioFramentList Adapter
     */
    public void findAndAddFiles(){

        File externalStoragedir = Environment.getExternalStorageDirectory();
        File internalStorageDir = context.getFilesDir();

        File files[] = externalStoragedir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Accepts readable, non-directory files ending in .mp2, .wav or .bwf in any letter
                // case, but not working copies whose names contain _copy2play or _copy2trim.
                return (filename.toLowerCase().endsWith(".mp2") || filename.toLowerCase().endsWith(".wav") || filename.toLowerCase().endsWith(".bwf"))
                        && !(filename.contains("_copy2play") || filename.contains("_copy2trim"))
                        && ((new File(dir,filename)).canRead()
                        && !(new File(dir, filename)).isDirectory());
            }

        });

        // listFiles gives null when the directory can't be listed, and then nothing is added.
        if (files != null) {
            for (File f : files) {
                AudioFile audioFile = new AudioFile();
                // Appends without clearing first, keeping fileList, audioFileList and the adapter
                // items in the same order.
                fileList.add(f);
                audioFile.setTitel(f.getName());
                getAudioFileList().add(audioFile.getTitel());
                add(audioFile.getTitel());
            }
        }
    }

    public ArrayList<String> getAudioFileList() {
        return audioFileList;
    }
}
