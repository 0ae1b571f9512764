/*
 * Parses a RIFF WAVE file into typed chunk objects and can write them back out as a new file.
 * open() opens the input read-only and runs read(), which walks the chunks from offset 0. read()
 * hands each body to a chunk class chosen by its four-character id, and stores the result in a
 * field or, if the id is not recognized, in the unknown list. write() emits a fresh RIFF header,
 * then the stored chunks in a fixed order with pad bytes and the data chunk last, and finally
 * patches the RIFF size. The data chunk keeps the same input handle and copies audio from it on
 * write, so the file must stay open between open() and write() or storeMd5().
 */
package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class RcRiffBwf extends RcRiffFile
{
    /**
     * Four-character chunk ids. The trailing spaces in the fmt and MD5 ids are part of the id, and
     * the length check in RcRiffChunk.write requires exactly four characters.
     */
    public static final String
            RC_RIFF_HEADER_CHUNK_ID = "RIFF";
        public static final String
            RC_RIFF_FMT_CHUNK_ID = "fmt ";
        public static final String
            RC_RIFF_LIST_CHUNK_ID = "LIST";
        public static final String
            RC_RIFF_BEXT_CHUNK_ID = "bext";
        public static final String
            RC_RIFF_FACT_CHUNK_ID = "fact";
        public static final String
            RC_RIFF_AXML_CHUNK_ID = "axml";
        public static final String
            RC_RIFF_DATA_CHUNK_ID = "data";
        public static final String
            RC_RIFF_MD5_CHUNK_ID = "MD5 ";
        public static final String
            RC_RIFF_MEXT_CHUNK_ID = "mext";

        /**
         * Read-only handle on the input file, opened by open(). The data chunk is given this same
         * handle, so seeking here also moves the position it streams from.
         */
        RandomAccessFile in;

    private File inputFile;


        RcRiffHeaderChunk rcRiffHeaderChunk = null;
        RcRiffFmtChunk rcRiffFmtChunk = null;
        RcRiffInfoListChunk rcRiffInfoListChunk = null;
        RcRiffBextChunk rcRiffBextChunk = null;
        RcRiffFactChunk rcRiffFactChunk = null;
        RcRiffMpegAudioExtensionChunk mpegAudioExtensionChunk = null;
        RcRiffAXmlChunk rcRiffAXmlChunk = null;
        RcRiffDataChunk rcRiffDataChunk = null;
        RcRiffMd5Chunk rcRiffMd5Chunk = null;

        /**
         * Unrecognized chunks and non-INFO lists, kept in the order they were met. write() emits
         * them between the MD5 and data chunks.
         */
        List<RcRiffUnknownChunk> rcRiffUnknownChunkList = new ArrayList<RcRiffUnknownChunk>();
        /**
         * Set only after a full pass over the file without an exception. close() and each new read
         * clear it, and write refuses to run while it is false.
         */
        boolean isRead = false;
        /**
         * Passed to the fmt chunk before it reads, so it must be set through setIsFmtExtended
         * before open() to take effect.
         */
        boolean isFmtExtended = false;

        /**
         * Only records the file; nothing is opened or read until open().
         */
        public RcRiffBwf(File inputFile){
            this.setInputFile(inputFile);
        }
        /**
         * Any earlier handle is closed first, so calling open() again re-reads the file from
         * scratch on a new handle. A read failure leaves the handle open and isRead false.
         */
        public void open() throws IOException, NoSuchAlgorithmException{
            if(in != null){
                in.close();
            }
            in = new RandomAccessFile(this.getInputFile(), "r");
            read();
        }
        /**
         * Closing drops the handle the data chunk streams from, which is why isRead is cleared and
         * write() refuses afterwards.
         */
        public void close() throws IOException{
            if(in != null){
                in.close();
                in = null;
                isRead = false;
            }
        }


        /**
         * Each pass first clears every stored chunk, so results never mix with a previous read.
         * riffBytesRead totals the id, size and body bytes consumed across the chunks, including
         * the RIFF header itself, and it drives the pad-byte check.
         */
        private void read() throws IOException{
            final String exPrefix = "Unable to read BWF RIFF data - ";
            if(in == null) throw new IOException(exPrefix + "the file has not been opened.");
            isRead = false;
            clearData();
            in.seek(0);
            String chunkId;
            // The first four bytes are checked for the RIFF id and the pointer is put back to 0,
            // so the loop below parses the RIFF header as its first chunk.
            String headerChunkId = readAscii(this.in, RcRiffChunk.SIZE_OF_CHUNK_ID);
            if(!headerChunkId.equals(RC_RIFF_HEADER_CHUNK_ID)){
                throw new IOException(exPrefix + "not a RIFF file.");
            }
            in.seek(0);
            long riffBytesRead = 0;
            long chunkSize;
            while(in.getFilePointer() < in.length()){
                chunkId = readAscii(this.in, RcRiffChunk.SIZE_OF_CHUNK_ID);
                // readAscii stops at a null byte, so an id containing one comes back short.
                // Reading then continues in four-byte steps until a full four-character id is
                // found.
                while(chunkId.length() < RcRiffChunk.SIZE_OF_CHUNK_ID) {
                    chunkId = readAscii(this.in, RcRiffChunk.SIZE_OF_CHUNK_ID);
                }
                riffBytesRead += RcRiffChunk.SIZE_OF_CHUNK_ID;
                chunkSize = readUnsignedInt(this.in);
                riffBytesRead += SIZE_OF_UNSIGNED_INT;
                if(chunkId.length() < RcRiffChunk.SIZE_OF_CHUNK_ID){
                }
                // Ids for bext, fact and axml are matched without regard to case; the others must
                // match exactly.
                if(chunkId.equals(RC_RIFF_HEADER_CHUNK_ID)){
                    RcRiffHeaderChunk rcRiffHeaderChunk = new RcRiffHeaderChunk();
                    rcRiffHeaderChunk.setChunkSize(chunkSize);
                    riffBytesRead += rcRiffHeaderChunk.read(in);
                    // Any form other than WAVE is rejected, which aborts the whole read with
                    // isRead still false.
                    if(!rcRiffHeaderChunk.getFormat().equals("WAVE")){
                        throw new IOException(exPrefix + "not a wave file");
                    }
                    this.setRcRiffHeaderChunk(rcRiffHeaderChunk);
                } else if(chunkId.equals(RC_RIFF_FMT_CHUNK_ID)){
                    RcRiffFmtChunk rcRiffFmtChunk = new RcRiffFmtChunk();
                    rcRiffFmtChunk.setFmtExtended(isFmtExtended);
                    rcRiffFmtChunk.setChunkSize(chunkSize);
                    riffBytesRead += rcRiffFmtChunk.read(in);
                    this.setRcRiffFmtChunk(rcRiffFmtChunk);
                } else if(chunkId.equals(RC_RIFF_LIST_CHUNK_ID)){
                    // An INFO list gets its own chunk; other list types are kept whole as unknown
                    // chunks. The count advances by the declared size, not by the bytes the list
                    // reader reports.
                    RcRiffListChunk rcRiffListChunk = RcRiffListChunk.read(chunkId, chunkSize, in);
                    if(rcRiffListChunk != null && rcRiffListChunk instanceof RcRiffInfoListChunk){
                        this.setRcRiffInfoListChunk((RcRiffInfoListChunk)rcRiffListChunk);
                    } else {
                        // Steps back by the declared size so that the unknown chunk's read takes
                        // in the whole list body itself.
                        in.seek(in.getFilePointer() - chunkSize);
                        RcRiffUnknownChunk rcRiffUnknownChunk = new RcRiffUnknownChunk();
                        rcRiffUnknownChunk.setChunkId(chunkId);
                        rcRiffUnknownChunk.setChunkSize(chunkSize);
                        rcRiffUnknownChunk.read(in);
                        rcRiffUnknownChunkList.add(rcRiffUnknownChunk);
                    }
                    riffBytesRead += chunkSize;
                } else if(chunkId.toLowerCase().equals(RC_RIFF_BEXT_CHUNK_ID)){
                    RcRiffBextChunk rcRiffBextChunk = new RcRiffBextChunk();
                    rcRiffBextChunk.setChunkSize(chunkSize);
                    riffBytesRead += rcRiffBextChunk.read(in);
                    this.setRcRiffBextChunk(rcRiffBextChunk);
                } else if(chunkId.toLowerCase().equals(RC_RIFF_FACT_CHUNK_ID)){
                    RcRiffFactChunk factChunk = new RcRiffFactChunk();
                    factChunk.setChunkId(chunkId);
                    factChunk.setChunkSize(chunkSize);
                    riffBytesRead += factChunk.read(in);
                    this.setRcRiffFactChunk(factChunk);
                } else if(chunkId.equals(RC_RIFF_MEXT_CHUNK_ID)){
                    RcRiffMpegAudioExtensionChunk mextChunk = new RcRiffMpegAudioExtensionChunk();
                    mextChunk.setChunkId(chunkId);
                    mextChunk.setChunkSize(chunkSize);
                    riffBytesRead += mextChunk.read(in);
                    this.setMpegAudioExtensionChunk(mextChunk);
                } else if(chunkId.toLowerCase().equals(RC_RIFF_AXML_CHUNK_ID.toLowerCase())){
                    RcRiffAXmlChunk rcRiffAXmlChunk = new RcRiffAXmlChunk();
                    rcRiffAXmlChunk.setChunkSize(chunkSize);
                    riffBytesRead += rcRiffAXmlChunk.read(in);
                    this.setRcRiffAXmlChunk(rcRiffAXmlChunk);
                } else if(chunkId.equals(RC_RIFF_DATA_CHUNK_ID)){
                    // Audio is not loaded here: the data chunk only records its start offset and
                    // seeks past it.
                    RcRiffDataChunk rcRiffDataChunk = new RcRiffDataChunk();
                    rcRiffDataChunk.setChunkSize(chunkSize);
                    riffBytesRead += rcRiffDataChunk.read(in);
                    this.setRcRiffDataChunk(rcRiffDataChunk);
                } else if(chunkId.equals(RC_RIFF_MD5_CHUNK_ID)){
                    RcRiffMd5Chunk rcRiffMd5Chunk = new RcRiffMd5Chunk();
                    rcRiffMd5Chunk.setChunkSize(chunkSize);
                    riffBytesRead += rcRiffMd5Chunk.read(in);
                    this.setRcRiffMd5Chunk(rcRiffMd5Chunk);
                } else {
                    RcRiffUnknownChunk rcRiffUnknownChunk = new RcRiffUnknownChunk();
                    rcRiffUnknownChunk.setChunkId(chunkId);
                    rcRiffUnknownChunk.setChunkSize(chunkSize);
                    riffBytesRead += rcRiffUnknownChunk.read(in);
                    rcRiffUnknownChunkList.add(rcRiffUnknownChunk);
                }
                // skip the pad byte after an odd-sized chunk
                if(riffBytesRead % 2 != 0){
                    // For instance, a running total of 51 after a chunk with an odd-sized body
                    // becomes 52 once the pad is skipped.
                    in.skipBytes(1);
                    riffBytesRead ++;
                }
            }
            // Removes the RIFF id and size fields, the 8 bytes the RIFF size does not count, so
            // the total can be compared with the declared size of the header chunk.
            riffBytesRead -= 8;
            if(riffBytesRead < this.getRcRiffHeaderChunk().getChunkSize()){
            }
            isRead = true;
        }
        /**
         * Refuses both the input file itself and any existing file. It needs a completed read with
         * both fmt and data chunks, since the audio is copied from the still-open input.
         */
        public void write(File outputFile) throws IOException, RcBwfException{
            final String exPrefix = "Unable to write BWF file - ";
            if(outputFile.equals(this.getInputFile())){
                throw new IOException(exPrefix + "Writing to the input file is not supported.");
            }
            if(outputFile.exists()){
                throw new IOException(exPrefix + outputFile.getPath() + " already exists.");
            }
            if(!isRead){
                throw new IOException(exPrefix + "the input file has not been read.");
            }
            if(this.getRcRiffFmtChunk() == null){
                throw new IOException(exPrefix + "no fmt chunk exists.");
            }
            if(this.getRcRiffDataChunk() == null){
                throw new IOException(exPrefix + "no data exists.");
            }
            // Chunks go out in a fixed order: header, fmt, INFO list, bext, fact, mext, axml, MD5,
            // unknown chunks, then data. Each is followed by a pad byte when the running total is
            // odd, and riffSize counts every byte written.
            RandomAccessFile out = new RandomAccessFile(outputFile, "rw");
            try{
                Long riffSize = 0L;
                RcRiffHeaderChunk rcRiffHeaderChunk = new RcRiffHeaderChunk();
                rcRiffHeaderChunk.setChunkId(RC_RIFF_HEADER_CHUNK_ID);
                // Size 0 is a placeholder; the real value is patched in at offset 4 once all
                // chunks are written.
                rcRiffHeaderChunk.setChunkSize(0);
                rcRiffHeaderChunk.setFormat("WAVE");
                riffSize = rcRiffHeaderChunk.write(out);

                riffSize += this.getRcRiffFmtChunk().write(out);
                riffSize += align(out, riffSize);

                if(this.getRcRiffInfoListChunk() != null){
                    riffSize += this.getRcRiffInfoListChunk().write(out);
                    riffSize += align(out, riffSize);
                }
                if(this.getRcRiffBextChunk() != null){
                    riffSize += this.getRcRiffBextChunk().write(out);
                    riffSize += align(out, riffSize);
                }
                if(this.getRcRiffFactChunk() != null){
                    riffSize += this.getRcRiffFactChunk().write(out);
                    riffSize += align(out, riffSize);
                }
                if(this.getMpegAudioExtensionChunk() != null){
                    riffSize += this.getMpegAudioExtensionChunk().write(out);
                    riffSize += align(out, riffSize);
                }
                if(this.getRcRiffAXmlChunk() != null){
                    riffSize += this.getRcRiffAXmlChunk().write(out);
                    riffSize += align(out, riffSize);
                }
                if(this.getRcRiffMd5Chunk() != null){
                    riffSize += this.getRcRiffMd5Chunk().write(out);
                    riffSize += align(out, riffSize);
                }
                for(RcRiffUnknownChunk rcRiffUnknownChunk : rcRiffUnknownChunkList){
                    riffSize += rcRiffUnknownChunk.write(out);
                    riffSize += align(out, riffSize);
                }
                riffSize += this.getRcRiffDataChunk().write(out);
                riffSize += align(out, riffSize);
                // Worked example: if 1000 bytes were written in total, subtracting the 4-byte id
                // and the 4-byte size field leaves 992 for the RIFF size.
                riffSize -= RC_RIFF_HEADER_CHUNK_ID.length();
                riffSize -= SIZE_OF_UNSIGNED_INT;

                // Offset 4 is the RIFF size field just after the id. The finally block closes the
                // output even when a chunk write throws.
                out.seek(RcRiffChunk.SIZE_OF_CHUNK_ID);
                writeUnsignedInt(out, riffSize);
            } finally{
                out.close();
            }
        }
        /**
         * Keeps chunks on even offsets. When the running total is odd it writes one zero byte and
         * returns 1 for the caller to add; otherwise it writes nothing and returns 0. For example,
         * a total of 27 gets one byte and becomes 28.
         */
        private long align(DataOutput out, long riffSize) throws IOException{
            long l = 0;
            if(riffSize % 2 != 0){
                out .writeByte(0x00);
                l = 1;
            }
            return l;
        }

        /**
         * Resets every chunk field and empties the unknown list. The isFmtExtended flag and the
         * handle are left as they are.
         */
        private void clearData(){
            rcRiffHeaderChunk = null;
            rcRiffFmtChunk = null;
            rcRiffInfoListChunk = null;
            rcRiffBextChunk = null;
            rcRiffFactChunk = null;
            mpegAudioExtensionChunk = null;
            rcRiffAXmlChunk = null;
            rcRiffDataChunk = null;
            rcRiffMd5Chunk = null;
            rcRiffUnknownChunkList.clear();
        }

        public void setRcRiffHeaderChunk(RcRiffHeaderChunk rcRiffHeaderChunk){
            this.rcRiffHeaderChunk = rcRiffHeaderChunk;
        }
        public RcRiffHeaderChunk getRcRiffHeaderChunk(){
            return rcRiffHeaderChunk;
        }
        public void setRcRiffFmtChunk(RcRiffFmtChunk rcRiffFmtChunk){
            this.rcRiffFmtChunk = rcRiffFmtChunk;
        }
        public RcRiffFmtChunk getRcRiffFmtChunk(){
            return this.rcRiffFmtChunk;
        }
        public void setRcRiffInfoListChunk(RcRiffInfoListChunk rcRiffInfoListChunk){
            this.rcRiffInfoListChunk = rcRiffInfoListChunk;
        }
        public RcRiffInfoListChunk getRcRiffInfoListChunk(){
            return this.rcRiffInfoListChunk;
        }
        public void setRcRiffBextChunk(RcRiffBextChunk rcRiffBextChunk){
            this.rcRiffBextChunk = rcRiffBextChunk;
        }
        public RcRiffBextChunk getRcRiffBextChunk(){
            return this.rcRiffBextChunk;
        }
        public void setRcRiffAXmlChunk(RcRiffAXmlChunk rcRiffAXmlChunk){
            this.rcRiffAXmlChunk = rcRiffAXmlChunk;
        }
        public RcRiffAXmlChunk getRcRiffAXmlChunk(){
            return this.rcRiffAXmlChunk;
        }
        public void setRcRiffDataChunk(RcRiffDataChunk rcRiffDataChunk){
            this.rcRiffDataChunk = rcRiffDataChunk;
        }
        public RcRiffDataChunk getRcRiffDataChunk(){
            return this.rcRiffDataChunk;
        }
        public void setRcRiffMd5Chunk(RcRiffMd5Chunk rcRiffMd5Chunk){
            this.rcRiffMd5Chunk = rcRiffMd5Chunk;
        }
        public RcRiffMd5Chunk getRcRiffMd5Chunk(){
            return this.rcRiffMd5Chunk;
        }

        /**
         * Positions the shared input handle at the first audio byte and returns it. Reading from
         * it moves the same pointer that write() and storeMd5() seek from, and it needs open() and
         * a found data chunk first.
         */
        public RandomAccessFile getData() throws IOException {
            this.in.seek(rcRiffDataChunk.getDataPointer());
            return this.in;
        }

        /**
         * Size in bytes as declared in the data chunk header, not counting any pad byte.
         */
        public long getDataSize(){
            return this.rcRiffDataChunk.getChunkSize();
        }

        /**
         * Creates an MD5 chunk if none was read, then hashes the audio bytes through the open
         * input handle and stores the digest there, so a later write() includes the MD5 chunk.
         */
        public void storeMd5() throws IOException{
            if(getRcRiffMd5Chunk() == null){
                setRcRiffMd5Chunk(new RcRiffMd5Chunk());
            }
            this.getRcRiffDataChunk().calculateMd5Checksum();
            this.getRcRiffMd5Chunk().setStoredMd5(this.getRcRiffDataChunk().getCalculatedMd5());
        }

    public RcRiffFactChunk getRcRiffFactChunk() {
        return rcRiffFactChunk;
    }

    public void setRcRiffFactChunk(RcRiffFactChunk rcRiffFactChunk) {
        this.rcRiffFactChunk = rcRiffFactChunk;
    }

    public RcRiffMpegAudioExtensionChunk getMpegAudioExtensionChunk() {
        return mpegAudioExtensionChunk;
    }

    public void setMpegAudioExtensionChunk(RcRiffMpegAudioExtensionChunk mpegAudioExtensionChunk) {
        this.mpegAudioExtensionChunk = mpegAudioExtensionChunk;
    }

        public File getInputFile() {
            return inputFile;
        }

        public void setInputFile(File inputFile) {
            this.inputFile = inputFile;
        }

        /**
         * Only affects fmt chunks read after this call.
         */
        public void setIsFmtExtended(boolean isFmtExtended){
            this.isFmtExtended = isFmtExtended;
        }
}
