/*
 * Shows the audio recordings kept in the folders under the card's top folder, newest first, and
 * lets the user play a recording or save it to the device's external storage. listDirectory builds
 * the rows on a background thread and swaps them in on the main thread. A tap either plays a
 * temporary "_copy2play" copy that already exists or has DownloadManager fetch one, and the
 * onComplete receiver then starts playback through FfmpegEncoder. saveFile looks the file up on
 * the card, queues a dated permanent copy and posts to downloadHandler, which records the save in
 * the info file and lists the folders again. The tapped name, the found path and the file's date
 * live in shared fields that these background tasks write and later steps read. onCreate registers
 * the receiver and onDestroy unregisters it, and onDestroy also deletes temporary copies that
 * FfmpegEncoder does not report as kept.
 */
package com.mitavia.uplinkixm.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitavia.flashair.FlashAirFileInfo;
import com.mitavia.flashair.FlashAirUtils;
import com.mitavia.uplinkixm.app.Utils.AudioListModel;
import com.mitavia.uplinkixm.app.Utils.FfmpegEncoder;
import com.mitavia.uplinkixm.app.Utils.MyMediaController;
import com.mitavia.uplinkixm.app.Utils.example.FileListAdapter;
import com.mitavia.uplinkixm.app.Utils.example.RcBwfInfoExample;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own MediaPlayerControl, so the controller's buttons act on mediaPlayer,
 * which must be set through setMediaPlayer before the controller is used.
 */
