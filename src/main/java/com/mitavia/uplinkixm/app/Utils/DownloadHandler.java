/*
 * Receives completion messages from background downloads and ffmpeg conversions on the Android
 * message loop and finishes the pending file work. Before a message is sent, the caller sets the
 * activity, the file names and one or more public flags. A what of 0 then runs every step whose
 * flag is set: it renames the tagged output over the original name, deletes working copies, writes
 * BWF metadata and closes the screen. A what of 5 only records an error. Each step clears its own
 * flag, and rcRiffBwf, fileName and ffmpegEncoder are shared between steps, so their order within
 * one message matters.
 */
package com.mitavia.uplinkixm.app.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mitavia.uplinkixm.app.EditActivity;
import com.mitavia.uplinkixm.app.MainActivity;
import com.mitavia.uplinkixm.app.Utils.bwf.BwfInfo;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBextChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBwf;
import com.mitavia.uplinkixm.app.waveform.TrimmarkerEditActivity;

import java.io.File;

/**
 * Handler for the activities to react to finished downloads and conversions.
 * <p/>
 * Needs to be set in every activity that wants to receive these messages
 * through the handler
 */
public class DownloadHandler extends Handler {

    /**
     * Values of Message.what; the switch ignores any other value.
     */
    private final static int MSG_DOWNLOADED = 0;
    private final static int MSG_ERROR = 5;

    /**
     * Decides which set of steps runs, those for EditActivity or those for TrimmarkerEditActivity;
     * when it is null, only the playback step at the end can run.
     */
    private Activity activity;

    /**
     * Names are relative to MainActivity.AUDIO_FILE_PATH; toFileName is the target name used by
     * the rename step.
     */
    public String fileName;
    public String toFileName;

    /**
     * Set when a message arrives and never cleared here, so they report any success or failure
     * since the handler was created.
     */
    public boolean isDownloadReady = false;
    public boolean isDownloadError = false;

    public boolean isMp2Convertion = false;
    public FfmpegEncoder ffmpegEncoder = null;

    public boolean addBwfAfterConvertion = false;

    public boolean isMp2Trim = false;

    public boolean addBwfToMp2AfterConvertion = false;

    public boolean isWavTrim = false;

    /**
     * rcRiffBwf carries a bext chunk read earlier so its fields can be written back after
     * conversion; the steps that use it reset it to null.
     */
    public boolean isTrimBwf = false;
    public RcRiffBwf rcRiffBwf = null;

    public boolean isBwfMp2 = false;
    /**
     * Filled from rcRiffBwf by the mp2 trim step and kept afterwards.
     */
    public BwfInfo bwfInfo = null;

    public boolean isRemoveBwf = false;

    public boolean isMp2ToMp2Bwf = false;
    public boolean isMp2ToWav = false;
    public boolean isMpegBwf2WavBwf = false;

    public boolean isTrimMp2Bwf = false;

    public boolean isTrimmedMp2Bwf = false;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_DOWNLOADED:
                isDownloadReady = true;

