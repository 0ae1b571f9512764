package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The RIFF header: id "RIFF", the size of everything after the size field, and the form type.
 * The other chunks follow it inside the form, so read and write handle only the form type.
 */
public class RcRiffHeaderChunk extends RcRiffChunk
{
    private String format = null;

    public RcRiffHeaderChunk(){
        this.setChunkId(RcRiffBwf.RC_RIFF_HEADER_CHUNK_ID);
    }

    /**
     * Reads only the 4-byte form type, "WAVE" for a wave file, and returns 4.
     */
    @Override
    public long read(RandomAccessFile in) throws IOException{
        this.setFormat(RcRiffFile.readAscii(in, SIZE_OF_CHUNK_ID));
        return SIZE_OF_CHUNK_ID;
    }

    /**
     * Writes the header with the size as set and the form type, 12 bytes. The size depends on
     * the chunks that follow, so the writer of those patches it afterwards.
     */
    @Override
    public long write(RandomAccessFile out) throws IOException ,RcBwfException{
        long chunkHeaderSize = super.write(out);
        return chunkHeaderSize + RcRiffFile.writeAscii(out, getFormat());
    }

    public void setFormat(String format){
        this.format = format;
    }
    public String getFormat(){
        return this.format;
    }
}
