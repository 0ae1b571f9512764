/*
 * Static little-endian helpers that the chunk classes and RcRiffBwf use to read and write RIFF
 * fields: fixed-width ASCII ids, UTF-8 text, 16-, 32- and 64-bit unsigned integers and zero
 * padding. Each writer returns how many bytes it wrote so callers can add up chunk and file sizes.
 * Every multi-byte value is stored least significant byte first.
 */
package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.io.EndianUtils;

public abstract class RcRiffFile {
    public static final int
            SIZE_OF_UNSIGNED_INT = 4;
    public static final int
            SIZE_OF_64_BIT_UNSIGNED_INT = 8;
    public static final int
            SIZE_OF_UNSIGNED_SHORT = 2;
    private static boolean debug = true;

    public static void setDebug(boolean val){
        debug = val;
    }
    public static boolean getDebug(){
        return debug;
    }

    /**
     * Consumes count bytes and returns the characters before the first null. With count 4 and
     * bytes 'a', 0, the loop reads two bytes, leaves i at 2, and skips the other 2. With no null,
     * i ends at 5 and the negative skip moves nothing.
     */
    public static String readAscii(DataInput dataInput, long count) throws IOException{
        // reading stops at the first null byte
        String s = "";
        long i = 1;
        byte b;
        while(i <= count){
            b = dataInput.readByte();
            if(b == 0x00){
                break;
            }
            s += (char)b;
            i++;
        }
        // advance the pointer past padding
        dataInput.skipBytes((int)(count - i));
        return s;
    }
    /**
     * Returns the byte count, which equals the string length for ASCII text. Characters outside
     * ASCII are encoded as '?' by the US-ASCII charset.
     */
    public static long writeAscii(DataOutput dataOutput, String value) throws UnsupportedEncodingException, IOException{
        byte[] asciiBytes = value.getBytes("US-ASCII");
        dataOutput.write(asciiBytes);
        return asciiBytes.length;
    }
    /**
     * Checks the length before allocating, so when the input is a RandomAccessFile a bad length
     * from the file cannot cause a huge array. The bytes are decoded as UTF-8.
     */
    public static String readUtf8(DataInput dataInput, long count) throws IOException{
        if(count < 0 || count > Integer.MAX_VALUE){
            throw new IOException("Invalid string length: " + count);
        }
        if(dataInput instanceof RandomAccessFile){
            RandomAccessFile raf = (RandomAccessFile) dataInput;
            if(count > raf.length() - raf.getFilePointer()){
                throw new EOFException("String length " + count + " exceeds the remaining file size.");
            }
        }
        byte[] utf8Bytes = new byte[(int)count];
        dataInput.readFully(utf8Bytes);
        return new String(utf8Bytes, "UTF-8");
    }
    public static long writeUtf8(DataOutput dataOutput, String value) throws IOException{
        byte[] utf8Bytes = value.getBytes("UTF-8");
        dataOutput.write(utf8Bytes);
        return utf8Bytes.length;
    }
    /**
     * Returns 0 to 4294967295 as a long, so values with the top bit set stay positive.
     */
    public static long readUnsignedInt(DataInput dataInput) throws IOException{
        byte b[] = new byte[SIZE_OF_UNSIGNED_INT];
        dataInput.readFully(b);
        return EndianUtils.readSwappedUnsignedInteger(b, 0);
    }
    /**
     * Writes only the low 32 bits, low byte first: 0x12345678 becomes 78 56 34 12.
     */
    public static long writeUnsignedInt(DataOutput dataOutput, long value) throws IOException{
        dataOutput.writeByte((byte)((value >> 0) & 0xFF));
        dataOutput.writeByte((byte)((value >> 8) & 0xFF));
        dataOutput.writeByte((byte)((value >> 16) & 0xFF));
        dataOutput.writeByte((byte)((value >> 24) & 0xFF));
        return SIZE_OF_UNSIGNED_INT;
    }
    /**
     * Reads two bytes, low byte first, giving 0 to 65535.
     */
    public static int readUnsignedShort(DataInput dataInput) throws IOException{
        byte b[] = new byte[SIZE_OF_UNSIGNED_SHORT];
        dataInput.readFully(b);
        return EndianUtils.readSwappedUnsignedShort(b, 0);
    }
    /**
     * Writes the given integer as an unsigned short
     * If the integer's bitLength is greater than 16, some leading bits will be lost.
     */
    public static long writeUnsignedShort(DataOutput dataOutput, int value) throws IOException{
        dataOutput.writeByte((byte)((value >> 0) & 0xFF));
        dataOutput.writeByte((byte)((value >> 8) & 0xFF));
        return SIZE_OF_UNSIGNED_SHORT;
    }
    /**
     * Reads the low 4 bytes, then the high 4, and reverses them into big-endian order for
     * BigInteger, taken as unsigned, so a set top bit gives no negative number.
     */
    public static BigInteger read64BitUnsignedInt(DataInput dataInput) throws IOException{
        // For bytes 01 00 00 00 00 00 00 00, low is 01 00 00 00 and combined is 00 00 00 00 00 00
        // 00 01, giving 1.
        byte[] low = new byte[4];
        dataInput.readFully(low);
        byte[] high = new byte[4];
        dataInput.readFully(high);
        byte[] combined = new byte[SIZE_OF_64_BIT_UNSIGNED_INT];
        combined[0] = high[3];
        combined[1] = high[2];
        combined[2] = high[1];
        combined[3] = high[0];
        combined[4] = low[3];
        combined[5] = low[2];
        combined[6] = low[1];
        combined[7] = low[0];
        return new BigInteger(1, combined);
    }
    /*
        Writes the unsigned 64 bit int in Little Endian format
     */
    public static long write64BitUnsignedInt(DataOutput dataOutput, BigInteger value) throws IOException{
        // Range checks run before anything is written, so a rejected value leaves the output
        // untouched.
        if(value.signum() < 0){
            throw new IOException("Cannot write a negative number as an unsigned 64 bit int.");
        }
        if(value.bitLength() > 64){
            throw new IOException("Value is too large to be written as a 64 bit unsigned int.");
        }
        // toByteArray gives the shortest big-endian two's-complement form. The value 1 yields one
        // byte and is zero-padded to eight. A value with bit 63 set yields nine bytes, and
        // truncLeft drops the leading zero sign byte.
        byte[] original = value.toByteArray();
        if(original.length < SIZE_OF_64_BIT_UNSIGNED_INT){
            original = padLeft(original, SIZE_OF_64_BIT_UNSIGNED_INT);
        } else if(original.length > SIZE_OF_64_BIT_UNSIGNED_INT){
            original = truncLeft(original, SIZE_OF_64_BIT_UNSIGNED_INT);
        }
        byte[] left4 = new byte[4];
        byte[] right4 = new byte[4];
        // reverse each 4-byte half of the big endian bytes
        left4[0] = original[7];
        left4[1] = original[6];
        left4[2] = original[5];
        left4[3] = original[4];
        right4[0] = original[3];
        right4[1] = original[2];
        right4[2] = original[1];
        right4[3] = original[0];
        // we now have little endian
        dataOutput.write(left4);
        dataOutput.write(right4);
        return SIZE_OF_64_BIT_UNSIGNED_INT;
    }

