/*
 * Holds the sample count from a fact chunk: read takes the first four bytes as that count and
 * skips the rest of the declared body.
 */
package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RcRiffFactChunk extends RcRiffChunk
{
    int numberOfSamples;

    public RcRiffFactChunk(){
        this.setChunkId(RcRiffBwf.RC_RIFF_FACT_CHUNK_ID);
    }

    @Override
    public long read(RandomAccessFile in) throws IOException {
        this.setNumberOfSamples((int) RcRiffFile.readUnsignedInt(in));
        in.skipBytes((int) (getChunkSize() - RcRiffFile.SIZE_OF_UNSIGNED_INT));
        return getChunkSize();
    }

    @Override
    public long write(RandomAccessFile out) throws IOException, RcBwfException {
        // The size is always reset to 4, so any extra bytes the chunk had on read are not written
        // back. The result is 12 bytes: the 8-byte header plus the count.
        this.setChunkSize(RcRiffFile.SIZE_OF_UNSIGNED_INT);
        return super.write(out) + RcRiffFile.writeUnsignedInt(out, getNumberOfSamples());
    }

    public int getNumberOfSamples() {
        return numberOfSamples;
    }

    public void setNumberOfSamples(int numberOfSamples) {
        this.numberOfSamples = numberOfSamples;
    }
}
