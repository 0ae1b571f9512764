package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Base for LIST chunks. The body starts with a 4-character list type; only the "INFO" type has a
 * class of its own.
 */
public abstract class RcRiffListChunk extends RcRiffChunk
{
    /**
     * Called after the LIST id and size have been read. Consumes the whole body, chunkSize bytes,
     * whatever the list type, and returns an RcRiffInfoListChunk for an INFO list, otherwise null.
     */
    public static RcRiffListChunk read(String chunkId, long chunkSize, RandomAccessFile in) throws IOException{
        long chunkStartPtr = in.getFilePointer();
        RcRiffListChunk rcRiffListChunk = null;
        String listType = RcRiffFile.readAscii(in, SIZE_OF_CHUNK_ID);
        if(listType.equals("INFO")){
            rcRiffListChunk = new RcRiffInfoListChunk();
            rcRiffListChunk.setChunkId(chunkId);
            rcRiffListChunk.setChunkSize(chunkSize);
            // The INFO reader takes the list type as part of the body.
            in.seek(chunkStartPtr);
            rcRiffListChunk.read(in);
        }
        in.seek(chunkStartPtr + chunkSize);
        return rcRiffListChunk;
    }
}
