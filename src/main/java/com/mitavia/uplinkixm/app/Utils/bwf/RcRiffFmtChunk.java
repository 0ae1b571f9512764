package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The format chunk. Its plain form is 16 bytes: compression code, channels, sample rate, byte
 * rate, block align and bits per sample. The extended form adds a 2-byte extension size and that
 * many bytes, for example the 22 bytes of MPEG layer data after compression code 80.
 */
public class RcRiffFmtChunk extends RcRiffChunk
{
    private static final long
            SIZE_OF_PLAIN_FMT = 16;

    private int compressionCode = 0;
    private int numberOfChannels = 0;
    private long sampleRate = 0;
    private long byteRate = 0;
    private int blockAlign = 0;
    private int bitsPerSample = 0;
    /**
     * Decides whether write adds the extension. read turns it on when the chunk holds one, so a
     * file read and written again keeps its format (WAVE_FORMAT_EXTENSIBLE needs the extension).
     */
    private boolean fmtExtended = false;
    private byte[] extension = null;

    public RcRiffFmtChunk(){
        this.setChunkId(RcRiffBwf.RC_RIFF_FMT_CHUNK_ID);
    }

    /**
     * Reads the 16 plain bytes and, when the chunk holds more, the extension that its size field
     * announces, then skips whatever is left, so the whole declared chunk is consumed. A flag set
     * before read stays on for a plain chunk, which is then written with an empty extension.
     */
    @Override
    public long read(RandomAccessFile in) throws IOException{
        long chunkStartPtr = in.getFilePointer();
        this.setCompressionCode(RcRiffFile.readUnsignedShort(in));
        this.setNumberOfChannels(RcRiffFile.readUnsignedShort(in));
        this.setSampleRate(RcRiffFile.readUnsignedInt(in));
        this.byteRate = RcRiffFile.readUnsignedInt(in);
        this.setBlockAlign(RcRiffFile.readUnsignedShort(in));
        this.setBitsPerSample(RcRiffFile.readUnsignedShort(in));
        // Room for the extension after its 2-byte size field; negative for a plain 16-byte chunk.
        long extensionRoom = getChunkSize() - SIZE_OF_PLAIN_FMT - RcRiffFile.SIZE_OF_UNSIGNED_SHORT;
        if(extensionRoom >= 0){
            // An extension size larger than the chunk is cut to what the chunk holds.
            this.extension = new byte[(int)Math.min(RcRiffFile.readUnsignedShort(in), extensionRoom)];
            in.readFully(this.extension);
            this.setFmtExtended(true);
        }
        in.seek(chunkStartPtr + getChunkSize());
        return getChunkSize();
    }

    /**
     * Writes the plain 16-byte form, or, when extended, the extension size and the extension
     * read before (none for a chunk read without one), then patches the size field.
     */
    @Override
    public long write(RandomAccessFile out) throws IOException ,RcBwfException{
        long chunkStartPtr = out.getFilePointer();
        setChunkSize(0);
        long chunkHeaderSize = super.write(out);
        long chunkDataSize = 0;
        chunkDataSize += RcRiffFile.writeUnsignedShort(out, getCompressionCode());
        chunkDataSize += RcRiffFile.writeUnsignedShort(out, getNumberOfChannels());
        chunkDataSize += RcRiffFile.writeUnsignedInt(out, getSampleRate());
        chunkDataSize += RcRiffFile.writeUnsignedInt(out, getByteRate());
        chunkDataSize += RcRiffFile.writeUnsignedShort(out, getBlockAlign());
        chunkDataSize += RcRiffFile.writeUnsignedShort(out, getBitsPerSample());
        if(this.fmtExtended){
            byte[] extension = this.extension == null ? new byte[0] : this.extension;
            chunkDataSize += RcRiffFile.writeUnsignedShort(out, extension.length);
            out.write(extension);
            chunkDataSize += extension.length;
        }
        setChunkSize(chunkDataSize);
        long chunkEndPtr = out.getFilePointer();
        // The size field sits right after the 4-byte id.
        out.seek(chunkStartPtr + SIZE_OF_CHUNK_ID);
        RcRiffFile.writeUnsignedInt(out, chunkDataSize);
        out.seek(chunkEndPtr);
        return chunkHeaderSize + chunkDataSize;
    }

    public void setFmtExtended(boolean fmtExtended){
        this.fmtExtended = fmtExtended;
    }

    public void setCompressionCode(int compressionCode){
        this.compressionCode = compressionCode;
    }
    public int getCompressionCode(){
        return this.compressionCode;
    }
    public void setNumberOfChannels(int numberOfChannels){
        this.numberOfChannels = numberOfChannels;
    }
    public int getNumberOfChannels(){
        return this.numberOfChannels;
    }
    public void setSampleRate(long sampleRate){
        this.sampleRate = sampleRate;
    }
    public long getSampleRate(){
        return this.sampleRate;
    }
    public void setByteRate(long byteRate){
        this.byteRate = byteRate;
    }
    public long getByteRate(){
        return this.byteRate;
    }
    public void setBlockAlign(int blockAlign){
        this.blockAlign = blockAlign;
    }
    public int getBlockAlign(){
        return this.blockAlign;
    }
    public void setBitsPerSample(int bitsPerSample){
        this.bitsPerSample = bitsPerSample;
    }
    public int getBitsPerSample(){
        return this.bitsPerSample;
    }
}
