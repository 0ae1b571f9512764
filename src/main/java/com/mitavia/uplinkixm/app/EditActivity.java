/*
 * Shows one recorded audio file's size, duration, channels, bitrate and BWF metadata, and lets the
 * user rename it, edit the metadata, pick a target among PcmWav, PcmBwf, Mpegbwf and mp2, or start
 * trimming. onCreate reads the file name from the intent and checks the radio button for the
 * detected format, which also sets initialAudioFileFormat and isBwfFormat. It then fills the size
 * and metadata fields. Each later radio change turns the initial and chosen formats into a
 * ConvertFromToFormat value and enables or greys the BWF fields. saveEditFile branches on that
 * value: some branches write BWF data in place through RcBwfWriteExample, while others start an
 * FfmpegEncoder job and hand its DownloadHandler this activity, the file names and a flag. Trim
 * results return through onActivityResult, and the static bwfToSave carries a BWF chunk across the
 * trim.
 */
package com.mitavia.uplinkixm.app;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.musicg.wave.Wave;
import com.musicg.wave.WaveHeader;
import com.mitavia.uplinkixm.app.Utils.AudioFile;
import com.mitavia.uplinkixm.app.Utils.DownloadHandler;
import com.mitavia.uplinkixm.app.Utils.FfmpegEncoder;
import com.mitavia.uplinkixm.app.Utils.bwf.BwfInfo;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBextChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBwf;
import com.mitavia.uplinkixm.app.Utils.example.RcBwfInfoExample;
import com.mitavia.uplinkixm.app.Utils.example.RcBwfWriteExample;
import com.mitavia.uplinkixm.app.waveform.TrimmarkerEditActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class EditActivity extends AppCompatActivity {

    /**
     * Intent extra key under which every startTrimFor* method passes the file name to
     * TrimmarkerEditActivity.
     */
    public static final String SELECTED_AUDIO_FILE = "selectedAudioFile";
    /**
     * Set by setSizeOfFile from AUDIO_FILE_PATH and fileName, and pointed at the new file after a
     * rename or a BWF write. The trim routing and several encoder calls take their file name from
     * it.
     */
    private File audioFile;
    private TextView durationOutput, sizeOutput, channelsOutput, sampleOutput, formatOutput;
    private TextView defaultOriginTime,defaultRandom,serialOutput;
    /**
     * Size in megabytes as computed in setSizeOfFile (bytes / 1024 / 1024); the display text is
     * built there as well.
     */
    private double sizeInMegaByte;
    /**
     * Format of the currently checked radio button. The listener sets it back to null when the
     * user returns to the file's own format.
     */
    private FileFormat convertToFileFormat;
    /**
     * Format detected when the activity opens, from the extension and, for wav, the BWF check; it
     * is null for any other extension.
     */
    private FileFormat initialAudioFileFormat;
    /**
     * saveEditFile finishes the activity at its end only when this is true. Paths that complete
     * synchronously set it, while paths that start an encoder job leave it false.
     */
    private boolean readyToFinishActivity = false;
    /**
     * Null means no format change is pending, and saveEditFile then only renames and/or rewrites
     * metadata.
     */
    private ConvertFromToFormat convertFromToFormat;
    private EditText defaultOriginDate;
    private MediaMetadataRetriever metaRetriver;
    /**
     * Built from the form by createBwfInfo when a BWF target is chosen and dropped by
     * disableBwfFields. The save methods fill it again from the fields before writing it or
     * handing it on.
     */
    private BwfInfo bwfInfo;
    private RelativeLayout relativeLayout;
    private EditText defaultDescription;
    private EditText defaultOriginator;
    private EditText defaultCC;
    private EditText defaultOrg;
    /**
     * Set by textWatcher on any edit to the description, originator, country code or organisation
     * fields; onCreate and onResume clear it after loading.
     */
    private boolean metadataChanged = false;
    private RadioGroup radioGroupFileType;
    private RadioButton radioButtonPcmBwf;
    private RadioButton radioButtonPcmWav;
    private RadioButton radioButtonMpegBwf;
    private RadioButton radioButtonMp2;
    private String fileName;
    /**
     * One watcher instance is shared by all four editable metadata fields.
     */
    private TextWatcher textWatcher;
    private EditText editTitle;
    /**
     * Day prefix of the opened file name, prepended to the target name of every conversion so the
     * new file keeps the same day.
     */
    private String dayOfFile;
    /**
     * Holds this activity for the Intent constructors in the trim starters.
     */
    private EditActivity activity;
    private FfmpegEncoder ffmpegEncoder;
    private ProgressBar mProgress;
    /**
     * True only when isWavFileBwf classified the wav as "isWavBwf" or "isMp2Bwf". It selects both
     * the BWF read in readMethaInformation and the BWF trim route.
     */
    private boolean isBwfFormat = false;
    DownloadHandler handler;
    /**
     * Static, so the RcRiffBwf opened before a BWF trim is still available when onActivityResult
     * runs and when handlers are started; it stays null until startTrimActivity takes a BWF route.
     */
    public static RcRiffBwf bwfToSave = null;

    /**
     * method is called when 'back' button pressed
     */
    public void backToLocal(View v){
        // Closes without saving anything; the View parameter gives it the signature of a layout
        // click handler.
        finish();
    }


    /**
     * Startup order matters: views are bound first, then the name is parsed, the format is
     * detected, the file is sized and finally the metadata is read into the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initializeUI looks up the views.
        setContentView(R.layout.activity_edit);

        // Kept so the trim starters can build intents from inside other callbacks.
        activity = this;
        // One encoder instance serves every conversion started from this screen.
        ffmpegEncoder = new FfmpegEncoder(this);

        // Every later step in onCreate writes into the views looked up here, so this call has to
        // come first.
        initializeUI();

        // read intent extra
        fileName = getIntent().getStringExtra("selectedFile");
        // Example: for a name that carries a day prefix, only that prefix is kept here, and the
        // conversion methods reuse it when they build target names.
        dayOfFile = AudioFile.getDayFromFilename(fileName);

        // set filename into editText
        editTitle.setText(AudioFile.removeDayFromFilename(cutFileExtension(fileName)));
        // check for bwf Format
        setFileExtensionToRadioButton(getFileExtension(fileName));
        // setSizeOfFile assigns audioFile, and setFileExtensionToRadioButton sets
        // isBwfFormat. readMethaInformation needs both, so these three calls must keep this order.
        setSizeOfFile();
        // Fills duration, channels, format and the BWF fields. Setting those texts fires
        // textWatcher, which is why the flag is reset afterwards.
        readMethaInformation();

        // Focuses the layout itself, so none of the edit fields holds focus when the screen opens.
        relativeLayout.requestFocus();
        // Discards the change flag raised by the programmatic field fills above, so that only real
        // user edits trigger a metadata write on save.
        metadataChanged = false;

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes without saving, Menu is consumed with no action, and every other key goes
        // to the default handling.
        boolean result = true;

        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                result = super.onKeyDown(keyCode,event);
                break;
        }

        return result;
    }

    /**
     * initialize the different ui classes
     */
    public void initializeUI(){

        // metadatachanged textwatcher
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title field is not watched; saveEditFile detects a rename by comparing the
                // title text with the original name instead.
                metadataChanged = true;
            }
        };

        // The title field gets no watcher, unlike the four metadata fields below.
        editTitle = (EditText) findViewById(R.id.editTitle);
        defaultDescription = (EditText) findViewById(R.id.defaultDescription);
        defaultDescription.addTextChangedListener(textWatcher);
        defaultOriginator = (EditText) findViewById(R.id.defaultOriginator);
        defaultOriginator.addTextChangedListener(textWatcher);
        // The origin date field is the only metadata field without a watcher; both enableBwfFields
        // and disableBwfFields leave it disabled.
        defaultOriginDate = (EditText) findViewById(R.id.defaultOriginDate);
        defaultCC = (EditText) findViewById(R.id.defaultCC);
        defaultCC.addTextChangedListener(textWatcher);
        defaultOrg = (EditText) findViewById(R.id.defaultOrg);
        defaultOrg.addTextChangedListener(textWatcher);
        radioButtonPcmWav = (RadioButton) findViewById(R.id.radioButtonPcmWav);
        radioButtonPcmBwf = (RadioButton) findViewById(R.id.radioButtonPcmBwf);
        radioButtonMpegBwf = (RadioButton) findViewById(R.id.radioButtonMpegBwf);
        radioButtonMp2 = (RadioButton) findViewById(R.id.radioButtonMp2);
        durationOutput = (TextView) findViewById(R.id.durationOutput);
        sizeOutput = (TextView) findViewById(R.id.sizeOutput);
        channelsOutput = (TextView) findViewById(R.id.channelsOutput);
        sampleOutput = (TextView) findViewById(R.id.sampleOutput);
        formatOutput = (TextView) findViewById(R.id.formatOutput);
        defaultOriginTime= (TextView) findViewById(R.id.defaultOriginTime);
        defaultRandom= (TextView) findViewById(R.id.defaultRandom);
        serialOutput= (TextView) findViewById(R.id.serialOutput);
        relativeLayout = (RelativeLayout) findViewById(R.id.editRelativeLayout);
        radioGroupFileType = (RadioGroup) findViewById(R.id.radioGroupFileType);
        // This listener also fires on programmatic setChecked calls. During startup
        // setFileExtensionToRadioButton checks a button before it assigns initialAudioFileFormat,
        // so that first call matches no branch and leaves convertFromToFormat null.
        radioGroupFileType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // get selected radio button from radioGroup
                RadioButton checkedButton = getCheckedRadioButton();

                // A target of PcmBwf or Mpegbwf enables the BWF fields and a target of PcmWav or
                // mp2 greys them. Each pair of distinct formats maps to exactly one
                // ConvertFromToFormat constant.
                convertToFileFormat = checkFormatToConvertTo(checkedButton);
                // check initial format of file
               if (convertToFileFormat == initialAudioFileFormat) {
                    // On return to the original format, the fields are greyed only for the two
                    // non-BWF formats, so a BWF file keeps its fields editable for metadata
                    // changes.
                    if (convertToFileFormat  == FileFormat.mp2 || convertToFileFormat == FileFormat.PcmWav){
                        disableBwfFields();
                    }
                    // Clearing both values sends saveEditFile down its rename/metadata path
                    // instead of a conversion.
                    convertToFileFormat = null;
                    convertFromToFormat = null;
                }
                else if (initialAudioFileFormat == FileFormat.PcmWav) {

                    // Example: the file opened as PcmWav and the user picks the PcmBwf button.
                    // enableBwfFields then builds a fresh bwfInfo and the pending conversion
                    // becomes PcmWav_2_PcmBwf.
                    if (convertToFileFormat == FileFormat.PcmBwf) {
                        enableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.PcmWav_2_PcmBwf;
                    }
                    else if (convertToFileFormat == FileFormat.mp2) {
                        disableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.PcmWav_2_mp2;
                    }
                    else if (convertToFileFormat == FileFormat.Mpegbwf) {
                        enableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.PcmWav_2_Mpegbwf;
                    }
                }

                else if (initialAudioFileFormat == FileFormat.PcmBwf) {

                    // From PcmBwf, dropping to PcmWav or mp2 greys the fields, while moving to
                    // Mpegbwf keeps them enabled for the chunk that conversion carries.
                    if (convertToFileFormat == FileFormat.PcmWav) {
                        disableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.PcmBwf_2_PcmWav;
                    }
                    else if (convertToFileFormat == FileFormat.Mpegbwf) {
                        enableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.PcmBwf_2_Mpegbwf;
                    }
                    else if (convertToFileFormat == FileFormat.mp2) {
                        disableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.PcmBwf_2_mp2;
                    }
                }

                else if (initialAudioFileFormat == FileFormat.mp2) {

                    // From mp2, both BWF targets enable the fields because the user must supply
                    // the chunk values there.
                    if (convertToFileFormat == FileFormat.Mpegbwf) {
                        enableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.mp2_2_Mpegbwf;
                    }
                    else if (convertToFileFormat == FileFormat.PcmWav) {
                        disableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.mp2_2_PcmWav;
                    }

                    else if (convertToFileFormat == FileFormat.PcmBwf) {
                        enableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.mp2_2_PcmBwf;
                    }
                }

                else if (initialAudioFileFormat == FileFormat.Mpegbwf) {

                    // From Mpegbwf, the PcmBwf target keeps the fields enabled, and the two plain
                    // targets grey them.
                    if (convertToFileFormat == FileFormat.mp2) {
                        disableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.Mpegbwf_2_mp2;
                    }
                    else if (convertToFileFormat == FileFormat.PcmBwf) {
                        enableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.Mpegbwf_2_PcmBwf;
                    }
                    else if (convertToFileFormat == FileFormat.PcmWav) {
                        disableBwfFields();
                        convertFromToFormat = ConvertFromToFormat.Mpegbwf_2_PcmWav;
                    }
                }
            }
        });

        // Shown as indeterminate while an encoder job runs, and hidden through
        // setProgressbarInvisible.
        mProgress = (ProgressBar) findViewById(R.id.editProgressBar);

    }

    /**
     * create the BwfInfo Object and set all fields from the ui elements
     */

    private void createBwfInfo() {
        // Replaces any earlier info object. The country code, organisation code and origination
        // time are not set here, and the conversion methods add them later from the fields.
        bwfInfo = new BwfInfo();
        bwfInfo.setDescription(defaultDescription.getText().toString());
        bwfInfo.setOriginator(defaultOriginator.getText().toString());
        bwfInfo.setOriginationDate(defaultOriginDate.getText().toString());

        // Only the organisation field text goes in as the reference here. The save methods
        // overwrite it with the full composed reference before anything is written.
        bwfInfo.setOriginatorReference(defaultOrg.getText().toString());
        // The time reference starts at zero for every newly built info object.
        bwfInfo.setOriginationTimeReference(BigInteger.ZERO);
    }

    /**
     * enables all bwf format input fields
     */
    private void enableBwfFields() {
        // This runs before the field resets below, so the info object captures the texts as they
        // were before the hints and the new random value are filled in.
        createBwfInfo();

        ((TextView) findViewById(R.id.descriptionView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.originatorView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.originDateView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.originRefView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.countryCodeView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.organisationView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.originTimeView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.randomView)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.serialView)).setTextColor(Color.BLACK);

        defaultDescription.setEnabled(true);
        defaultOriginator.setEnabled(true);
        defaultCC.setEnabled(true);
        defaultOrg.setEnabled(true);
        // Picking a BWF target overwrites the organisation and country code fields with their hint
        // texts, replacing values that were read from the file.
        defaultOrg.setText(defaultOrg.getHint());
        defaultCC.setText(defaultCC.getHint());
        // A new nine-digit random value is drawn each time BWF fields are enabled; it fills the
        // last slot of the originator reference.
        defaultRandom.setText(createRandom());
        // Origination date and time come from the file's entry in the app's info file rather than
        // from the audio file itself.
        Date fileDate = getDateFromInfoFile();

        if (fileDate != null) {
            // The date is split into a "yyyy-MM-dd" day and an "HH:mm:ss" time, such as
            // "14:07:09", to fill the two separate fields.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String theDay = dayFormat.format(fileDate);

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            String    theTime = timeFormat.format(fileDate);

            defaultOriginDate.setText(theDay);
            defaultOriginTime.setText(theTime);
        }
        else {
            // The builders compare the date field with this exact text and fall back to 0000-00-00
            // and 000000 when they find it, so the two texts must stay in step.
            defaultOriginDate.setText("No date found");
            defaultOriginTime.setText("No time found");
        }

        // The origin date stays read-only even when the other BWF fields are editable.
        defaultOriginDate.setEnabled(false);
    }

    /**
     * gets date from the info file by searching for the name of the file in it
     * @return date object
     */
    private Date getDateFromInfoFile() {
        // The info file sits in the app's private files directory under the name given by the
        // string resource, with one line per recording.
        File infoFile = new File(getFilesDir(), getString(R.string.info_file));
        String toFileContent = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(infoFile));
            String line;
            // The loop does not stop at a match, so when several lines start with the file name
            // the last of them supplies the date.
            while ((line = br.readLine()) != null) {
                if (line.startsWith(fileName)) {
                    toFileContent = line;
                }
            }
            br.close();
        }
        catch (IOException e) {
        }

        // A missing info file, a read error or no matching line all end up here and give null,
        // which enableBwfFields shows as "No date found".
        if (toFileContent == null) {
            return null;
        }
        //cut information
        int seperatorIndex = toFileContent.indexOf("&");
        // Takes the text after the first '&' and removes the first "MESZ " from it. Without an
        // '&', indexOf gives -1 and the whole line is parsed.
        String dateString = toFileContent.substring(seperatorIndex + 1, toFileContent.length()).replaceFirst("MESZ ", "");

        // Locale.ENGLISH lets the English day and month names parse on any device locale.
        DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            // A parse failure is logged and null is returned, which callers treat the same as a
            // missing entry.
            Log.e(getClass().getSimpleName(), "Error parsing date: ", e);
        }

        return date;
    }

    /**
     * disables all bwf format input fields
     */
    private void disableBwfFields() {
        // Only a BWF target rebuilds the info object, in enableBwfFields, so after this call the
        // save path holds no stale chunk values.
        bwfInfo = null;

        ((TextView) findViewById(R.id.descriptionView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.originatorView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.originDateView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.originRefView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.countryCodeView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.organisationView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.originTimeView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.randomView)).setTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.serialView)).setTextColor(Color.GRAY);


        defaultDescription.setEnabled(false);
        defaultOriginator.setEnabled(false);
        // Disabling covers the four editable fields plus the date; the time, random and serial
        // views are only greyed.
        defaultOriginDate.setEnabled(false);
        defaultCC.setEnabled(false);
        defaultOrg.setEnabled(false);


    }

    /**
     * check for file format selected in the radio group
     * @param checkedButton
     * @return
     */
    private FileFormat checkFormatToConvertTo(RadioButton checkedButton) {
        // The buttons are compared by reference. Null comes back when no format button is checked.
        return checkedButton == radioButtonPcmBwf ? FileFormat.PcmBwf :
                checkedButton == radioButtonPcmWav ? FileFormat.PcmWav :
                        checkedButton == radioButtonMp2 ? FileFormat.mp2 :
                                checkedButton == radioButtonMpegBwf ? FileFormat.Mpegbwf : null;
    }

    /**
     * cuts the '.wav' or '.mp2' extension from the filename
     * @param fileName filename string
     * @return the wanted string
     */
    public String cutFileExtension(String fileName) {
        // Cuts at the last dot, so "take.one.wav" becomes "take.one". It returns null for a null
        // or empty name or for a name without a dot.
        if ((fileName != null) && (fileName.length() > 0)) {
            int endIndex = fileName.lastIndexOf(".");
            if (endIndex != -1)  {
                return fileName.substring(0, endIndex);
            }
        }
        return null;
    }

    private String getFileExtension(String fileName) {
        String extension = "";
        // Only a dot after the first character counts, so ".wav" and "wav" both yield "". Example:
        // "take.mp2" gives "mp2".
        int i = fileName.lastIndexOf('.');

        if (i > 0) {
            extension = fileName.substring(i+1);
        }
        return extension;
    }

    /**
     * Same dot rule, but the dot is kept, so "take.mp2" gives ".mp2". Rename uses it to keep the
     * extension, and trim routing uses it to tell mp2 from wav.
     */
    private String getFileExtensionWithDot(String fileName) {
        String extension = "";
        int i = fileName.lastIndexOf('.');

        if (i > 0) {
            extension = fileName.substring(i);
        }
        return extension;
    }



    private void setFileExtensionToRadioButton(String fileExtension) {
        // The comparison ignores case. Any extension other than mp2 or wav checks no button and
        // leaves initialAudioFileFormat null.
        if (fileExtension.equalsIgnoreCase("mp2")) {
            // setChecked fires the group listener while initialAudioFileFormat is still unset, so
            // that listener call leaves no pending conversion.
            radioButtonMp2.setChecked(true);
            initialAudioFileFormat = FileFormat.mp2;
            disableBwfFields();
        }
        else if (fileExtension.equalsIgnoreCase("wav")) {

            // Null means a plain wav. Otherwise the returned text, "isWavBwf" or "isMp2Bwf", names
            // the kind of BWF file.
            String bwfFormatString = RcBwfInfoExample.isWavFileBwf(fileName, false);

            if (bwfFormatString == null) {
                radioButtonPcmWav.setChecked(true);
                initialAudioFileFormat = FileFormat.PcmWav;
                disableBwfFields();
            }
            else {

                // Each comparison calls the check again on the file. Neither BWF branch greys the
                // fields, so a BWF file opens with editable metadata.
                if (RcBwfInfoExample.isWavFileBwf(fileName,false).equalsIgnoreCase("isWavBwf")) {
                    radioButtonPcmBwf.setChecked(true);
                    initialAudioFileFormat = FileFormat.PcmBwf;
                    // Set only here, for either BWF kind.
                    isBwfFormat = true;
                }

                if (RcBwfInfoExample.isWavFileBwf(fileName,false).equalsIgnoreCase("isMp2Bwf")) {
                    radioButtonMpegBwf.setChecked(true);
                    initialAudioFileFormat = FileFormat.Mpegbwf;
                    isBwfFormat = true;
                }
            }
        }
    }

    /**
     * get meta information from file and write it into the fields
     */
    private void readMethaInformation() {
        // Reads the container metadata from the audio directory path. The calls below depend on
        // this source for the bitrate and for the fallback durations.
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(MainActivity.AUDIO_FILE_PATH+"/" + fileName);
        long duration;
        // for wav files the duration is calculated from the wave header
        if (getFileExtension(fileName).equalsIgnoreCase("wav")) {
            // The wave header is read from the file of this name under the external storage root.
            String fileWavTest = Environment.getExternalStorageDirectory().toString() + "/" + fileName;
            try {
                WaveHeader header = new Wave(fileWavTest).getWaveHeader();
                channelsOutput.setText(String.valueOf(header.getChannels()));
                // Duration in ms equals data bytes * 1000 / byte rate. Example: 1,764,000 bytes at
                // 176,400 bytes/s gives 10,000 ms. The long literal makes the product a long.
                duration = header.getSubChunk2Size() * 1000l / header.getByteRate();
                // Header durations under 100 ms are replaced by the retriever's value.
                if (duration < 100) {
                    duration = getRetrieverDuration();
                }
            } catch (OutOfMemoryError e) {
                // If reading the wave runs out of memory, the duration falls back to the retriever
                // and the channel count is left as it was.
                duration = getRetrieverDuration();
            }
        }
        else {
            duration = getRetrieverDuration();
        }
        // The format label is the checked button's text, with ".mp2" shown as "MP2" and "MPEG.bwf"
        // as "BWFMP2". Any other label is shown as it is.
        String outputFormat = getExtensionFromRadioGroup();
        if (outputFormat.equalsIgnoreCase(".mp2")) {
            outputFormat = "MP2";
        }
       else  if (outputFormat.equalsIgnoreCase("MPEG.bwf")) {
            outputFormat = "BWFMP2";
        }

        // This local shadows the field and is used only to fill the form, so the field keeps
        // whatever the radio logic set.
        BwfInfo bwfInfo = null;
        if (isBwfFormat) {
            RcRiffBwf rcRiffBwf = new RcRiffBwf(audioFile);
            try {
                // An open failure is only printed, and getBwfInfo is still called on the same
                // object.
                rcRiffBwf.open();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            bwfInfo = RcBwfInfoExample.getBwfInfo(rcRiffBwf);
        }

        try {
            // No retriever duration means no duration is shown at all. BWF files display the
            // retriever's value, and others display the header-based value computed above.
            if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null) {
                durationOutput.setText("Could not read duration");
            }
            else {
                // check if file is bwf format
                if (isBwfFormat) {

                    durationOutput.setText(setDuration(String.valueOf(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                }
                else {
                    durationOutput.setText(setDuration(String.valueOf(duration)));
                }
            }

            // set metadata
            if (bwfInfo != null ) {

                // Empty description, originator or date values are replaced by the field's hint.
                if (!bwfInfo.getDescription().isEmpty()) {
                   defaultDescription.setText(bwfInfo.getDescription());
                }
                else {
                    defaultDescription.setText(defaultDescription.getHint());
                }
                if (!bwfInfo.getOriginator().isEmpty()) {
                    defaultOriginator.setText(bwfInfo.getOriginator());
                }
                else {
                    defaultOriginator.setText(defaultOriginator.getHint());
                }


                if (!bwfInfo.getOriginationDate().isEmpty()) {
                    defaultOriginDate.setText(bwfInfo.getOriginationDate());
                }
                else {
                    defaultOriginDate.setText(defaultOriginDate.getHint());
                }
                // Country and organisation codes use the hint only when the value is null. An
                // empty but non-null value leaves the field as it was.
                if (bwfInfo.getCountryCode() != null) {
                    if (!bwfInfo.getCountryCode().isEmpty()) {
                        defaultCC.setText(bwfInfo.getCountryCode());
                    }
                }
                else {
                    defaultCC.setText(defaultCC.getHint());
                }
                if (bwfInfo.getOrganisationCode() != null) {
                    if (!bwfInfo.getOrganisationCode().isEmpty()) {
                        defaultOrg.setText(bwfInfo.getOrganisationCode());
                    }
                }
                else {
                    defaultOrg.setText(defaultOrg.getHint());
                }
                String originatorReference = bwfInfo.getOriginatorReference();

                // A short reference gets the country code and organisation texts prepended, so the
                // fixed-width split below can still begin with them.
                if (originatorReference.length() < RcRiffBextChunk.ORIGINATOR_REFERENCE_LENGTH) {
                    originatorReference = (defaultCC.getText().toString()+defaultOrg.getText().toString()).concat(originatorReference);
                }
                // Fixed-width split of 2 + 3 + 12 + 6 + 9 = 32 characters. Example:
                // "DEXYZ123456789012143005123456789" gives cc DE, org XYZ, serial 123456789012,
                // time 143005 and random 123456789.
                String cc = originatorReference.substring(0,2);
                originatorReference = originatorReference.substring(2);

                String org = originatorReference.substring(0,3);
                originatorReference = originatorReference.substring(3);

                // A reference still too short for these cuts throws here, and the catch below
                // shows "Error reading file".
                String serial = originatorReference.substring(0, 12);
                originatorReference = originatorReference.substring(12);

                String time = originatorReference.substring(0,6);
                originatorReference = originatorReference.substring(6);

                String random = originatorReference.substring(0,9);
                if (!cc.isEmpty()) {
                    defaultCC.setText(cc);
                }
                if (!org.isEmpty()) {
                    defaultOrg.setText(org);
                }

                    // The six time digits gain colons, so 143005 becomes "14:30:05". The random
                    // part is shown unchanged.
                    time = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length());
                    defaultOriginTime.setText(time);


                    defaultRandom.setText(random);

                    // An empty serial shows the serial view's hint instead.
                    if (!serial.isEmpty()) {
                        serialOutput.setText(serial);
                    }
                    else {
                        serialOutput.setText(serialOutput.getHint());
                    }
            }

            // The bitrate arrives in bits per second and is shown in kBit/s. Example: 256000 gives
            // "MP2 (256kBit/s)".
            if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) == null) {
                formatOutput.setText("No bitrate information");
            }
            else {
                formatOutput.setText(outputFormat + " (" + String.valueOf(Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000) + "kBit/s)");
            }

        }
        catch (Exception e) {
            // Any failure in the block above, including the substring cuts and the number parsing,
            // ends here and writes an error text into four of the fields.
            Log.e(getClass().getSimpleName(), "Error reading Meta Information", e);
            durationOutput.setText("Error reading file");
            defaultOriginator.setText("Error reading file");
            formatOutput.setText("Error reading file");
            defaultOriginDate.setText("Error reading file");
        }
        try {
            // Released after every read, also after the error path.
            metaRetriver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the retriever's duration in ms, or 0 when it has none; the duration field then
     * shows "Could not read duration"
     */
    private long getRetrieverDuration() {
        String duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return duration == null ? 0 : Integer.parseInt(duration);
    }

    /**
     * set right format for duration
     * @param duration
     * @return
     */
    private String setDuration(String duration) {

        // Example: 3,723,456 ms gives 1 h, then 62 − 60 = 2 min, 3723 − 3720 = 3 s and 3,723,456 −
        // 3,723,000 = 456 ms, so "01:02:03.456". A non-numeric input throws NumberFormatException.
        long miliseconds= Integer.parseInt(duration);

        String time = String.format("%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(miliseconds),
                TimeUnit.MILLISECONDS.toMinutes(miliseconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(miliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(miliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(miliseconds)),
                TimeUnit.MILLISECONDS.toMillis(miliseconds) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(miliseconds))
        );
        return time;
    }

    /**
     * sets the file object and shows its size
     */
    private void setSizeOfFile() {
        // The same path feeds the retriever in readMethaInformation, and renameFile and the BWF
        // writers point audioFile at a new name.
        audioFile = new File(MainActivity.AUDIO_FILE_PATH+"/" + fileName);

        // File.length gives 0 for a missing file, which then shows as "0 byte".
        double sizeInByte = audioFile.length();
        double sizeInKiloByte = sizeInByte / 1024.0;
        sizeInMegaByte = sizeInKiloByte / 1024.0;

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // Sizes up to 1024 bytes show in bytes, up to 1024 kB in kB, and larger ones in MB, with
        // at most two decimals. Example: 1,572,864 bytes is 1536 kB, so "1.5 MB".
        if (sizeInByte <= 1024) {

            sizeOutput.setText(decimalFormat.format(sizeInByte) + " byte");
        }
        else {
            if (sizeInKiloByte <= 1024) {
                sizeOutput.setText(decimalFormat.format(sizeInKiloByte) + " kB");
            }
            else {
                sizeOutput.setText(decimalFormat.format(sizeInMegaByte) + " MB");
            }
        }
    }

    private GoogleApiClient client;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * start the converting of the selected file
     */
    public void saveEditFile(View v) {

        //remove white space at the end of file name
        editTitle.setText(editTitle.getText().toString().replaceAll("\\s+$", ""));

        // check if fileFormat is selected
        if (convertFromToFormat != null) {

            // set variable to stop activity
            setReadyToFinishActivity(false);

            // Synchronous branches set the finish flag themselves. Branches that start an encoder
            // job leave it false, so the screen stays open while the job runs.
            if (convertFromToFormat == ConvertFromToFormat.PcmWav_2_mp2) {
                convertAudioFromWavToMp2();
            }

            else if (convertFromToFormat == ConvertFromToFormat.mp2_2_PcmWav) {
                convertAudioFromMp2ToWav();
            }

            else if (convertFromToFormat == ConvertFromToFormat.PcmWav_2_PcmBwf) {
                // The country code must have at least 2 characters and the organisation at least
                // 3; otherwise a toast appears and the save stops without finishing.
                if (!isCorrectOrganisationCodeFormat()) return;
                // Writes the chunk into the existing wav in place, so no encoder job is needed and
                // the screen can close right away.
                setBwfToMetadata();
                setReadyToFinishActivity(true);
            }

            else if (convertFromToFormat == ConvertFromToFormat.mp2_2_Mpegbwf) {
                addBwfToMp2();
            }

            else if (convertFromToFormat == ConvertFromToFormat.mp2_2_PcmBwf) {
                if (!isCorrectOrganisationCodeFormat()) return;
                convertAudioFromMp2ToWavAndAddBwf();
            }

            else if (convertFromToFormat == ConvertFromToFormat.PcmWav_2_Mpegbwf) {
                convertAudioFromWavToMp2AndAddBwf();
            }
            else if (convertFromToFormat == ConvertFromToFormat.Mpegbwf_2_PcmBwf) {
                readBwfFromMp2AndCreateWavBwf();
            }

            else if (convertFromToFormat == ConvertFromToFormat.PcmBwf_2_Mpegbwf) {
               readBwfFromWavAndCreateMp2Bwf();
            }

            else if (convertFromToFormat == ConvertFromToFormat.PcmBwf_2_PcmWav) {
                // removeBwfFromMetadataWav calls finish itself.
                removeBwfFromMetadataWav();
            }

            else if (convertFromToFormat == ConvertFromToFormat.Mpegbwf_2_mp2) {
                RcBwfWriteExample.removeBwfFromMp2(audioFile.getName());
                setReadyToFinishActivity(true);
            }

            else if (convertFromToFormat == ConvertFromToFormat.PcmBwf_2_mp2) {
                // finish inside removeBwfFromMetadataWav only schedules the close, so the mp2
                // conversion below still starts after the chunk is stripped.
                removeBwfFromMetadataWav();
                convertAudioFromWavToMp2();
            }

            else if (convertFromToFormat == ConvertFromToFormat.Mpegbwf_2_PcmWav) {
                convertToWavPcm();
            }

        }
        else {
            // change just the title of the file
            if (!editTitle.getText().toString().equals(AudioFile.removeDayFromFilename(cutFileExtension(fileName)))) {
                // The title is compared with the stored name minus its day prefix and extension.
                // The rename runs before the metadata write, so the write goes to the renamed
                // file.
                renameFile();
                readyToFinishActivity = true;
            }

            if (metadataChanged) {
                // The bext chunk is rewritten only when a watched field was edited.
                changeMetaData();
                readyToFinishActivity = true;
            }
        }

        // replace new filename in info files
        if (convertToFileFormat != initialAudioFileFormat) {

            // Only these two change the extension in place; the other conversions write a new
            // name, and their handler renames the entries once the file is saved.
            if (convertFromToFormat == ConvertFromToFormat.Mpegbwf_2_mp2) {
                // Only the extension text of the stored entry changes, so "take.wav" becomes
                // "take.mp2".
                replaceNewNameInInfoFiles(fileName, fileName.replaceAll(".wav", ".mp2"));
            }
           else if (convertFromToFormat == ConvertFromToFormat.mp2_2_Mpegbwf) {
                replaceNewNameInInfoFiles(fileName, fileName.replaceAll(".mp2", ".wav"));
            }
        }
        // The flag has been set only by branches that completed before this point.
        if (readyToFinishActivity) {
            finish();
        }
    }

    private void convertToWavPcm() {
        // The BWF part is stripped first. The encoder then gets the name with ".wav" swapped for
        // ".mp2", while the handler keeps the original name.
        RcBwfWriteExample.removeBwfFromMp2(audioFile.getName());

        DownloadHandler handler = ffmpegEncoder.convertWavToWav(audioFile.getName().replaceAll(".wav", ".mp2"));
        handler.setActivity(this);
        handler.fileName = audioFile.getName();
        handler.isMp2ToWav = true;

    }

    private void readBwfFromMp2AndCreateWavBwf() {
        // Same start as convertToWavPcm, but the handler also gets the static saved chunk, which
        // stays null unless a BWF trim was started earlier.
        RcBwfWriteExample.removeBwfFromMp2(audioFile.getName());

        DownloadHandler handler = ffmpegEncoder.convertWavToWav(audioFile.getName().replaceAll(".wav", ".mp2"));
        handler.setActivity(this);
        handler.fileName = audioFile.getName();
        handler.isMpegBwf2WavBwf = true;
        handler.rcRiffBwf = bwfToSave;

    }

    private void readBwfFromWavAndCreateMp2Bwf() {
        // For a file not opened as BWF this does nothing, and the screen stays open.
        if (isBwfFormat) {
            //set info to bwf meta data
            String date = "0000-00-00";
            String time = "000000";
            if (!defaultOriginDate.getText().toString().equals("No date found")) {
                date = defaultOriginDate.getText().toString();
                time = defaultOriginTime.getText().toString().replaceAll(":", "");
            }
            bwfInfo.setOriginator(defaultOriginator.getText().toString());
            bwfInfo.setDescription(defaultDescription.getText().toString());
            bwfInfo.setOriginationDate(date);
            bwfInfo.setOriginationTime(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length()));
            bwfInfo.setOriginatorReference(defaultCC.getText().toString() + defaultOrg.getText().toString() + serialOutput.getText().toString() + time + defaultRandom.getText().toString());
            String originatorReference = bwfInfo.getOriginatorReference();
            String cc = originatorReference.substring(0, 2);
            bwfInfo.setCountryCode(cc);

            originatorReference = originatorReference.substring(2);
            String org;
            org = originatorReference.substring(0, 3);
            bwfInfo.setOrganisationCode(org);


            // convert to mp2
            DownloadHandler handler = ffmpegEncoder.convertWavToMp2Bwf(audioFile.getName());
            // The handler returned by the encoder gets this activity, the file name, the flag for
            // this conversion and the static saved chunk.
            handler.setActivity(this);
            handler.fileName = audioFile.getName();
            handler.isBwfMp2 = true;
            handler.rcRiffBwf = bwfToSave;
        }
    }

    /**
     * create bwf chunk and start convertion wav to mp2
     */
    private void addBwfToMp2() {
        //set info to bwf meta data
        String date = "0000-00-00";
        // A date field still showing "No date found" gives date 0000-00-00 and time 000000, so the
        // time becomes "00:00:00" in the chunk.
        String time = "000000";
        if (!defaultOriginDate.getText().toString().equals("No date found")) {
            date = defaultOriginDate.getText().toString();
            time = defaultOriginTime.getText().toString().replaceAll(":", "");
        }
        bwfInfo.setOriginator(defaultOriginator.getText().toString());
        bwfInfo.setDescription(defaultDescription.getText().toString());
        bwfInfo.setOriginationDate(date);
        bwfInfo.setOriginationTime(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length()));
        // The 32-character reference is country code + organisation + serial + time digits +
        // random; the codes are then cut back out of its first five characters.
        bwfInfo.setOriginatorReference(defaultCC.getText().toString() + defaultOrg.getText().toString() + serialOutput.getText().toString() + time + defaultRandom.getText().toString());
        String originatorReference = bwfInfo.getOriginatorReference();
        String cc = originatorReference.substring(0, 2);
        bwfInfo.setCountryCode(cc);

        originatorReference = originatorReference.substring(2);
        String org;
        org = originatorReference.substring(0, 3);
        bwfInfo.setOrganisationCode(org);

        // rename the mp2 file to '.wav' and convert it to mp2 bwf
        File bwfWav = new File(MainActivity.AUDIO_FILE_PATH + "/" + cutFileExtension(fileName) + ".wav");

        // Example: "take.mp2" is renamed to "take.wav" in the same directory before the encoder
        // job starts.
        File mp2File = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
        // The mp2 data is renamed to a ".wav" name because convertWavToMp2Bwf and the handler work
        // on that name.
        mp2File.renameTo(bwfWav);

        DownloadHandler handler = ffmpegEncoder.convertWavToMp2Bwf(bwfWav.getName());
        handler.setActivity(this);
        handler.isMp2ToMp2Bwf = true;
        handler.fileName = cutFileExtension(fileName) + ".wav";
        // This path hands the handler the filled info object rather than a saved RcRiffBwf.
        handler.bwfInfo = bwfInfo;
    }

    /**
     * sets new file name of edited file and delete old file
     */
    private void renameFile() {
        // New name = day prefix + edited title + original extension with its dot, so only the
        // title part changes.
        String toFileName = AudioFile.getDayFromFilename(fileName) + editTitle.getText().toString() + getFileExtensionWithDot(fileName);

        File oldFile = new File(MainActivity.AUDIO_FILE_PATH+"/" + fileName);
        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + toFileName);

        // An existing file of that name is not overwritten, and a failed rename keeps the original
        // file and its info file entries as they are.
        if (checkIfFileExists(toFileName)) {
            showFileWithNameAlreadyExists(toFileName);
            return;
        }
        if (!oldFile.renameTo(newFile)) {
            return;
        }
        // Later steps in the same save, such as changeMetaData, then write to the renamed file.
        audioFile = newFile;

        // set new name in file
        replaceNewNameInInfoFiles(fileName, toFileName);

        // A successful rename lets saveEditFile close the screen.
        readyToFinishActivity = true;
        // delete old file from sdCard
        File fileToDelete = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
        // The delete runs on the old path after the rename.
        fileToDelete.delete();
    }

    /**
     * replaces the new name and deletes old name in info files
     * @param fileName old fileName (to be replaced)
     * @param toFileName new fileName
     */
    public void replaceNewNameInInfoFiles(String fileName, String toFileName) {
        // Two files in the app's private directory hold the name: the info file and the send-info
        // file. Both are updated the same way.
        File infoFile = new File(getFilesDir(), getString(R.string.info_file));
        File sendFile = new File(getFilesDir(), getString(R.string.send_info));

        String contentInfo = null;
        String contentSend = null;
        try {
            contentInfo = FileUtils.readFileToString(infoFile, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (contentInfo != null) {
            // String.replace swaps every literal occurrence of the old name anywhere in the file,
            // not only whole entries.
            contentInfo = contentInfo.replace(fileName, toFileName);
            try {
                FileUtils.writeStringToFile(infoFile, contentInfo, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            contentSend = FileUtils.readFileToString(sendFile, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that could not be read keeps its old content, and the other file is still
        // updated.
        if (contentSend != null) {
            contentSend = contentSend.replace(fileName, toFileName);
            try {
                FileUtils.writeStringToFile(sendFile, contentSend, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * removes meta data from wav file
     */
    private void removeBwfFromMetadataWav() {

        // Strips the chunk from the wav in place, shows a toast and closes the screen.
        RcBwfWriteExample.removeBwfWaveFile(fileName);
        showBwfDataRemoved();
        finish();
    }

    /**
     * set bwf parameter from edit activity
     */
    private void setBwfToMetadata() {
        // Builds the full chunk from the form. Date and time come from the fields unless the date
        // shows "No date found". Example: date field holds a day and time "14:30:05" → time digits
        // "143005", stored as "14:30:05".
        String date = "0000-00-00";
        String time = "000000";
        if (!defaultOriginDate.getText().toString().equals("No date found")) {
            date = defaultOriginDate.getText().toString();
            time = defaultOriginTime.getText().toString().replaceAll(":", "");
        }
        bwfInfo.setOriginator(defaultOriginator.getText().toString());
        bwfInfo.setDescription(defaultDescription.getText().toString());
        bwfInfo.setOriginationDate(date);
        bwfInfo.setOriginationTime(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length()));
        // Composition example: "DE" + "XYZ" + "123456789012" + "143005" + "123456789" makes a
        // 32-character reference. A reference shorter than five characters makes the cuts below
        // throw.
        bwfInfo.setOriginatorReference(defaultCC.getText().toString() + defaultOrg.getText().toString() + serialOutput.getText().toString() + time + defaultRandom.getText().toString());
        String originatorReference = bwfInfo.getOriginatorReference();
        String cc = originatorReference.substring(0,2);
        bwfInfo.setCountryCode(cc);

        originatorReference = originatorReference.substring(2);
        String org;
        org = originatorReference.substring(0,3);
        bwfInfo.setOrganisationCode(org);

        // Writes to the opened file name and repoints audioFile, without closing the screen.
        setMetadata();
    }

    /**
     * set bwf to file
     * @param nameOfFile name of the wav audio file
     */
    public void setBwfToMetadata(String nameOfFile) {
        // Creates the info object when none exists, since this public overload can run when the
        // BWF fields are greyed.
        if (bwfInfo == null) {
            bwfInfo = new BwfInfo();
        }
        String date = "0000-00-00";
        String time = "000000";
        if (!defaultOriginDate.getText().toString().equals("No date found")) {
            date = defaultOriginDate.getText().toString();
            time = defaultOriginTime.getText().toString().replaceAll(":", "");
        }
        bwfInfo.setOriginator(defaultOriginator.getText().toString());
        bwfInfo.setDescription(defaultDescription.getText().toString());
        bwfInfo.setOriginationDate(date);
        bwfInfo.setOriginationTime(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length()));
        // Unlike the other builders, this one does not derive the country and organisation codes
        // from the reference.
        bwfInfo.setOriginatorReference(defaultCC.getText().toString() + defaultOrg.getText().toString() + serialOutput.getText().toString() + time + defaultRandom.getText().toString() );

        // The single-argument setMetadata writes, shows a toast and then closes the screen.
        setMetadata(nameOfFile);
    }

    /**
     * sets bwf data to file
     * @param nameOfFile
     * @param bwfInfo
     */
    public void setBwfToMetadata(String nameOfFile, BwfInfo bwfInfo) {
        // The codes come from the supplied info's reference, which therefore needs at least five
        // characters. Then the named file is written and audioFile is pointed at it, with no
        // toast.
        String originatorReference = bwfInfo.getOriginatorReference();
        String cc = originatorReference.substring(0,2);
        bwfInfo.setCountryCode(cc);

        originatorReference = originatorReference.substring(2);
        String org;
        org = originatorReference.substring(0,3);
        bwfInfo.setOrganisationCode(org);


        RcBwfWriteExample.createBwfWaveFile(nameOfFile, bwfInfo);
        audioFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + nameOfFile);
    }

    /**
     * checks the length of the country code and organisation code fields
     * @return
     */
    private boolean isCorrectOrganisationCodeFormat() {
        // Only minimum lengths are checked, so longer codes pass. The first failing field gets
        // focus.
        boolean result = false;
        if (defaultCC.getText().toString().length() < 2) {
            Toast toast = Toast.makeText(this, "Wrong Country Code in Metadata '\n'CC has to be 2 letters long", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            defaultCC.requestFocus();

        }
        else if (defaultOrg.getText().toString().length() < 3) {
            Toast toast = Toast.makeText(this, "Wrong Organisation Code in Metadata '\n'OOO has to be 3 letters long", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            defaultOrg.requestFocus();
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * converts audio from wav to mp2
     */
    private boolean convertAudioFromWavToMp2() {
        // Target = day prefix + title + ".mp2". An existing file of that name shows a toast and
        // starts nothing. The method returns true in both cases.
        String toFileName = dayOfFile + editTitle.getText().toString() + ".mp2";
        // check if filewithName exists
        if (checkIfFileExists(toFileName)) {
            showFileWithNameAlreadyExists(toFileName);
        }
        else {
            // The progress bar stays indeterminate until setProgressbarInvisible hides it.
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(View.VISIBLE);

            DownloadHandler handler = ffmpegEncoder.convertFromWavToMp2(fileName,toFileName);
            handler.setActivity(this);
            handler.fileName = fileName;
            handler.toFileName = toFileName;
        }
        return true;
    }

    /**
     * convert audio from wav to mp2 and set bwf info
     */
    private void convertAudioFromWavToMp2AndAddBwf() {
        //set info to bwf meta data
        String date = "0000-00-00";
        // Same assembly and fallback as setBwfToMetadata().
        String time = "000000";
        if (!defaultOriginDate.getText().toString().equals("No date found")) {
            date = defaultOriginDate.getText().toString();
            time = defaultOriginTime.getText().toString().replaceAll(":", "");
        }
        bwfInfo.setOriginator(defaultOriginator.getText().toString());
        bwfInfo.setDescription(defaultDescription.getText().toString());
        bwfInfo.setOriginationDate(date);
        bwfInfo.setOriginationTime(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length()));
        bwfInfo.setOriginatorReference(defaultCC.getText().toString() + defaultOrg.getText().toString() + serialOutput.getText().toString() + time + defaultRandom.getText().toString());
        String originatorReference = bwfInfo.getOriginatorReference();
        String cc = originatorReference.substring(0,2);
        bwfInfo.setCountryCode(cc);

        originatorReference = originatorReference.substring(2);
        String org;
        org = originatorReference.substring(0,3);
        bwfInfo.setOrganisationCode(org);


        // convert to mp2
        DownloadHandler handler = ffmpegEncoder.convertWavToMp2Bwf(audioFile.getName());
        handler.setActivity(this);
        handler.fileName = audioFile.getName();
        handler.isBwfMp2 = true;
        handler.bwfInfo = bwfInfo;
    }

    /**
     * sets bwf information from wav to mp2
     */
    public void setBwfToMp2(String toFileName) {
        // Builds the chunk from the form, writes it to "<title>_copy2play.wav" derived from
        // toFileName, then builds the mp2 BWF from fileName and the copy named from fileName's
        // title.
        String date = "0000-00-00";
        String time = "000000";
        if (!defaultOriginDate.getText().toString().equals("No date found")) {
            date = defaultOriginDate.getText().toString();
            time = defaultOriginTime.getText().toString().replaceAll(":", "");
        }
        bwfInfo.setOriginator(defaultOriginator.getText().toString());
        bwfInfo.setDescription(defaultDescription.getText().toString());
        bwfInfo.setOriginationDate(date);
        bwfInfo.setOriginationTime(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length()));
        bwfInfo.setOriginatorReference(defaultCC.getText().toString() + defaultOrg.getText().toString() + serialOutput.getText().toString() + time + defaultRandom.getText().toString());
        String originatorReference = bwfInfo.getOriginatorReference();
        String cc = originatorReference.substring(0,2);
        bwfInfo.setCountryCode(cc);

        originatorReference = originatorReference.substring(2);
        String org;
        org = originatorReference.substring(0,3);
        bwfInfo.setOrganisationCode(org);

        // Both copy names drop the day prefix and the extension before "_copy2play.wav" is added.
        RcBwfWriteExample.createBwfWaveFile(AudioFile.removeDayFromFilename(cutFileExtension(toFileName)) + "_copy2play.wav", bwfInfo);

        // create bwf mp2 file
        File bwfWav = new File(MainActivity.AUDIO_FILE_PATH + "/" + AudioFile.removeDayFromFilename(cutFileExtension(fileName)) + "_copy2play.wav");

        RcBwfWriteExample.createBwfMp2File(fileName, bwfInfo, bwfWav);
    }

    /**
     * set class vat bwf from another rcRiff object
     * @param toFileName
     * @param rcRiffBwf
     */
    public void setBwfToMp2(String toFileName, RcRiffBwf rcRiffBwf) {
        // Every bext value is copied from the given chunk rather than from the form. The codes are
        // then cut from that chunk's reference.
        bwfInfo.setOriginator(rcRiffBwf.getRcRiffBextChunk().getOriginator());
        bwfInfo.setDescription(rcRiffBwf.getRcRiffBextChunk().getDescription());
        bwfInfo.setOriginationDate(rcRiffBwf.getRcRiffBextChunk().getOriginationDate());
        bwfInfo.setOriginationTime(rcRiffBwf.getRcRiffBextChunk().getOriginationTime());
        bwfInfo.setOriginatorReference(rcRiffBwf.getRcRiffBextChunk().getOriginatorReference());
        bwfInfo.setVersion(rcRiffBwf.getRcRiffBextChunk().getVersion());
        bwfInfo.setCodingHistory(rcRiffBwf.getRcRiffBextChunk().getCodingHistory());
        bwfInfo.setOriginationTimeReference(rcRiffBwf.getRcRiffBextChunk().getOriginationTimeReference());

        String originatorReference = bwfInfo.getOriginatorReference();
        String cc = originatorReference.substring(0,2);
        bwfInfo.setCountryCode(cc);

        originatorReference = originatorReference.substring(2);
        String org;
        org = originatorReference.substring(0,3);
        bwfInfo.setOrganisationCode(org);

        RcBwfWriteExample.createBwfWaveFile(AudioFile.removeDayFromFilename(cutFileExtension(toFileName)) + "_copy2play.wav", bwfInfo);

        // create bwf mp2 file
        File bwfWav = new File(MainActivity.AUDIO_FILE_PATH + "/" + AudioFile.removeDayFromFilename(cutFileExtension(fileName)) + "_copy2play.wav");

        RcBwfWriteExample.createBwfMp2File(fileName, bwfInfo, bwfWav);
    }

    public boolean checkIfFileExists(String fileName) {
        // The check looks only in the audio directory.
        File fileTest = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
        return fileTest.exists();
    }

    /**
     * converts audio from mp2 to wav and adds bwf afterwards
     */
    private void convertAudioFromMp2ToWavAndAddBwf() {
        // Same checks as convertAudioFromMp2ToWav, but the handler's flag requests BWF data once
        // the wav exists.
        String toFileName = dayOfFile + editTitle.getText().toString() + ".wav";
        if (checkIfFileExists(toFileName)) {
            showFileWithNameAlreadyExists(toFileName);
        }
        else {
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(View.VISIBLE);

            DownloadHandler handler = ffmpegEncoder.convertFromMp2ToWav(fileName, toFileName);
            handler.setActivity(this);
            handler.fileName = fileName;
            handler.toFileName = toFileName;
            handler.addBwfAfterConvertion = true;
        }
    }

    /**
     * converts audio from mp2 to wav
     */
    private boolean convertAudioFromMp2ToWav() {
        // Target = day prefix + title + ".wav". A name clash shows a toast and starts nothing; the
        // method returns true either way.
        String toFileName = dayOfFile + editTitle.getText().toString() + ".wav";
        if (checkIfFileExists(toFileName)) {
            showFileWithNameAlreadyExists(toFileName);
        }
        else {
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(View.VISIBLE);

            DownloadHandler handler = ffmpegEncoder.convertFromMp2ToWav(fileName, toFileName);
            handler.setActivity(this);
            handler.fileName = fileName;
            handler.toFileName = toFileName;

        }
        return true;
    }

    private void setMetadata() {
        // Writes under the opened name and does not close the screen. saveEditFile closes it
        // through the finish flag.
        RcBwfWriteExample.createBwfWaveFile(fileName, bwfInfo);
        audioFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
        showBwfDataAdded();
    }

    private void setMetadata(String fileName) {
        // Same write under the given name, but this overload closes the screen itself.
        RcBwfWriteExample.createBwfWaveFile(fileName, bwfInfo);
        audioFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
        showBwfDataAdded();
        finish();
    }

    /**
     * returns the radio button of the radio group
     * @return selcted radio button
     */
    private RadioButton getCheckedRadioButton() {
        // get selected radio button from radioGroup
        int radioButtonID = radioGroupFileType.getCheckedRadioButtonId();
        // With nothing checked the id is -1, so the lookup gives null, the index -1 and getChildAt
        // null, and null is returned.
        View radioButton = radioGroupFileType.findViewById(radioButtonID);
        int idx = radioGroupFileType.indexOfChild(radioButton);
        RadioButton checkedButton = (RadioButton) radioGroupFileType.getChildAt(idx);

        return checkedButton;
    }

    /**
     *
     * @return text from selected radioButton (file extension) as '.wav' or '.mp2'
     */
    private String getExtensionFromRadioGroup() {
        RadioButton checkedButton = getCheckedRadioButton();
        // Returns the checked button's label text, which readMethaInformation turns into the
        // format label.
        return checkedButton.getText().toString();
    }

    /**
     * shows Toast if filename already exist
     * @param fileName file Name
     */
    protected void showFileWithNameAlreadyExists(String fileName) {
        // The message shows the title and the day separately, as parsed from the rejected name.
        Toast toast = Toast.makeText(this, "File with name: '"+ AudioFile.removeDayFromFilename(fileName) + "\n" +
                "and date: " + AudioFile.getDayFromFilename(fileName) + "' already exists!'\n" +
                "Change filename and try again'", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * shows Toast if converting of the file was successfully finished!
     */
    public void showFileSuccessfullySaved() {
        // Each toast names the opened file without its extension or day prefix, centred on screen.
        String completeFileName = cutFileExtension(fileName);
        Toast toast = Toast.makeText(this, "'" + AudioFile.removeDayFromFilename(completeFileName) + "' successfully saved", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * shows Bwf data added Toast
     */
    public void showBwfDataAdded() {
        String completeFileName = cutFileExtension(fileName);
        Toast toast = Toast.makeText(this, "Bwf data successfully added to: '" + AudioFile.removeDayFromFilename(completeFileName) + "'", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * shows Bwf data removed Toast
     */
    public void showBwfDataRemoved() {
        String completeFileName = cutFileExtension(fileName);
        Toast toast = Toast.makeText(this, "Bwf data successfully removed from: '" + AudioFile.removeDayFromFilename(completeFileName) + "'", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * show Toast when metadata changed
     */
    private void showMetadataChanged() {
        String completeFileName = cutFileExtension(fileName);
        Toast toast = Toast.makeText(this, "Metadata of '" + AudioFile.removeDayFromFilename(completeFileName) + "' successfully changed", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * set progressbar invisible
     */
    public void setProgressbarInvisible() {
        // Hides the bar that the conversion starters made visible.
        mProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * set MetaData from activity to file
     */
    public void changeMetaData() {
        // A fresh info object is built on every call, so nothing from an earlier conversion choice
        // is carried over.
        bwfInfo = new BwfInfo();

        //set info to bwf meta data
        String date = "0000-00-00";
        String time = "000000";
        if (!defaultOriginDate.getText().toString().equals("No date found")) {
            date = defaultOriginDate.getText().toString();
            time = defaultOriginTime.getText().toString().replaceAll(":", "");
        }
        bwfInfo.setOriginator(defaultOriginator.getText().toString());
        bwfInfo.setDescription(defaultDescription.getText().toString());
        bwfInfo.setOriginationDate(date);
        bwfInfo.setOriginationTime(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, time.length()));
        bwfInfo.setOriginatorReference(defaultCC.getText().toString() + defaultOrg.getText().toString() + serialOutput.getText().toString() + time + defaultRandom.getText().toString());
        String originatorReference = bwfInfo.getOriginatorReference();
        String cc = originatorReference.substring(0,2);
        bwfInfo.setCountryCode(cc);

        originatorReference = originatorReference.substring(2);
        String org;
        org = originatorReference.substring(0,3);
        bwfInfo.setOrganisationCode(org);

        // Rewrites only the bext chunk of the current file, in place.
        RcBwfWriteExample.setBextChunk(audioFile.getName(), bwfInfo);
        showMetadataChanged();
    }

    /**
     * starts trim activity
     * @param v view
     */
    public void startTrimActivity(View v) {
        // check for bwf format to put bwf to metadata
        if (audioFile!= null) {
            // BWF files go to the mp2 BWF trim when the check reports "isMp2Bwf" and to the wav
            // BWF trim otherwise. Plain files are routed by extension.
            if (isBwfFormat) {
                try {
                    String formatString = RcBwfInfoExample.isWavFileBwf(fileName, false);
                    if (formatString != null) {
                        if (formatString.equalsIgnoreCase("isMp2Bwf")) {
                            startTrimForMpegBwf();
                        }
                        else {
                            // BWF Wav file start bwf trim
                            RcRiffBwf rcRiffBwf = putBwfForTrim();
                            // The chunk is opened and kept in bwfToSave before removeBwfWaveFile
                            // strips it from the file, so onActivityResult can write it onto the
                            // trimmed result.
                            rcRiffBwf.open();
                            bwfToSave = rcRiffBwf;
                            RcBwfWriteExample.removeBwfWaveFile(audioFile.getName());
                            startTrimForWavBwf(audioFile.getName());

                        }
                    }
                    else {
                        // BWF Wav file start bwf trim
                        RcRiffBwf rcRiffBwf = putBwfForTrim();
                        rcRiffBwf.open();
                        bwfToSave = rcRiffBwf;
                        RcBwfWriteExample.removeBwfWaveFile(audioFile.getName());
                        startTrimForWavBwf(audioFile.getName());
                    }
                } catch (IOException e) {
                    // If either exception occurs, no trim starts.
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

            }
            else
            // check if there is '.mp2' file extension
            if (getFileExtensionWithDot(audioFile.getName()).equalsIgnoreCase(".mp2")) {
                // A file that is neither BWF nor mp2 nor wav starts no trim.
                startTrimForMp2();
            }

            // check if there is '.wav' file extension
            else if (getFileExtensionWithDot(audioFile.getName()).equalsIgnoreCase(".wav")) {
                startTrimForWav();
            }
        }
    }

    public void startTrimForMp2Bwf() {
        // mp2 bwf file
        Intent trimWavIntent = new Intent(this, TrimmarkerEditActivity.class);
        // Request code 2, so the result goes to the mp2 BWF branch of onActivityResult.
        trimWavIntent.putExtra("is_mp2_bwf", true);
        trimWavIntent.putExtra(SELECTED_AUDIO_FILE, FfmpegEncoder.tagFileAsRemoveBwf(audioFile.getName()));
        startActivityForResult(trimWavIntent, 2);
    }

    /**
     * start converting nd trimming for mpeg bwf file
     */
    private void startTrimForMpegBwf() {

        // Same as startTrimForMp2Bwf, but the name passed on comes from tagFileAsCopied.
        Intent trimWavIntent = new Intent(this, TrimmarkerEditActivity.class);
        trimWavIntent.putExtra("is_mp2_bwf", true);
        trimWavIntent.putExtra(SELECTED_AUDIO_FILE, FfmpegEncoder.tagFileAsCopied(audioFile.getName()));
        startActivityForResult(trimWavIntent, 2);

    }

    /**
     * start trim activity for wav file
     */
    private void startTrimForWav() {
        // Plain wav trims use startActivity, so onActivityResult receives nothing for them.
        Intent trimWavIntent = new Intent(this, TrimmarkerEditActivity.class);
        trimWavIntent.putExtra("is_wav", true);
        trimWavIntent.putExtra(SELECTED_AUDIO_FILE, audioFile.getName());
        startActivity(trimWavIntent);
    }
    /**
     * start trim activity for mp2 file
     */
    public void startTrimForMp2() {

        Intent trimMp2Intent = new Intent(activity, TrimmarkerEditActivity.class);

        // The trim gets "<name>_copy2play.wav". onActivityResult deletes that temporary file when
        // the result is not flagged as mp2 BWF.
        String copiedFilename = cutFileExtension(audioFile.getName()) + "_copy2play.wav";
        trimMp2Intent.putExtra(SELECTED_AUDIO_FILE, copiedFilename);
        trimMp2Intent.putExtra("is_mp2", true);
        startActivityForResult(trimMp2Intent, 2);
    }

    /**
     * start trim activity for wav bwf file
     */
    public void startTrimForWavBwf(String copiedFileName) {

        // wav bwf file
        Intent trimWavIntent = new Intent(activity, TrimmarkerEditActivity.class);
        // Request code 1 routes the result to the branch that writes bwfToSave back.
        trimWavIntent.putExtra(SELECTED_AUDIO_FILE, copiedFileName);

        trimWavIntent.putExtra("is_bwf", true);
        startActivityForResult(trimWavIntent, 1);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request 1 (wav BWF trim) writes the saved chunk onto the trim-tagged file and renames it
        // to the plain result name.
        if (requestCode == 1) {

            // bwf wav trim equals 1
            if (resultCode == RESULT_OK) {
                String fileName = data.getStringExtra("result");
                // write the saved bwf to the trimmed file
                RcBwfWriteExample.putBwfOnWaveFile(FfmpegEncoder.tagFileForTrim(fileName), bwfToSave);
                // rename trimmed file to orig filename
                File newFile = new File(MainActivity.AUDIO_FILE_PATH+"/" + fileName);
                File oldFile = new File(MainActivity.AUDIO_FILE_PATH+"/" + FfmpegEncoder.tagFileForTrim(fileName));
                oldFile.renameTo(newFile);
            }
        }

        // Request 2: an mp2 BWF result is encoded back to mp2 BWF with the saved chunk. Any other
        // result names a temporary file, which is deleted.
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                String fileName = data.getStringExtra("result");
                if (data.getBooleanExtra("isMp2Bwf", false)) {

                    if (data.getBooleanExtra("isMp2Bwf", false)) {
                        DownloadHandler handler = ffmpegEncoder.convertWavToMp2Bwf(audioFile.getName());
                        handler.setActivity(this);
                        handler.fileName = audioFile.getName();
                        handler.isTrimmedMp2Bwf = true;
                        handler.rcRiffBwf = bwfToSave;
                    }
                }
                else {
                    // delete temporary file from sdcard
                    File fileToDelete = new File(MainActivity.AUDIO_FILE_PATH+"/" + fileName);
                    fileToDelete.delete();
                }

            }
        }
    }

    /**
     * creates the bwf object of the audio file for trimming
     * @return
     */
    private RcRiffBwf putBwfForTrim() {
        // The object only wraps the current file; startTrimActivity opens it.
        return new RcRiffBwf(audioFile);
    }


    @Override
    public void onResume() {
        super.onResume();

        // On first launch this follows onCreate's read, and after a trim it refreshes the display
        // from the changed file.
        readMethaInformation();
        // The reload fires the text watcher, as in onCreate; only user edits count.
        metadataChanged = false;
    }

    /**
     * sets the value for stopping the activiy
     * @param b true if the activity should be stopped
     */
    public void setReadyToFinishActivity(boolean b) {
        // Public, so code outside this class can mark a finished job.
        readyToFinishActivity = b;
    }

    private String createRandom() {
        // Math.random() is in [0,1), so the value lies in [100000000, 999999998] and always has
        // nine digits, which fills the random slot of the reference.
        int random = (int) (Math.random() * 899999999 + 100000000);
        return  String.valueOf(random);
    }


    /**
     * possible conversions of Audio Files
     */
    public enum ConvertFromToFormat{
            /**
             * Twelve constants, one for each ordered pair of two different FileFormat values.
             */
            PcmWav_2_PcmBwf,
            PcmWav_2_Mpegbwf,
            PcmWav_2_mp2,
            PcmBwf_2_PcmWav,
            PcmBwf_2_Mpegbwf,
            PcmBwf_2_mp2,
            Mpegbwf_2_PcmWav,
            Mpegbwf_2_PcmBwf,
            Mpegbwf_2_mp2,
            mp2_2_PcmWav,
            mp2_2_PcmBwf,
            mp2_2_Mpegbwf;

    }

    /**
     * possible file formats
     */
    public enum FileFormat {
        /**
         * The four formats offered by the radio group, one per button.
         */
        PcmWav,
        PcmBwf,
        Mpegbwf,
        mp2;
    }

}
