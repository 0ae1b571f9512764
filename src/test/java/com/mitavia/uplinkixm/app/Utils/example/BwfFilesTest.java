/*
 * Checks the BWF example programs and the RcRiffBwf reader and writer against WAV files that
 * TestSupport.tone makes, some of them with extra chunks appended by hand. The two private
 * byte-level helpers work on the raw file: chunk reads a chunk body by walking the RIFF chunk
 * list, and append adds a chunk and fixes the RIFF size. Those raw bodies are compared before and
 * after an open-and-write round trip, so every chunk's bytes can be checked, not just the fields
 * the reader parses. Robolectric supplies the media metadata that the mp2 writer reads.
 */
package com.mitavia.uplinkixm.app.Utils.example;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitavia.uplinkixm.app.TestSupport;
import com.mitavia.uplinkixm.app.Utils.bwf.BwfInfo;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBextChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBwf;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffMpegAudioExtensionChunk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BwfFilesTest {
    private File dir;

    @Before
    public void setUp() {
        dir = TestSupport.storage();
    }

    @Test
    public void infoExamplePrintsFmtInfoBextAxmlAndMd5() throws Exception {
        // With 8000 Hz, one channel and 16-bit samples, the expected byte rate is 8000 × 1 × 2 =
        // 16000 and the block align is 1 × 2 = 2.
        File f = TestSupport.tone(new File(dir, "news.wav"), 0.5, "-ar", "8000", "-write_bext", "1",
                "-metadata", "description=Morning news", "-metadata", "originator=iXm",
                "-metadata", "title=Take 1", "-metadata", "IMED=Tape");
        // The digest is taken before the extra chunks are appended, so it covers only the audio
        // data, and the example's "Calculated MD5" must match it.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(chunk(f, "data"));
        append(f, "axml", "<ebu>\n<title>Take 1</title>\n</ebu>".getBytes("UTF-8"));
        append(f, "MD5 ", md5);
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads it to 32 hex
        // digits, so a digest with a leading zero byte still prints in full.
        String hex = String.format("%032x", new BigInteger(1, md5));
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The example writes to System.out, so its output is captured as UTF-8 here; the finally
        // block restores the real stream even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            RcBwfInfoExample.main(new String[]{f.getPath()});
        } finally {
            System.setOut(stdout);
        }
        String text = printed.toString("UTF-8");
        for (String line : new String[]{"Compression: 1", "Number of channels: 1", "Sample rate: 8000",
                "Byte rate: 16000", "Block align: 2", "Bits per sample: 16", "Medium: Tape", "Name: Take 1",
                "Description: Morning news", "Originator: iXm", "\t<title>Take 1</title>",
                "Stored MD5: " + hex, "Calculated MD5: " + hex}) {
            // Appending "\n" makes each expected text match a whole line ending, not a prefix of a
            // longer value.
            assertTrue(text, text.contains(line + "\n"));
        }
    }

    @Test
    public void isWavFileBwfTellsPlainWavPcmBwfAndMpegBwfApart() throws Exception {
        TestSupport.tone(new File(dir, "plain.wav"), 0.5);
        TestSupport.tone(new File(dir, "pcm.wav"), 0.5, "-write_bext", "1");
        TestSupport.tone(new File(dir, "mpeg.wav"), 0.5, "-f", "wav", "-c:a", "mp2", "-write_bext", "1");
        // Only names are passed, while tone wrote the files into dir from TestSupport.storage().
        assertNull(RcBwfInfoExample.isWavFileBwf("plain.wav", false));
        assertEquals("isWavBwf", RcBwfInfoExample.isWavFileBwf("pcm.wav", false));
        assertEquals("isMp2Bwf", RcBwfInfoExample.isWavFileBwf("mpeg.wav", false));
    }

    @Test
    public void roundTripKeepsPlainFmtInfoBextMd5UnknownChunkAndData() throws Exception {
        File in = TestSupport.tone(new File(dir, "in.wav"), 0.5, "-ar", "8000", "-write_bext", "1",
                "-metadata", "description=News", "-metadata", "originator=iXm", "-metadata", "time_reference=12345",
                "-metadata", "title=Take 1", "-metadata", "IMED=Tape");
        // Five bytes is an odd length, so append writes a pad byte, and the round trip has to keep
        // the chunk walk aligned after it.
        byte[] ixml = "<a/>!".getBytes("US-ASCII");
        append(in, "iXML", ixml);
        byte[] adtl = "adtllabl\6\0\0\0\1\0\0\0A\0".getBytes("US-ASCII");
        append(in, "LIST", adtl);
        append(in, "MD5 ", MessageDigest.getInstance("MD5").digest(chunk(in, "data")));
        File out = roundTrip(in);
        RcRiffBwf bwf = open(out);
        assertEquals(1, bwf.getRcRiffFmtChunk().getCompressionCode());
        assertArrayEquals(chunk(in, "fmt "), chunk(out, "fmt "));
        assertEquals("Tape", bwf.getRcRiffInfoListChunk().getMedium());
        RcRiffBextChunk bext = bwf.getRcRiffBextChunk();
        assertEquals("News|iXm|12345", bext.getDescription() + "|" + bext.getOriginator() + "|"
                + bext.getOriginationTimeReference());
        assertArrayEquals(chunk(in, "MD5 "), bwf.getRcRiffMd5Chunk().getStoredMd5());
        bwf.close();
        assertArrayEquals(ixml, chunk(out, "iXML"));
        // The list is found by searching the whole file rather than with chunk, because chunk
        // returns only the first LIST and this file also holds the INFO list that carries the
        // medium.
        assertTrue(new String(Files.readAllBytes(out.toPath()), "ISO-8859-1").contains(new String(adtl, "ISO-8859-1")));
        assertArrayEquals(chunk(in, "data"), chunk(out, "data"));
        assertEquals(0.5, TestSupport.duration(out), 0.01);
    }

    @Test
    public void roundTripKeepsExtendedFmtFactMextAndMpegData() throws Exception {
        File in = TestSupport.tone(new File(dir, "in.wav"), 0.5, "-f", "wav", "-c:a", "mp2", "-write_bext", "1");
        byte[] mext = {1, 0, (byte) 0xa1, 1, 0, 0, 7, 0, 0, 0, 0, 0};
        append(in, "mext", mext);
        File out = roundTrip(in);
        RcRiffBwf bwf = open(out);
        assertEquals(80, bwf.getRcRiffFmtChunk().getCompressionCode());
        RcRiffMpegAudioExtensionChunk mextChunk = bwf.getMpegAudioExtensionChunk();
        assertEquals(Arrays.asList(1, 417, 0, 7), Arrays.asList(mextChunk.getSoundInformation(),
                mextChunk.getFrameSize(), mextChunk.getAncillaryDataLength(), mextChunk.getAncillaryDataDef()));
        bwf.close();
        assertArrayEquals(chunk(in, "fmt "), chunk(out, "fmt "));
        assertArrayEquals(chunk(in, "fact"), chunk(out, "fact"));
        assertArrayEquals(mext, chunk(out, "mext"));
        assertArrayEquals(chunk(in, "data"), chunk(out, "data"));
        assertEquals(TestSupport.duration(in), TestSupport.duration(out), 0.01);
    }

    @Test
    public void mpegBwfFromMp2HasItsBitRateInFmtAndLeavesTheMp2Closed() throws Exception {
        File mp2 = TestSupport.tone(new File(dir, "take.mp2"), 1, "-ar", "48000", "-c:a", "mp2", "-b:a", "128k");
        File wav = TestSupport.tone(new File(dir, "take_copy2play.wav"), 1, "-ar", "48000");
        ShadowMediaMetadataRetriever.addMetadata(mp2.getPath(), METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(mp2.getPath(), METADATA_KEY_BITRATE, "128000");
        BwfInfo info = new BwfInfo();
        info.setDescription("Take");
        info.setOriginator("iXm");
        info.setOriginatorReference("DEORG");
        info.setOriginationDate("2024-05-06");
        info.setOriginationTime("14:30:05");
        RcBwfWriteExample.createBwfMp2File("take.mp2", info, wav);
        // The result is read from take.wav, beside the mp2 in the same folder, and not from the
        // wav that was passed in.
        RcRiffBwf bwf = open(new File(dir, "take.wav"));
        assertEquals(384, bwf.getRcRiffFmtChunk().getBlockAlign());
        // The byte rate is the 128000 bit/s registered for the mp2, divided by 8.
        assertEquals(16000, bwf.getRcRiffFmtChunk().getByteRate());
        bwf.close();
        // Each entry in /proc/self/fd links to a file this process holds open, so no link may
        // point at the mp2 once the writer returns.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().startsWith(mp2.getPath()));
            } catch (NoSuchFileException listingsOwnFd) {
            }
        }
    }

    @Test
    public void bextTimeIsTheClockTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH-mm-ss");
        // The clock is read before and after the call, so the test still passes if the call
        // crosses a second boundary.
        String before = format.format(new Date());
        String time = RcBwfWriteExample.getBextTime();
        assertTrue(time, time.equals(before) || time.equals(format.format(new Date())));
    }

    private static RcRiffBwf open(File f) throws Exception {
        // The getters are used only after open(), and each caller closes the object itself.
        RcRiffBwf bwf = new RcRiffBwf(f);
        bwf.open();
        return bwf;
    }

    private static File roundTrip(File in) throws Exception {
        // The copy is written to out.wav in the input's folder, and the reader is closed before
        // the output is examined.
        File out = new File(in.getParent(), "out.wav");
        RcRiffBwf bwf = open(in);
        bwf.write(out);
        bwf.close();
        return out;
    }

    /** The body of the first chunk with this id, walking the RIFF chunks with their pad bytes. */
    private static byte[] chunk(File f, String id) throws Exception {
        // The file is read little-endian, as RIFF stores its sizes that way.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // p starts at 12 to skip the RIFF header: "RIFF", the form size and the form type.
        for (int p = 12; p + 8 <= b.limit(); ) {
            int size = b.getInt(p + 4);
            if (new String(b.array(), p, 4, "US-ASCII").equals(id)) {
                return Arrays.copyOfRange(b.array(), p + 8, p + 8 + size);
            }
            // An odd body is followed by a pad byte, so a chunk of size 5 moves p on by 8 + 5 + 1
            // = 14.
            p += 8 + size + (size & 1);
        }
        throw new AssertionError("no " + id + " chunk in " + f);
    }

    /** Adds a chunk (and its pad byte) at the end of the RIFF form. */
    private static void append(File f, String id, byte[] body) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(raf.length());
            raf.write(id.getBytes("US-ASCII"));
            raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length).array());
            raf.write(body);
            // The array has length body.length & 1, so it is one zero byte for an odd body and
            // empty for an even one.
            raf.write(new byte[body.length & 1]);
            raf.seek(4);
            // The RIFF size at offset 4 counts everything after the first 8 bytes, so it is
            // rewritten from the new file length after each append.
            raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) raf.length() - 8).array());
        }
    }
}
