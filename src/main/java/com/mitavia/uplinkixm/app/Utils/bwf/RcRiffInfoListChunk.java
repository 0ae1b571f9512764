package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The LIST chunk of type "INFO". Its body is the type, then one sub-chunk per entry: a
 * 4-character id such as "IART", a size, and zero-terminated text, padded to an even length.
 * Entries are kept by id in file order, including ids without a getter, and written back in that
 * order.
 */
public class RcRiffInfoListChunk extends RcRiffListChunk
{
    private Map<String, String> infoEntries = new LinkedHashMap<String, String>();

    public RcRiffInfoListChunk(){
        this.setChunkId(RcRiffBwf.RC_RIFF_LIST_CHUNK_ID);
    }

    /**
     * Reads from the list type to the end of the declared size. A sub-chunk that claims more
     * bytes than are left ends the reading.
     */
    @Override
    public long read(RandomAccessFile in) throws IOException{
        // The list type, "INFO", was checked by RcRiffListChunk.read.
        in.skipBytes((int)SIZE_OF_CHUNK_ID);
        long lenRead = SIZE_OF_CHUNK_ID;
        while(lenRead + SIZE_OF_CHUNK_ID + SIZE_OF_CHUNK_SIZE <= getChunkSize()){
            String id = RcRiffFile.readAscii(in, SIZE_OF_CHUNK_ID);
            long size = RcRiffFile.readUnsignedInt(in);
            lenRead += SIZE_OF_CHUNK_ID + SIZE_OF_CHUNK_SIZE;
            if(size > getChunkSize() - lenRead){
                break;
            }
            // The text ends at the first zero byte; the rest of the sub-chunk is padding.
            String text = RcRiffFile.readUtf8(in, size);
            if(text.indexOf('\0') >= 0){
                text = text.substring(0, text.indexOf('\0'));
            }
            lenRead += size;
            if(size % 2 != 0 && lenRead < getChunkSize()){
                in.skipBytes(1);
                lenRead++;
            }
            // An id cut short by a zero byte could not be written back as four characters.
            if(id.length() == SIZE_OF_CHUNK_ID){
                infoEntries.put(id, text);
            }
        }
        return getChunkSize();
    }

    /**
     * Writes "LIST", the list type and every entry with its terminating zero and pad byte, then
     * patches the size field.
     */
    @Override
    public long write(RandomAccessFile out) throws IOException ,RcBwfException{
        long chunkStartPtr = out.getFilePointer();
        setChunkSize(0);
        long chunkHeaderSize = super.write(out);
        long chunkDataSize = RcRiffFile.writeAscii(out, "INFO");
        for(Map.Entry<String, String> entry : infoEntries.entrySet()){
            byte[] text = entry.getValue().getBytes("UTF-8");
            // The size counts the terminating zero but not the pad byte.
            long size = text.length + 1;
            chunkDataSize += RcRiffFile.writeAscii(out, entry.getKey());
            chunkDataSize += RcRiffFile.writeUnsignedInt(out, size);
            out.write(text);
            chunkDataSize += text.length;
            chunkDataSize += RcRiffFile.writeNullBytes(out, 1 + size % 2);
        }
        setChunkSize(chunkDataSize);
        long chunkEndPtr = out.getFilePointer();
        // The size field sits right after the 4-byte id.
        out.seek(chunkStartPtr + SIZE_OF_CHUNK_ID);
        RcRiffFile.writeUnsignedInt(out, chunkDataSize);
        out.seek(chunkEndPtr);
        return chunkHeaderSize + chunkDataSize;
    }

    public String getArchiveLocation(){
        return infoEntries.get("IARL");
    }
    public String getArtist(){
        return infoEntries.get("IART");
    }
    public String getCommissioned(){
        return infoEntries.get("ICMS");
    }
    public String getComments(){
        return infoEntries.get("ICMT");
    }
    public String getCopyright(){
        return infoEntries.get("ICOP");
    }
    public String getCreationDate(){
        return infoEntries.get("ICRD");
    }
    public String getEngineer(){
        return infoEntries.get("IENG");
    }
    public String getGenre(){
        return infoEntries.get("IGNR");
    }
    public String getKeywords(){
        return infoEntries.get("IKEY");
    }
    public String getMedium(){
        return infoEntries.get("IMED");
    }
    public String getName(){
        return infoEntries.get("INAM");
    }
    public String getProduct(){
        return infoEntries.get("IPRD");
    }
    public String getSubject(){
        return infoEntries.get("ISBJ");
    }
    public String getSoftware(){
        return infoEntries.get("ISFT");
    }
    public String getSource(){
        return infoEntries.get("ISRC");
    }
    public String getSourceForm(){
        return infoEntries.get("ISRF");
    }
}
