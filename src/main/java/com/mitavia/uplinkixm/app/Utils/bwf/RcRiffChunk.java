/*
 * Base for every chunk type. It holds the four-character id and declared size, and its write emits
 * the 8-byte header, the id in ASCII then the size as a little-endian 32-bit value, and returns 8.
 * Subclasses read their own body and call super.write before writing it.
 */
package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class RcRiffChunk {
    private String chunkId = null;
    private long chunkSize = 0;

    public static final long
            SIZE_OF_CHUNK_ID = 4;
    public static final long
            SIZE_OF_CHUNK_SIZE = 4;
    public abstract long read(RandomAccessFile in) throws IOException;

    /**
     * Rejects a null id, or one whose length is not exactly four characters, before anything is
     * written, so a failed check leaves the output untouched.
     */
    public long write(RandomAccessFile out) throws IOException ,RcBwfException{
        final String exPrefix = "Unable to write RIFF chunk - ";
        long chunkHeaderSize = 0;
        if(getChunkId() == null){
            throw new IOException(exPrefix + "chunk id is null");
        }
        if(getChunkId().length() != SIZE_OF_CHUNK_ID){
            throw new IOException(exPrefix + "chunk id must be " + SIZE_OF_CHUNK_ID + " characters in length.");
        }
        chunkHeaderSize += RcRiffFile.writeAscii(out, getChunkId());
        chunkHeaderSize += RcRiffFile.writeUnsignedInt(out, getChunkSize());
        return chunkHeaderSize;
    }

    public void setChunkId(String chunkId){
        this.chunkId = chunkId;
    }
    public String getChunkId(){
        return this.chunkId;
    }
    public void setChunkSize(long chunkSize){
        this.chunkSize = chunkSize;
    }
    public long getChunkSize(){
        return chunkSize;
    }
}
