/*
 * Represents the audio data chunk without holding the audio in memory. read only notes where the
 * body starts in the input and seeks past it; write and the MD5 calculation later seek back to
 * that offset and stream the bytes from the same handle. The handle therefore has to stay open
 * from read to write.
 */
package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RcRiffDataChunk extends RcRiffChunk
{
    private RandomAccessFile in = null;
    /**
     * -1 until read records the body's start offset.
     */
    private long dataPointer = -1;
    private byte[] calculatedMd5 = null;

    public RcRiffDataChunk(){
        this.setChunkId(RcRiffBwf.RC_RIFF_DATA_CHUNK_ID);
    }

    @Override
    public long read(RandomAccessFile in) throws IOException{
        this.setDataInput(in);
        this.setDataPointer(this.in.getFilePointer());
        this.in.seek(this.in.getFilePointer() + this.getChunkSize());
        return getChunkSize();
    }

    @Override
    public long write(RandomAccessFile out) throws IOException ,RcBwfException{
        long chunkHeaderSize = super.write(out);
        this.in.seek(getDataPointer());
        byte[] buffer = new byte[1024];
        long bytesLeft = getChunkSize();
        while(bytesLeft > 0){
            int count = this.in.read(buffer, 0, (int)Math.min(buffer.length, bytesLeft));
            if(count < 0){
                throw new EOFException("Data chunk extends beyond the end of the input file.");
            }
            bytesLeft -= count;
            out.write(buffer, 0, count);
        }
        return (getChunkSize() + chunkHeaderSize);
    }

    public void calculateMd5Checksum() throws IOException{
        this.in.seek(this.getDataPointer());
        this.setCalculatedMd5(calculateMd5Checksum(this.in, this.getChunkSize()));
    }
    /**
     * Reads min(bytes, 1024) bytes on each pass until read returns 0 or -1. For 2500 bytes that is
     * 1024, 1024 and 452, then a zero-length read ends the loop. A missing MD5 provider is
     * rethrown as IOException.
     */
    private byte[] calculateMd5Checksum(RandomAccessFile in, long bytes) throws IOException{
        try {
            int count;
            byte[] buff = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            while((count = in.read(buff, 0, (int)Math.min(bytes, buff.length))) > 0){
                messageDigest.update(buff, 0, count);
                bytes -= count;
            }
            return messageDigest.digest();
        } catch(NoSuchAlgorithmException ex){
            throw new IOException(ex);
        }
    }
    public void setDataInput(RandomAccessFile in){
        this.in = in;
    }
    public void setDataPointer(long dataPointer){
        this.dataPointer = dataPointer;
    }
    public long getDataPointer(){
        return this.dataPointer;
    }

    public void setCalculatedMd5(byte[] calculatedMd5){
        this.calculatedMd5 = calculatedMd5;
    }
    public byte[] getCalculatedMd5(){
        return this.calculatedMd5;
    }
}
