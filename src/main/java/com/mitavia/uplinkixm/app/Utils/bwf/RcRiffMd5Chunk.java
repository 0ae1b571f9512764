package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The "MD5 " chunk: a 16-byte MD5 digest of the data chunk's sample bytes, stored in the order
 * MessageDigest gives it.
 */
public class RcRiffMd5Chunk extends RcRiffChunk
{
    private static final int
            MD5_LENGTH = 16;

    private byte[] storedMd5 = null;

    public RcRiffMd5Chunk(){
        this.setChunkId(RcRiffBwf.RC_RIFF_MD5_CHUNK_ID);
    }

    /**
     * Reads the digest and skips any bytes that the declared size has beyond it.
     */
    @Override
    public long read(RandomAccessFile in) throws IOException{
        long chunkStartPtr = in.getFilePointer();
        byte[] md5 = new byte[MD5_LENGTH];
        in.readFully(md5);
        this.setStoredMd5(md5);
        in.seek(chunkStartPtr + getChunkSize());
        return getChunkSize();
    }

    /**
     * Writes the header and the 16-byte digest, 24 bytes. It rejects a missing or short digest.
     */
    @Override
    public long write(RandomAccessFile out) throws IOException ,RcBwfException{
        if(getStoredMd5() == null || getStoredMd5().length != MD5_LENGTH){
            throw new IOException("Unable to write MD5 chunk - the digest must be " + MD5_LENGTH + " bytes in length.");
        }
        setChunkSize(MD5_LENGTH);
        long chunkHeaderSize = super.write(out);
        out.write(getStoredMd5());
        return chunkHeaderSize + MD5_LENGTH;
    }

    public void setStoredMd5(byte[] storedMd5){
        this.storedMd5 = storedMd5;
    }
    public byte[] getStoredMd5(){
        return this.storedMd5;
    }

    /**
     * Two lowercase hex digits per byte, first byte first: 0x01 0xAB gives "01ab".
     */
    public static String bigEndianByteArrayToHexString(byte[] bytes){
        StringBuilder hex = new StringBuilder();
        for(byte b : bytes){
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