    /**
     * Writes count zero bytes and returns count as given; zero or a negative count writes nothing.
     */
    public static long writeNullBytes(DataOutput dataOutput, long count) throws IOException{
        for(long i = 0; i < count; i++){
            dataOutput.writeByte(0x00);
        }
        return count;
    }

    /**
     * Keeps the last targLength bytes and drops the leading ones. Arrays that are already short
     * enough come back as they are.
     */
    private static byte[] truncLeft(byte[] src, int targLength){
        byte[] dest;
        if(src.length > targLength){
            dest = new byte[targLength];
            int srcIndex = src.length - 1;
            int destIndex = dest.length - 1;
            while(destIndex >= 0){
                dest[destIndex] = src[srcIndex];
                srcIndex--;
                destIndex--;
            }
            src = dest;
        }
        return src;
    }
    /**
     * Right-aligns src in a zero-filled array of targLength bytes, so [05] becomes 00 00 00 00 00
     * 00 00 05. Arrays of equal or greater length come back as they are.
     */
    private static byte[] padLeft(byte[] src, int targLength){
        byte[] dest;
        if(src.length < targLength){
            dest = new byte[targLength];
            Arrays.fill(dest, (byte)0x00);
            int srcIndex = src.length - 1;
            int destIndex = dest.length - 1;
            while(srcIndex >= 0){
                dest[destIndex] = src[srcIndex];
                srcIndex--;
                destIndex--;
            }
            src = dest;
        }
        return src;
    }
}