                if (activity != null && activity instanceof EditActivity) {
                    EditActivity editActivity = (EditActivity)activity;
                    // The rename step runs only when both names are set: it writes BWF metadata if
                    // asked, moves info entries to the new name, deletes the old file and closes
                    // the screen.
                    if (fileName != null && toFileName != null) {
                        if (addBwfAfterConvertion) {
                            editActivity.setBwfToMetadata(toFileName);
                            // Reset boolean
                            addBwfAfterConvertion = false;
                        }

                        if (addBwfToMp2AfterConvertion) {
                            if (rcRiffBwf != null) {
                                editActivity.setBwfToMp2(toFileName, rcRiffBwf);
                            } else {
                                editActivity.setBwfToMp2(toFileName);
                            }
                            // Cleared whether or not it was used, so a later message cannot attach
                            // old chunk data.
                            rcRiffBwf = null;
                            addBwfToMp2AfterConvertion = false;
                        }
                        editActivity.replaceNewNameInInfoFiles(fileName, toFileName);

                        // Delete old file
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        oldFile.delete();

                        // Show success text
                        editActivity.showFileSuccessfullySaved();
                        editActivity.setProgressbarInvisible();
                        // finish only schedules the closing, so the flag checks below still run
                        // for this same message.
                        editActivity.finish();
                    }

                    // Needs rcRiffBwf to be set, because its bext chunk is read field by field
                    // into a BwfInfo that is written onto the renamed file. isMp2Trim is cleared
                    // with it, so a later message does not run this step again.
                    if (isMp2Trim) {
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsMp2Bwf(fileName));
                        // Moves the tagged output onto fileName's path, so the new file takes the
                        // original name.
                        newFile.renameTo(oldFile);

                        bwfInfo = new BwfInfo();
                        RcRiffBextChunk bextChunk = rcRiffBwf.getRcRiffBextChunk();
                        bwfInfo.setOriginationTime(bextChunk.getOriginationTime());
                        bwfInfo.setOriginator(bextChunk.getOriginator());
                        bwfInfo.setOriginationDate(bextChunk.getOriginationDate());
                        bwfInfo.setOriginatorReference(bextChunk.getOriginatorReference());
                        bwfInfo.setDescription(bextChunk.getDescription());
                        bwfInfo.setVersion(bextChunk.getVersion());
                        bwfInfo.setOriginationTimeReference(bextChunk.getOriginationTimeReference());
                        bwfInfo.setCodingHistory(bextChunk.getCodingHistory());

                        editActivity.setBwfToMetadata(oldFile.getName(), bwfInfo);
                        rcRiffBwf = null;
                        isMp2Trim = false;
                    }