public class IxmConnectedActivity extends Activity implements AdapterView.OnItemClickListener, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

    private static final String TAG = IxmConnectedActivity.class.getSimpleName();
    private ListView lv;
    /**
     * Name of the last tapped row with a dot that does not end in ".cup". The onComplete receiver
     * reads the current value, and each save task copies it when the task is created.
     */
    String fileToDownload;
    String downloadPath;
    String downloadFileName;
    /**
     * lastIndex and lastTop hold the scroll position that setPositionFromListView records and that
     * onPostExecute of each listing restores.
     */
    private int lastTop;
    private int lastIndex;
    public static final int MSG_DOWNLOADED = 0;
    /**
     * These codes are handled by downloadHandler and posted from onPostExecute of saveFile.
     */
    private static final int MSG_FILE_ALLREADY_DOWNLOADED = 1;
    private static final int MSG_SAVED = 2;
    private Handler downloadHandler;
    /**
     * dateOfDownloadedFile and dayOfFile are set only when the file is found inside a subfolder.
     * dayOfFile is the "yyyy-MM-dd" day that is placed directly in front of a file name, with no
     * separator, to name saved copies and info-file keys.
     */
    private Date dateOfDownloadedFile;
    private String dayOfFile;
    private ProgressBar mProgress;
    private String BASE_URL = "http://flashair/";

    private MyMediaController mediaController;
    private MediaPlayer mediaPlayer;
    /**
     * Main-thread handler that onPrepared uses to show the controller. It is cleared on each tap
     * and in onStop, so a queued show cannot run after playback is gone.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private Button dropdown;

    /**
     * Lets the anonymous tasks, listeners and receiver pass the activity where "this" would mean
     * the inner object.
     */
    public IxmConnectedActivity ixmConnectedActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected);

        // initialise members
        lv = (ListView) findViewById(R.id.listView);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Registered here and unregistered in onDestroy. The receiver does not check a download
        // id, so downloads queued by either saveFile or saveFileAndPlay start playback when they
        // finish.
        registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mProgress = (ProgressBar) findViewById(R.id.connectedProgressBar);

        dropdown = (Button) findViewById(R.id.menu);

        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

        ixmConnectedActivity = this;

        // The list is still empty at this point, so lastIndex and lastTop both become 0.
        setPositionFromListView();

        listRootDirectory();

        // Created on the main thread, so the messages that onPostExecute posts are handled there.
        downloadHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FILE_ALLREADY_DOWNLOADED:
                        showFileAllreadySavedDialog((String) msg.obj);
                        break;
                    case MSG_SAVED:
                        showFileSuccessfullyDownloaded((String) msg.obj);
                        /*
                         * After the file was saved, the file name and its date
                         * get written to a text file and then the root
                         * directory gets listed again.
                         */

                        createInfoFileAndInfo(dayOfFile
                                + msg.obj);
                        // The scroll position is recorded before relisting, so the list comes back
                        // at the same row with its saved flag updated.
                        setPositionFromListView();
                        listRootDirectory();
                        break;
                }
            }
        };

    }


    /**
     * Records the first visible row and how far its top sits from the list's top padding. For
     * example, row 4 scrolled 30 px above the padding gives lastIndex 4 and lastTop -30, which
     * setSelectionFromTop later puts back exactly.
     */
    private void setPositionFromListView() {
        lastIndex = lv.getFirstVisiblePosition();
        // Set the top position of the first row
        View v = lv.getChildAt(0);
        lastTop = (v == null) ? 0 : (v.getTop() - lv.getPaddingTop());

    }


    /**
     * Appends the name of a saved file and its date to the info file.
     *
     * @param fileToDownload day of the file followed by the file name
     */

    private void createInfoFileAndInfo(String fileToDownload) {
        if (dateOfDownloadedFile != null) {
            File file = new File(getFilesDir(), getString(R.string.info_file));

            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(file, true);

                Writer writer = new BufferedWriter(new OutputStreamWriter(
                        fileOutputStream, "UTF-8"));
                writer.append(fileToDownload + "&"
                        + dateOfDownloadedFile.toString() + "\n");

                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Returns true when any line of the info file starts with the given key. A missing or
     * unreadable file raises an IOException that is caught, and the method then returns false.
     */
    private boolean checkFileAlreadySaved(String fileName) {
        File file = new File(getFilesDir(), getString(R.string.info_file));

        String line = null;
        String textToGet = null;


        try {
            BufferedReader br = new BufferedReader(new FileReader(file));

            while ((line = br.readLine()) != null) {
                if (line.startsWith(fileName)) {
                    textToGet = line;
                }
            }
            br.close();
        } catch (IOException e) {
        }
        return textToGet != null;
    }

    /**
     * Back walks up one folder level and closes the activity only at rootDir. The menu key is
     * consumed with no action, and every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When in top level directory, back button will close the activity
                if (directoryName.equals(rootDir)) {
                    finish();
                }
                // If any other directory, remove the last part of the path
                else {
                    int index = directoryName.lastIndexOf("/");
                    // Cuts the path at its last "/", for example "iXm/FOLDER" becomes "iXm", and
                    // then lists the parent.
                    directoryName = directoryName.substring(0, index);

                    listDirectory(directoryName);
                }
                break;
            case KeyEvent.KEYCODE_MENU:

                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Sorts the FlashAir files by date, newest first.
     */

    public FlashAirFileInfo[] selectionSort(FlashAirFileInfo[] toSort) {
        int i, j;
        for (i = toSort.length; i > 1; --i) {
            for (j = 0; j < i - 1; ++j) {
                if (toSort[j].mCalendar.before(toSort[j + 1].mCalendar)) {
                    FlashAirFileInfo temp = toSort[j];

                    toSort[j] = toSort[j + 1];
                    toSort[j + 1] = temp;

                }
            }
        }
        return toSort;
    }

    /**
     * Top folder on the card. The listing and both save tasks search only this folder and its
     * direct subfolders.
     */
    String rootDir = "iXm";
    /**
     * Reads the files of the SD card and lists the files of its folders on
     * the display.
     */
    FileListAdapter fileListAdapter;

    /**
     * Resets directoryName so that Back at this level closes the activity.
     */
    public void listRootDirectory() {
        directoryName = rootDir;
        listDirectory(directoryName);
    }

    /**
     * Card folder paths of the listed files, without duplicates. It is rebuilt on the background
     * thread by each listing.
     */
    private ArrayList<String> directories;

    /**
     * Rows come only from files inside the subfolders of dir. Files directly in dir pass the
     * filter below but add no row. When the card returns no list for dir, the listing shown is
     * empty.
     */
    public void listDirectory(final String dir) {

        new AsyncTask<Void, Void, Void>() {
            // The listing is built here and shown in onPostExecute, so a tap meanwhile still
            // finds the rows that are on the screen.
            private ArrayList<AudioListModel> listedModels;

            @Override
            protected Void doInBackground(Void... params) {

                listedModels = new ArrayList<AudioListModel>();
                directories = new ArrayList<String>();

                List<FlashAirFileInfo> mRootList = FlashAirUtils.getFileList(dir);
                assert mRootList != null;

                if (mRootList != null) {
                    FlashAirFileInfo[] mRoot = mRootList.toArray(new FlashAirFileInfo[mRootList.size()]);
                    FlashAirFileInfo[] mSortedRoot = selectionSort(mRoot);


                    for (int i = 0; i < mSortedRoot.length; i++) {
                        // && binds tighter than ||, so folders always pass. Other entries pass
                        // only when the name has a dot and does not end in ".cup".
                        if ((mSortedRoot[i].mAttribute == 16) || (mSortedRoot[i].mFileName.contains(".")) && !(mSortedRoot[i].mFileName.endsWith(".cup"))) {
                            // attribute 16 marks a directory
                            if (mSortedRoot[i].mAttribute == 16) {
                                String newDir = dir + "/"
                                        + mSortedRoot[i].mFileName;
                                List<FlashAirFileInfo> mDirList = FlashAirUtils.getFileList(newDir);
                                assert mDirList != null;
                                // A folder that the card does not list is skipped, as the root is.
                                if (mDirList == null) {
                                    continue;
                                }

                                FlashAirFileInfo[] mDir = mDirList
                                        .toArray(new FlashAirFileInfo[mDirList.size()]);
                                FlashAirFileInfo[] mSortedDir = selectionSort(mDir);
                                for (int j = 0; j < mSortedDir.length; j++) {
                                    // Inside a folder the only test is that the name has a dot, so
                                    // ".cup" files there are listed too.
                                    if (mSortedDir[j].mFileName.contains(".")) {
                                        AudioListModel model = new AudioListModel();

                                        model.setName(mSortedDir[j].mFileName);

                                        Calendar calender = mSortedDir[j].mCalendar;
                                        model.setInfo(buildInfoString(calender));
                                        // The same pattern that the save tasks use for dayOfFile,
                                        // so the keys built here match the records in the info
                                        // file.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        String day = simpleDateFormat.format(mSortedDir[j].mCalendar.getTime());
                                        model.setDayOfFile(day);
                                        // Both the info file and the send-info file are read again
                                        // from disk for every row.
                                        if (checkFileAlreadySaved(day + mSortedDir[j].mFileName)) {
                                            model.setSaved(true);
                                        } else {
                                            model.setSaved(false);
                                        }

                                        setFormatToModel(model, mSortedDir[j].mFileName);
                                        getAndSetSendInfo(model, day + mSortedDir[j].mFileName);
                                        listedModels.add(model);

                                        if (!directories.contains(mSortedDir[j].mDir)) {

                                            directories.add(mSortedDir[j].mDir);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                audioModelList = listedModels;
                // Orders rows by AudioListModel's own natural ordering, after the newest-first
                // sort above.
                Collections.sort(audioModelList);
                fileListAdapter = new FileListAdapter(ixmConnectedActivity, audioModelList, getResources());
                lv.setAdapter(fileListAdapter);
                lv.setOnItemClickListener(ixmConnectedActivity);

                // Restores the scroll position recorded by setPositionFromListView.
                lv.setSelectionFromTop(lastIndex, lastTop);
            }

        }.execute();

    }


    /**
     * Shown from onCancelled of the save tasks when the card gives no folder list.
     */
    private void showConnectionLost() {
        Toast.makeText(IxmConnectedActivity.this, "iXm Connection lost", Toast.LENGTH_LONG).show();
    }

    public ArrayList<AudioListModel> audioModelList = new ArrayList<AudioListModel>();

    /**
     * For example, pattern "d MMM yyyy HH:mm:ss" prints an unpadded day, an English month
     * abbreviation, the year and 24-hour time. Locale.ENGLISH keeps the month names in English
     * whatever the device language.
     */
    private String buildInfoString(Calendar calendard) {
        Date date = calendard.getTime();
        DateFormat df = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.ENGLISH);
        String info = df.format(date);
        return info;
    }

    /**
     * Matches on a substring anywhere in the name, not on the extension. ".mp2" is tested first,
     * so a name that holds both gets the mp2 format. For wav names the result of isWavFileBwf
     * decides: null gives the wav format, "isWavBwf" or "isMp2Bwf" (in any case) gives the bwf
     * format, and any other value leaves the format unset.
     */
    private void setFormatToModel(AudioListModel model, String mFileName) {

        if (mFileName.contains(".mp2")) {
            model.setFormat(getString(R.string.mp2_format));
        } else if (mFileName.contains(".wav")) {
            String bwfFormatString = RcBwfInfoExample.isWavFileBwf(mFileName, false);
            if (bwfFormatString == null) {
                model.setFormat(getString(R.string.wav_format));
            } else if (bwfFormatString.equalsIgnoreCase("isWavBwf") || bwfFormatString.equalsIgnoreCase("isMp2Bwf")) {
                model.setFormat(getString(R.string.bwf_format));
            }
        }

    }


    /**
     * Uses the same prefix scan as checkFileAlreadySaved, but over the send-info file. A missing
     * file, or no matching line, marks the model as not sent.
     */
    private void getAndSetSendInfo(AudioListModel model, String name) {
        File file = new File(getFilesDir(), getString(R.string.send_info));

        String line = null;
        String textToGet = null;

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));

            while ((line = br.readLine()) != null) {
                if (line.startsWith(name)) {
                    textToGet = line;
                }
            }
            br.close();
        } catch (IOException e) {
            model.setSend(false);
        }

        if (textToGet == null) {
            model.setSend(false);
        } else {
            model.setSend(true);
        }


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Playback and the controller callbacks are torn down first, so only one recording plays
        // at a time.
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (mediaController != null)
            mediaController.hideActually();

        handler.removeCallbacksAndMessages(null);

        try {
            AudioListModel tempValues = audioModelList.get(position);
            String downloadFile = tempValues.getName();
            v.setSelected(true);
            // A tapped ".cup" row or a name without a dot leaves fileToDownload unchanged, so the
            // previously tapped file is handled again.
            if (downloadFile.contains(".") && !downloadFile.endsWith(".cup")) {
                fileToDownload = downloadFile;
            }
            // Nothing to handle when no playable row has been tapped yet.
            if (fileToDownload == null) {
                return;
            }
            // When no temporary copy exists, one is downloaded, and playback starts later from the
            // onComplete receiver.
            if (!checkIfFileToPlayAllreadyExists(fileToDownload)) {
                saveFileAndPlay(v);
            } else {
                FfmpegEncoder ffmpegEncoder = new FfmpegEncoder(getApplicationContext());
                try {
                    ffmpegEncoder.playFile(fileToDownload, mediaPlayer, mediaController, ixmConnectedActivity, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // The position may point past audioModelList, which a listing replaces once it is
            // shown.
            Log.e(TAG, "OnItemClick Index out of Bounds Exception", e);
        }


    }


    /**
     * Builds the temporary copy's name by inserting "_copy2play" before the last dot and then
     * turning ".mp2" into ".wav". For example, "take.mp2" becomes "take_copy2play.mp2" and then
     * "take_copy2play.wav" in the external storage root. The name must contain a dot, which
     * onItemClick ensures.
     */
    public boolean checkIfFileToPlayAllreadyExists(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        String newFileName = fileName.substring(0, lastDot) + "_copy2play" + fileName.substring(lastDot);
        File f = new File(Environment.getExternalStorageDirectory().toString() + "/" + newFileName.replaceAll(".mp2", ".wav"));

        return f.exists() && !f.isDirectory();
    }


    /*
     * UI button listeners
     */

    String directoryName = "iXm";

    /**
     * When the phone is on the card's network and that network is not
     * MainActivity.formerNetworkId, it disconnects and re-enables the former network found among
     * the configured ones. LocalFilesActivity opens in every case.
     */
    public void mobileMenu(View view) {

        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int netId = wifi.getConnectionInfo().getNetworkId();
        if (netId == MainActivity.ixmNetworkId) {
            if (netId != MainActivity.formerNetworkId) {
                wifi.disconnect();
                List<WifiConfiguration> netConfig = wifi.getConfiguredNetworks();
                for (WifiConfiguration tmp : netConfig) {
                    if (tmp.networkId != netId) {
                        if (tmp.networkId == MainActivity.formerNetworkId) {
                            netId = tmp.networkId;
                            wifi.enableNetwork(netId, true);
                        }
                    }
                }
            }
        }
        Intent intent = new Intent(this, LocalFilesActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the homepage in whichever app handles ACTION_VIEW for web addresses.
     */
    public void openHomepage(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.mitavia.com"));
        startActivity(intent);

    }

    private DownloadManager downloadManager;
    /**
     * Plays the name held in fileToDownload when the download finishes, so a row tapped in the
     * meantime is what plays.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            FfmpegEncoder ffmpegEncoder = new FfmpegEncoder(getApplicationContext());
            try {
                ffmpegEncoder.playFile(fileToDownload, mediaPlayer, mediaController, ixmConnectedActivity, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Finds fileToDownload on the card in the background. When a dated copy already exists,
     * onPostExecute gets null and shows a toast. Otherwise it queues the download to the external
     * storage root under dayOfFile + name.
     */
    public void saveFile(View view) {
        new AsyncTask<Void, Void, String>() {
            // The file of this save, kept while a later tap changes the activity's fileToDownload.
            private final String fileToDownload = IxmConnectedActivity.this.fileToDownload;

            @Override
            protected String doInBackground(Void... params) {


                List<FlashAirFileInfo> mRootList = FlashAirUtils.getFileList(rootDir);

                assert mRootList != null;
                // Without the card's list nothing is fetched; onCancelled tells the user.
                if (mRootList == null) {
                    // cancel(false) makes AsyncTask call onCancelled on the main thread instead of
                    // onPostExecute.
                    cancel(false);
                    return null;
                }

                FlashAirFileInfo[] mRoot = mRootList.toArray(new FlashAirFileInfo[mRootList.size()]);


                for (int i = 0; i < mRoot.length; i++) {
                    // A match directly in rootDir sets only the path and the name. dayOfFile and
                    // the date keep whatever an earlier search set.
                    if (mRoot[i].mFileName.equals(fileToDownload)) {
                        downloadPath = mRoot[i].mDir;
                        downloadFileName = mRoot[i].mFileName;
                        break;
                    } else if (mRoot[i].mAttribute == 16) {
                        String newDir = rootDir + "/"
                                + mRoot[i].mFileName;

                        List<FlashAirFileInfo> mDirList = FlashAirUtils.getFileList(newDir);

                        assert mDirList != null;
                        if (mDirList == null) {
                            cancel(false);
                            return null;
                        }

                        FlashAirFileInfo[] mDir = mDirList.toArray(new FlashAirFileInfo[mRootList.size()]);


                        for (int j = 0; j < mDirList.size(); j++) {
                            if (mDir[j].mFileName.equals(fileToDownload)) {
                                downloadPath = mDir[j].mDir;
                                downloadFileName = mDir[j].mFileName;
                                dateOfDownloadedFile = mDir[j].mCalendar.getTime();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                dayOfFile = simpleDateFormat.format(dateOfDownloadedFile);
                                // This break leaves only the inner loop. The outer loop goes on,
                                // so a file with the same name in a later folder replaces these
                                // values.
                                break;

                            }
                        }
                    }


                }

                // Checks the same dayOfFile + name that setDestinationInExternalPublicDir below
                // writes to.
                File f = new File(Environment.getExternalStorageDirectory().toString() + "/" + dayOfFile + fileToDownload);
                if (f.exists() && !f.isDirectory()) {
                    // File was already saved on the device!
                    return null;
                } else {
                    // File was not copied to this device yet!
                    // --> copy it!
                    String completeDLPath = downloadPath + "/" + downloadFileName;
                    return completeDLPath;
                }
            }


            @Override
            protected void onCancelled() {
                showConnectionLost();
            }

            @Override
            protected void onPostExecute(String s) {

                if (s == null) {
                    downloadHandler.obtainMessage(MSG_FILE_ALLREADY_DOWNLOADED, fileToDownload).sendToTarget();
                } else {

                    String url = "http://flashair/" + s;

                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    request.setDescription("Download: " + fileToDownload);
                    request.setTitle(fileToDownload);

                    // The notification is hidden, and on Honeycomb and later it is replaced by one
                    // that is shown when the download finishes, and the file is made visible to
                    // the media scanner.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setMimeType("audio/wav");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }

                    // An empty type puts the file in the root of external storage, which is where
                    // the check above looks.
                    request.setDestinationInExternalPublicDir("",
                            dayOfFile + fileToDownload);

                    // get download service and enqueue file
                    downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);

                    // Posted as soon as the download is queued, so the toast and the info-file
                    // record come before the transfer has finished.
                    downloadHandler.obtainMessage(MSG_SAVED, fileToDownload).sendToTarget();
                }
            }
        }.execute();
    }

    /**
     * Runs the same card search as saveFile but always downloads, because onItemClick calls it
     * only when no temporary copy exists. The progress bar is shown before the search starts.
     */
    public void saveFileAndPlay(View view) {
        new AsyncTask<Void, Void, String>() {
            // The tapped file, kept while a later tap changes the activity's fileToDownload.
            private final String fileToDownload = IxmConnectedActivity.this.fileToDownload;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgress.setIndeterminate(true);
                mProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(Void... params) {


                List<FlashAirFileInfo> mRootList = FlashAirUtils.getFileList(rootDir);

                assert mRootList != null;
                // Without the card's list nothing is fetched; onCancelled tells the user.
                if (mRootList == null) {
                    cancel(false);
                    return null;
                }

                FlashAirFileInfo[] mRoot = mRootList.toArray(new FlashAirFileInfo[mRootList.size()]);


                for (int i = 0; i < mRoot.length; i++) {
                    if (mRoot[i].mFileName.equals(fileToDownload)) {
                        downloadPath = mRoot[i].mDir;
                        downloadFileName = mRoot[i].mFileName;
                        break;
                    } else if (mRoot[i].mAttribute == 16) {
                        String newDir = rootDir + "/"
                                + mRoot[i].mFileName;

                        List<FlashAirFileInfo> mDirList = FlashAirUtils.getFileList(newDir);

                        assert mDirList != null;
                        if (mDirList == null) {
                            cancel(false);
                            return null;
                        }

                        FlashAirFileInfo[] mDir = mDirList.toArray(new FlashAirFileInfo[mRootList.size()]);


                        for (int j = 0; j < mDirList.size(); j++) {
                            if (mDir[j].mFileName.equals(fileToDownload)) {
                                downloadPath = mDir[j].mDir;
                                downloadFileName = mDir[j].mFileName;
                                dateOfDownloadedFile = mDir[j].mCalendar.getTime();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                dayOfFile = simpleDateFormat.format(dateOfDownloadedFile);
                                break;

                            }
                        }
                    }


                }

                // When nothing matches, the path is built from the values left by an earlier
                // search.
                String completeDLPath = downloadPath + "/" + downloadFileName;
                return completeDLPath;
            }


            @Override
            protected void onCancelled() {
                showConnectionLost();
            }

            @Override
            protected void onPostExecute(String s) {
                String url = "http://flashair/" + s;

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.setDescription("Download: " + fileToDownload);
                request.setTitle(fileToDownload);

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setMimeType("audio/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                }

                request.setDestinationInExternalPublicDir("",
                        FfmpegEncoder.tagFileAsCopied(fileToDownload).replaceAll(".mp2", ".wav"));

                // get download service and enqueue file
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
            }
        }.execute();
    }

    /**
     * Looks up the MIME type from the name's extension with MimeTypeMap. The result is null when
     * the extension is unknown.
     */
    private String getMimeFromFileName(String fileName) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        return map.getMimeTypeFromExtension(ext);
    }


    /**
     * Each menu entry opens its own screen or action, and every click is reported as handled.
     */
    private void showPopup() {
        PopupMenu popup = new PopupMenu(this, dropdown);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.popup_menu, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_settings) {
                    showSettings();
                } else if (item.getItemId() == R.id.menu_FTP) {
                    showFtp();
                } else if (item.getItemId() == R.id.menu_dropbox) {
                    dropBoxUpload();
                } else if (item.getItemId() == R.id.menu_mail) {
                    sendMail();
                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    public void dropBoxUpload() {
        Intent intent = new Intent(this, DropboxActivity.class);
        startActivity(intent);

    }

    private void showFtp() {
        Intent intent = new Intent(this, FtpActivity.class);
        startActivity(intent);
    }


    private void showSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a share chooser for plain text with a fixed subject, recipient and body, attaching
     * samplefile.txt from the app's private files folder as a file Uri.
     */
    public void sendMail() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        /* Fill it with Data */
        intent.putExtra(Intent.EXTRA_SUBJECT, "Test single attachment");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@mail.example"});
        intent.putExtra(Intent.EXTRA_TEXT, "Mail with an attachment");


        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getFilesDir().toString() + "/samplefile.txt")));

        intent.setType("text/plain");


        startActivity(intent);
    }

    /**
     * These controller callbacks pass straight to mediaPlayer, which must already have been set
     * through setMediaPlayer.
     */
    @Override
    public void start() {
        mediaPlayer.start();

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

    /**
     * Reports no buffering, since playback is of a file on the device.
     */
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

    /**
     * Attaches the controller to its anchor view with this activity as its control. Showing it is
     * posted to handler, so the show runs after this callback returns and can be removed by a new
     * tap or by onStop.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared");
        mediaController.setAnchorView(findViewById(R.id.mediaController));
        mediaController.setMediaPlayer(this);

        runnable = new Runnable() {
            @Override
            public void run() {
                mediaController.setEnabled(true);
                mediaController.show();
            }
        };

        handler.post(runnable);
    }

    /**
     * Releases playback when the activity is hidden and records the scroll position that
     * onResume's listing restores.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mediaPlayer != null)
            mediaPlayer.release();
        if (mediaController != null)
            mediaController.hideActually();
        handler.removeCallbacksAndMessages(null);
        setPositionFromListView();
    }


    public void setMediaController(MyMediaController mediaController) {
        this.mediaController = mediaController;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Deletes temporary copies in the external storage root: readable files, not folders, whose
     * names contain "_copy2play" and end in .mp2, .wav or .bwf in any case. A copy is kept when
     * FfmpegEncoder.checkIfFileAllreadyExists returns true for its untagged name or for the .mp2
     * form of that name. For example, "take_copy2play.wav" is kept if "take.wav" or "take.mp2" is
     * reported.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onComplete);
        File externalStoragedir = Environment.getExternalStorageDirectory();
        File files[] = externalStoragedir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                boolean filter = (name.toLowerCase().endsWith(".mp2") || name.toLowerCase().endsWith(".wav") || name.toLowerCase().endsWith(".bwf")) && name.contains("_copy2play");
                if (filter) {
                    File f = new File(dir, name);
                    // Check if file exists and can be read
                    if (f.canRead() && !f.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        if (files != null) {
            for (File f : files) {
                if (!FfmpegEncoder.checkIfFileAllreadyExists(f.getName().replace("_copy2play", "")) && !FfmpegEncoder.checkIfFileAllreadyExists(f.getName().replace("_copy2play", "").replace(".wav", ".mp2"))) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Shown through MSG_FILE_ALLREADY_DOWNLOADED when the dated copy already exists.
     */
    protected void showFileAllreadySavedDialog(String fileName) {
        Toast toast = Toast.makeText(IxmConnectedActivity.this, "File '" + fileName + "' was allready saved (look in tab ''Mobile'')", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showFileSuccessfullyDownloaded(String fileName) {
        Toast toast = Toast.makeText(IxmConnectedActivity.this, "Download of '" + fileName + "' Successful", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * The only way other classes reach the progress bar that saveFileAndPlay shows.
     */
    public ProgressBar getmProgress() {
        return mProgress;
    }

    /**
     * Lists the folders again on every return to the foreground. On first start this follows the
     * listing onCreate started, so the folders are listed twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listRootDirectory();
    }


}
