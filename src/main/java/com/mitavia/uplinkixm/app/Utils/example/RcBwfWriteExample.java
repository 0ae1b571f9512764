/*
 * Rewrites RIFF/Broadcast Wave audio files in MainActivity.AUDIO_FILE_PATH by adding, replacing or
 * clearing their bext, MD5, fact, MPEG-extension and format chunks. The file-writing methods
 * follow one sequence: open an RcRiffBwf, change its chunks, write to a prefixed temporary file in
 * the same directory, close it in a finally block, then rename the result onto the target name.
 * Those methods catch Throwable and only log it, so a caller gets no signal of failure except from
 * copyNonBwfFile, which returns null. New bext chunks take their text from a BwfInfo or from fixed
 * example strings. Their time reference and, in the example variant, their date and time come from
 * the clock helpers at the end of the class.
 */
package com.mitavia.uplinkixm.app.Utils.example;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.mitavia.uplinkixm.app.MainActivity;
import com.mitavia.uplinkixm.app.Utils.bwf.BwfInfo;
import com.mitavia.uplinkixm.app.Utils.bwf.RcBwfException;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBextChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBwf;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffDataChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffFactChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffFmtChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffMpegAudioExtensionChunk;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class RcBwfWriteExample{
    /**
     * Clears the bext, MD5 and axml chunk references on the opened file, writes the rest to a
     * "REMOVE_BWF" copy, and renames that copy back onto the original name.
     */
    public static void removeBwfWaveFile(String name) {
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH +"/" + name);
            // The prefix is joined to the name with no separator, so "a.wav" gives
            // "REMOVE_BWFa.wav". Any copy left from an earlier run is deleted before writing.
            File outputFile =  new File(MainActivity.AUDIO_FILE_PATH + "/REMOVE_BWF" + name);
            if (outputFile.exists()){
                outputFile.delete();
            }
            RcRiffBwf rcRiffBwf= new RcRiffBwf(inputFile);
            // open() must come before the setters and write(), and close() must come after
            // write(); every method here keeps that order.
            rcRiffBwf.open();
            rcRiffBwf.setRcRiffBextChunk(null);
            rcRiffBwf.setRcRiffMd5Chunk(null);
            rcRiffBwf.setRcRiffAXmlChunk(null);
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }
            // This line is reached only when write() returned normally. If write() throws, the
            // finally block closes the file and the catch skips the rename.
            outputFile.renameTo(inputFile);

        } catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception removing bwf from file", t);
        }
    }

    /**
     * Keeps the bext chunk that open() read and overwrites only its date, time, description,
     * originator and reference. Every other bext field is written back as it was read. If the
     * getter yields null, the NullPointerException is caught and logged, and the file is left as
     * it was.
     */
    public static void setBextChunk(String name, BwfInfo bwfInfo) {
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH +"/" + name);
            File outputFile =  new File(MainActivity.AUDIO_FILE_PATH + "/REMOVE_BWF" + name);
            if (outputFile.exists()){
                outputFile.delete();
            }
            RcRiffBwf rcRiffBwf= new RcRiffBwf(inputFile);
            rcRiffBwf.open();
            RcRiffBextChunk bextChunk = rcRiffBwf.getRcRiffBextChunk();
            bextChunk.setOriginationDate(bwfInfo.getOriginationDate());
            bextChunk.setOriginationTime(bwfInfo.getOriginationTime());
            bextChunk.setDescription(bwfInfo.getDescription());
            bextChunk.setOriginator(bwfInfo.getOriginator());
            bextChunk.setOriginatorReference(bwfInfo.getOriginatorReference());
            rcRiffBwf.setRcRiffBextChunk(bextChunk);
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }

            outputFile.renameTo(inputFile);
        } catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception changin bext chunk", t);
        }
    }


    /**
     * Reads a wave file, clears its fact, bext, axml, INFO-list and MPEG-extension chunks, and
     * drops the extended-format flag on both the bwf object and its fmt chunk. The written result
     * takes the input's name with .mp2 in place of .wav.
     */
    public static void removeBwfFromMp2(String name) {
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH +"/" + name);
            File mp2File =  new File(MainActivity.AUDIO_FILE_PATH + "/" + name.replaceAll(".wav", ".mp2"));
            File outputFile =  new File(MainActivity.AUDIO_FILE_PATH + "/REMOVE_BWF" + name);
            if (outputFile.exists()){
                outputFile.delete();
            }
            RcRiffBwf rcRiffBwf= new RcRiffBwf(inputFile);
            rcRiffBwf.open();
            rcRiffBwf.setRcRiffFactChunk(null);
            rcRiffBwf.setRcRiffBextChunk(null);
            rcRiffBwf.setIsFmtExtended(false);
            rcRiffBwf.setRcRiffAXmlChunk(null);
            rcRiffBwf.setRcRiffInfoListChunk(null);
            rcRiffBwf.setMpegAudioExtensionChunk(null);
            rcRiffBwf.getRcRiffFmtChunk().setFmtExtended(false);
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }
            outputFile.renameTo(mp2File);
            // The input is deleted only after write() succeeded. An exception at any earlier step
            // skips this line and leaves the input in place.
            inputFile.delete();

        } catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception removing bwf from file", t);
        }
    }

    /**
     * Unlike the other methods, the input is left in place and the copy's File is returned. It is
     * null when writing failed.
     */
    public static File copyNonBwfFile(String name) {
        // Declared outside the try so that the catch can reset it to null before it is returned.
        File outputFile = null;
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH +"/" + name);
            outputFile =  new File(MainActivity.AUDIO_FILE_PATH + "/REMOVE_BWF" + name);
            if (outputFile.exists()){
                outputFile.delete();
            }
            RcRiffBwf rcRiffBwf= new RcRiffBwf(inputFile);
            rcRiffBwf.open();
            rcRiffBwf.setRcRiffBextChunk(null);
            // storeMd5() runs between open() and write(), the same place where createBwfWaveFile
            // and setBextChunkToFile call it.
            rcRiffBwf.storeMd5();
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }
        } catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception removing bwf from file", t);
            outputFile = null;
        }
        return outputFile;
    }

    /**
     * Copies eight bext fields from the given in-memory file into a BwfInfo. createBwfWaveFile
     * then builds a new bext chunk from only five of them: description, originator, reference,
     * date and time. The version, time reference and coding history copied here are not used on
     * that path, and the time reference is taken from the clock instead. Nothing here catches, so
     * a null bext chunk throws to the caller.
     */
    public static void putBwfOnWaveFile(String name, RcRiffBwf rcRiffBwf)  {
        File inputFile = new File(MainActivity.AUDIO_FILE_PATH +"/" + name);
        BwfInfo bwfInfo = new BwfInfo();

        RcRiffBextChunk bextChunk = rcRiffBwf.getRcRiffBextChunk();
            bwfInfo.setOriginationTime(bextChunk.getOriginationTime());
            bwfInfo.setOriginator(bextChunk.getOriginator());
            bwfInfo.setOriginationDate(bextChunk.getOriginationDate());
            bwfInfo.setOriginatorReference(bextChunk.getOriginatorReference());
            bwfInfo.setDescription(bextChunk.getDescription());
            bwfInfo.setVersion(bextChunk.getVersion());
            bwfInfo.setOriginationTimeReference(bextChunk.getOriginationTimeReference());
            bwfInfo.setCodingHistory(bextChunk.getCodingHistory());

        createBwfWaveFile(name, bwfInfo);

    }


    /**
     * Wraps a raw MP2 file in a Broadcast Wave container built on the template bwfWavFile. It
     * reads the duration and bit rate, adds MPEG-extension and fact chunks, rewrites fmt as MPEG
     * mono, adds a bext chunk from bwfInfo and puts the MP2 bytes in as the data chunk. The result
     * is named like the input with .wav, and the MP2 file is deleted.
     */
    public static void createBwfMp2File(String name, BwfInfo bwfInfo, File bwfWavFile)  {
        RandomAccessFile rndFile = null;
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + name);
            // Mode "rw" creates an empty file when none exists. In that case the metadata read
            // below fails, and the error is logged.
            rndFile = new RandomAccessFile(inputFile, "rw");

            long durationInMillis;
            long bitRate;
            MediaMetadataRetriever metaRetriver;
            metaRetriver = new MediaMetadataRetriever();
            try {
                metaRetriver.setDataSource(MainActivity.AUDIO_FILE_PATH + "/" + name);
                // Throws if the retriever returns no duration or bit rate. The catch below then
                // logs it, and nothing is written.
                durationInMillis = Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                bitRate = Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            } finally {
                metaRetriver.release();
            }

            // The temporary name is "BWFMP2" plus the input name with .mp2 changed to .wav.
            File outputFile = new File(MainActivity.AUDIO_FILE_PATH + "/BWFMP2" + name.replaceAll(".mp2", ".wav"));
            if (outputFile.exists()) {
                outputFile.delete();
            }
            RcRiffBwf rcRiffBwf = new RcRiffBwf(bwfWavFile);
            rcRiffBwf.open();
            BwfMp2Info bwfMp2Info = new BwfMp2Info();
            setMp2ExtensionData(rcRiffBwf, bwfMp2Info, durationInMillis);


            RcRiffFmtChunk fmtChunk = rcRiffBwf.getRcRiffFmtChunk();
            fmtChunk.setFmtExtended(true);
            fmtChunk.setCompressionCode(80);
            fmtChunk.setNumberOfChannels(1);
            // Writes back the template's own rate, so the header carries the template's sample
            // rate, not one read from the MP2 stream.
            fmtChunk.setSampleRate(fmtChunk.getSampleRate());
            fmtChunk.setBitsPerSample(0);
            // The bytes of one layer II frame: 128000 bit/s at 48000 Hz gives 144L * 128000 / 48000
            // = 384. A zero sample rate throws ArithmeticException, which the catch below only logs.
            int blockAlign = (int)(144L * bitRate / fmtChunk.getSampleRate());
            fmtChunk.setBlockAlign(blockAlign);
            // Bits to bytes: 128000 bit/s becomes 16000 bytes per second.
            fmtChunk.setByteRate(bitRate / 8);


            setBroadcastAudioExtensionData(rcRiffBwf, bwfInfo);

            //RIFF DATACHUNK

            RcRiffDataChunk dataChunk = new RcRiffDataChunk();
            // The whole MP2 file becomes the chunk payload. rndFile has not been read before this,
            // so its file pointer is still at the start.
            dataChunk.setChunkSize(rndFile.length());
            dataChunk.read(rndFile);
            // The checksum is taken after the bytes are read and before storeMd5() and write() use
            // the bwf.
            dataChunk.calculateMd5Checksum();
            rcRiffBwf.setRcRiffDataChunk(dataChunk);
            rcRiffBwf.storeMd5();
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }

            File renFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + name.replaceAll(".mp2", ".wav"));
            outputFile.renameTo(renFile);
            // The MP2 source is deleted only after the write. Any earlier exception leaves it in
            // place, and the finally block closes rndFile quietly either way.
            inputFile.delete();


        } catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception writing bwf to file", t);
        } finally {
            IOUtils.closeQuietly(rndFile);
        }
    }

    /**
     * Attaches fresh MPEG-extension and fact chunks. The extension fields come from bwfMp2Info,
     * and the fact sample count comes from the duration and the fmt sample rate as read at call
     * time.
     */
    public static void setMp2ExtensionData(RcRiffBwf rcRiffBwf, BwfMp2Info bwfMp2Info, long durationInMillis) throws RcBwfException {
        RcRiffMpegAudioExtensionChunk mextChunk = new RcRiffMpegAudioExtensionChunk();
        rcRiffBwf.setMpegAudioExtensionChunk(mextChunk);

        RcRiffFactChunk factChunk = new RcRiffFactChunk();
        rcRiffBwf.setRcRiffFactChunk(factChunk);
        long sampleRate = rcRiffBwf.getRcRiffFmtChunk().getSampleRate();
        // Multiplied before dividing, so part seconds count: 2500 ms at 48000 Hz gives
        // 48000 * 2500 / 1000 = 120000 samples. The result is then cast to int for the fact chunk.
        long numberOfSamples = sampleRate*durationInMillis/1000L;
        mextChunk.setSoundInformation(bwfMp2Info.getSoundInformation());
        mextChunk.setFrameSize(bwfMp2Info.getFrameSize());
        mextChunk.setAncillaryDataDef(bwfMp2Info.getAncillaryDataDef());
        mextChunk.setAncillaryDataLength(bwfMp2Info.getAncillaryDataLength());
        // The int cast keeps counts up to 2147483647 exactly, which is about 44739 seconds at
        // 48000 Hz.
        factChunk.setNumberOfSamples((int) numberOfSamples);
    }

    /**
     * Rewrites the file in place. It writes to a "BWF" copy carrying a new bext chunk built from
     * bwfInfo, then renames the copy onto the original name.
     */
    public static void createBwfWaveFile(String name, BwfInfo bwfInfo) {
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + name);
            File outputFile = new File(MainActivity.AUDIO_FILE_PATH + "/BWF" + name);
            if (outputFile.exists()) {
                outputFile.delete();
            }

            RcRiffBwf rcRiffBwf = new RcRiffBwf(inputFile);
            rcRiffBwf.open();
            rcRiffBwf.storeMd5();
            setBroadcastAudioExtensionData(rcRiffBwf, bwfInfo);
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }
            outputFile.renameTo(inputFile);
        }catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception writing bwf to file", t);
        }
    }

    /**
     * Points a caller-built RcRiffBwf at newFileName, reopens it and writes it back in place
     * through a "BWF" copy. This overload sets no bext data itself.
     */
    public static void setBroadcastAudioExtensionData(String newFileName, RcRiffBwf rcRiffBwf) {
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + newFileName);
            File outputFile = new File(MainActivity.AUDIO_FILE_PATH + "/BWF" + newFileName);
            if (outputFile.exists()) {
                outputFile.delete();
            }

            rcRiffBwf.setInputFile(inputFile);
            rcRiffBwf.open();
            rcRiffBwf.storeMd5();
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }
            outputFile.renameTo(inputFile);
        } catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception writing bwf to file", t);
        }
    }


    /**
     * Builds a bext chunk with fixed sample text and the current date, time and time reference.
     * The UMID is a zero-filled array of RcRiffBextChunk.SMPT_UMID_LENGTH bytes.
     */
    public static void setExampleBroadcastAudioExtensionData(RcRiffBwf rcRiffBwf) throws RcBwfException {
        RcRiffBextChunk rcRiffBextChunk = new RcRiffBextChunk();
        rcRiffBwf.setRcRiffBextChunk(rcRiffBextChunk);

        long sampleRate = rcRiffBwf.getRcRiffFmtChunk().getSampleRate();

        rcRiffBextChunk.setDescription("Example description");
        rcRiffBextChunk.setOriginator("Example originator");
        rcRiffBextChunk.setOriginatorReference("Example originator reference");
        rcRiffBextChunk.setOriginationDate(getBextDate());
        rcRiffBextChunk.setOriginationTime(getBextTime());
        rcRiffBextChunk.setOriginationTimeReference(getBextTimeReference(sampleRate));

        byte[] umid = new byte[RcRiffBextChunk.SMPT_UMID_LENGTH];
        Arrays.fill(umid, (byte) 0);
        rcRiffBextChunk.setUmid(umid);
    }

    /**
     * Same as the example variant, but the text, date and time come from bwfInfo. The time
     * reference still comes from the current clock, not from bwfInfo.
     */
    public static void setBroadcastAudioExtensionData(RcRiffBwf rcRiffBwf, BwfInfo bwfInfo) throws RcBwfException {
        RcRiffBextChunk rcRiffBextChunk = new RcRiffBextChunk();
        rcRiffBwf.setRcRiffBextChunk(rcRiffBextChunk);

        long sampleRate = rcRiffBwf.getRcRiffFmtChunk().getSampleRate();

        rcRiffBextChunk.setDescription(bwfInfo.getDescription());
        rcRiffBextChunk.setOriginator(bwfInfo.getOriginator());
        rcRiffBextChunk.setOriginatorReference(bwfInfo.getOriginatorReference());
        rcRiffBextChunk.setOriginationDate(bwfInfo.getOriginationDate());
        rcRiffBextChunk.setOriginationTime(bwfInfo.getOriginationTime());
        rcRiffBextChunk.setOriginationTimeReference(getBextTimeReference(sampleRate));

        byte[] umid = new byte[RcRiffBextChunk.SMPT_UMID_LENGTH];
        Arrays.fill(umid, (byte) 0);
        rcRiffBextChunk.setUmid(umid);
    }

    /**
     * Uses the default time zone: four-digit year, month and day joined by hyphens.
     */
    public static String getBextDate() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return (f.format(Calendar.getInstance().getTime()));
    }

    public static String getBextTime() {
        Calendar c = Calendar.getInstance();
        // 14:30:05 becomes "14-30-05". Fields are padded to at least two digits.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // The number format follows the default locale, and the minimum of two digits adds a
        // leading zero to 0 through 9.
        NumberFormat f = NumberFormat.getInstance();
        f.setMinimumIntegerDigits(2);
        return (f.format(hour) + "-" + f.format(min) + "-" + f.format(sec));
    }

    /**
     * Samples since midnight: at 10:00:00 with 48000 Hz this gives 36000 * 48000 = 1728000000.
     * BigInteger keeps larger rates and times from overflowing.
     */
    public static BigInteger getBextTimeReference(long sampleRate) {
        return (BigInteger.valueOf(sampleRate).multiply(getSecondsSinceMidnight()));
    }

    /**
     * Reads its own Calendar, separate from getBextTime, so the two can fall on different seconds
     * when called across a second boundary. For example, 14:30:05 gives 50400 + 1800 + 5 = 52205.
     */
    public static BigInteger getSecondsSinceMidnight() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        return (BigInteger.valueOf((hour * 3600L) + (min * 60L) + sec));
    }

    /**
     * Opens the caller's RcRiffBwf as it is, without setting its input file. name chooses only the
     * "BWF" temporary copy and the rename target.
     */
    public static void setBextChunkToFile(String name, RcRiffBwf rcRiffBwf) {
        try {
            File inputFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + name);
            File outputFile = new File(MainActivity.AUDIO_FILE_PATH + "/BWF" + name);
            if (outputFile.exists()) {
                outputFile.delete();
            }

            rcRiffBwf.open();
            rcRiffBwf.storeMd5();
            try {
                rcRiffBwf.write(outputFile);
            } finally {
                rcRiffBwf.close();
            }
            outputFile.renameTo(inputFile);
        }catch (Throwable t) {
            Log.e("RcBwfWriter", "Exception writing bwf to file", t);
        }
    }
}