                    // isBwfMp2, isMp2ToMp2Bwf and isTrimmedMp2Bwf share the same
                    // rename-and-metadata step; isBwfMp2 also shows the saved message, and
                    // isTrimmedMp2Bwf also deletes the copied file.
                    if (isBwfMp2) {
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsMp2Bwf(fileName));
                        newFile.renameTo(oldFile);
                        editActivity.setBwfToMetadata(oldFile.getName());
                        editActivity.showFileSuccessfullySaved();
                        rcRiffBwf = null;
                        isBwfMp2 = false;
                    }

                    if (isMp2ToMp2Bwf) {
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsMp2Bwf(fileName));
                        newFile.renameTo(oldFile);
                        editActivity.setBwfToMetadata(oldFile.getName());
                        rcRiffBwf = null;
                        isMp2ToMp2Bwf = false;
                    }

                    if (isTrimmedMp2Bwf) {
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsMp2Bwf(fileName));
                        newFile.renameTo(oldFile);

                        File fileToDelete = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsCopied(fileName));
                        fileToDelete.delete();

                        editActivity.setBwfToMetadata(oldFile.getName());
                        rcRiffBwf = null;
                        isTrimmedMp2Bwf = false;
                    }

                    // Moves the output without BWF onto the original name; no metadata is written.
                    if (isRemoveBwf) {
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsRemoveBwf(fileName));
                        newFile.renameTo(oldFile);
                        isRemoveBwf = false;
                    }

                    // The tagged output takes the .wav name and the .mp2 with the same base name
                    // is deleted; for a.wav, the output becomes a.wav and a.mp2 is removed. Then
                    // the screen closes.
                    if (isMp2ToWav) {
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        File fileToDelete = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName.replaceAll(".wav", ".mp2"));

                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsRemoveBwf(fileName));
                        newFile.renameTo(oldFile);

                        fileToDelete.delete();
                        isMp2ToWav = false;

                        editActivity.finish();
                    }

                    // Same as the step above, but the screen stays open and BWF metadata is
                    // written to the new wav.
                    if (isMpegBwf2WavBwf) {
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        File fileToDelete = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName.replaceAll(".wav", ".mp2"));

                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsRemoveBwf(fileName));
                        newFile.renameTo(oldFile);

                        fileToDelete.delete();
                        isMpegBwf2WavBwf = false;

                        editActivity.setBwfToMetadata(oldFile.getName());
                    }

                    // Runs only while EditActivity.bwfToSave holds a value; otherwise isTrimBwf
                    // stays set for a later message.
                    if (isTrimBwf) {
                        if (EditActivity.bwfToSave != null) {
                            File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                            File fileToDelete = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName.replaceAll(".wav", ".mp2"));

                            File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsRemoveBwf(fileName));
                            newFile.renameTo(oldFile);

                            fileToDelete.delete();

                            // Once the wav has replaced the mp2, control passes to the activity's
                            // next trim step.
                            editActivity.startTrimForMp2Bwf();
                            isTrimBwf = false;
                        }
                    }
                }

                if (activity != null && activity instanceof TrimmarkerEditActivity) {
                    // A conversion that names no file has made the copy to trim: its UI is shown now,
                    // unless the screen was left meanwhile and has released its player.
                    if (fileName == null && !activity.isFinishing()) {
                        ((TrimmarkerEditActivity) activity).restUIStuff();
                    }
                    if (isMp2Trim) {
                        File f = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        f.delete();

                        // With fileName a_copy2play.wav, the play copy a_copy2play.wav and the old
                        // a.mp2 are deleted, and the new a_copy2play.mp2 is renamed to a.mp2.
                        String fileNameToReplace = fileName.replaceAll("_copy2play", "").replaceAll("\\.wav$", ".mp2");

                        File f2 = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileNameToReplace);
                        f2.delete();

                        String fileNameNewMp2 = fileName.replaceAll("\\.wav$", ".mp2");
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileNameNewMp2);
                        File toRenameTo = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileNameToReplace);
                        newFile.renameTo(toRenameTo);
                        isMp2Trim = false;

                        // Cleared because the file it named has been deleted.
                        fileName = null;
                        activity.finish();
                    }

                    if (isWavTrim) {
                        // Moves the trimmed output onto fileName, deletes the copied file and then
                        // closes the screen.
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileForTrim(fileName));
                        File toRenameTo = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                        newFile.renameTo(toRenameTo);

                        File f = new File(MainActivity.AUDIO_FILE_PATH + "/" + FfmpegEncoder.tagFileAsCopied(fileName));
                        f.delete();

                        fileName = null;
                        isWavTrim = false;
                        activity.finish();
                    }

                    // Returns fileName as the result only when EditActivity.bwfToSave is set; in
                    // every case the flag is cleared and the screen closed.
                    if (isTrimBwf) {
                        if (EditActivity.bwfToSave != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", fileName);
                            activity.setResult(Activity.RESULT_OK, returnIntent);
                            isTrimBwf = false;
                            activity.finish();
                        }
                        isTrimBwf = false;
                        activity.finish();
                    }

                    if (isTrimMp2Bwf) {
                        // With fileName a_copy2play.wav, a_copy2play_copy2trim.wav is renamed to
                        // a.wav, and a.wav goes back as the result with isMp2Bwf set to true.
                        File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName.replaceAll("_copy2play", ""));
                        File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName.replaceAll("_copy2play", "_copy2play_copy2trim"));
                        newFile.renameTo(oldFile);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", fileName.replaceAll("_copy2play", ""));
                        returnIntent.putExtra("isMp2Bwf", true);
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        isTrimMp2Bwf = false;
                        activity.finish();
                    }
                }

                // Runs for any activity type after the steps above, some of which set fileName to
                // null. ffmpegEncoder must be set together with this flag, and both are cleared
                // after the playback check.
                if (isMp2Convertion) {
                    ffmpegEncoder.checkAndPlayFile(fileName, activity);
                    fileName = null;
                    isMp2Convertion = false;
                    ffmpegEncoder = null;
                }
                break;
            case MSG_ERROR:
                // Only records the error: no activity is told, and every pending-step flag stays
                // as it was, so those steps run on the next success message.
                isDownloadError = true;
                break;
        }
    }
}
