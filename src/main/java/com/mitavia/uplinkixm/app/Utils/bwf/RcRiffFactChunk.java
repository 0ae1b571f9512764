package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The id is preset to lowercase "fact", but the reader may replace it with the case found in the
 * file.
 */
public class RcRiffFactChunk extends RcRiffChunk
{
    int numberOfSamples;

    public RcRiffFactChunk(){
        this.setChunkId(RcRiffBwf.RC_RIFF_FACT_CHUNK_ID);
    }

    @Override
    public long read(RandomAccessFile in) throws IOException {
        return 0;
    }

    public int getNumberOfSamples() {
        return numberOfSamples;
    }

    public void setNumberOfSamples(int numberOfSamples) {
        this.numberOfSamples = numberOfSamples;
    }
}
