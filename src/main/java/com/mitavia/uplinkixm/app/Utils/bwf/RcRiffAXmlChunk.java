package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Broadcast Wave RIFF AXML chunk class.
 */
public class RcRiffAXmlChunk extends RcRiffChunk
{

	private String	aXml	= null;

	public RcRiffAXmlChunk()
	{
		setChunkId( "axml" );
	}

	@Override
	public long read( RandomAccessFile f ) throws IOException
	{
		// Reads the whole payload as UTF-8 text, so the chunk size must already be set when this
		// is called.
		setAXml( RcRiffFile.readUtf8( f, getChunkSize() ) );
		return getChunkSize();
	}

	@Override
	public long write( RandomAccessFile f ) throws IOException, RcBwfException
	{
		long lenWritten = 0;
		// A blank XML string writes nothing and returns 0, which leaves the chunk out of the file.
		// A null string throws here.
		if (getAXml().trim().length()!=0) {
			long chunkStartPtr = f.getFilePointer();

			// Chunk header (with zero chunk size ready to update when chunk
			// written to file)
			setChunkSize( 0 );
			long chunkHeaderSize = super.write( f );

			// Write AXML element
			long chunkDataSize = RcRiffFile.writeUtf8( f, getAXml().trim() );

			// Write the actual chunk size
			long chunkEndPtr = f.getFilePointer();
			// The size field follows the 4-byte id. It is patched in place, then the pointer
			// returns to the chunk end.
			f.seek( SIZE_OF_CHUNK_ID + chunkStartPtr );
			RcRiffFile.writeUnsignedInt( f, chunkDataSize );
			f.seek( chunkEndPtr );
			lenWritten = chunkHeaderSize + chunkDataSize;
		}
		return lenWritten;
	}

	/**
	 * Sets the axml element.
	 * 
	 * @param aXml - XML text of the chunk.
	 */
	public void setAXml( String aXml )
	{
		this.aXml = aXml;
	}

	/**
	 * Returns the axml element.
	 */
	public String getAXml()
	{
		return aXml;
	}
}
