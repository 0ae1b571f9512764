package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wraps an unknown chunk
 * 
 */
public class RcRiffUnknownChunk extends RcRiffChunk {

	/**
	 * Raw chunk data
	 */
	private byte[] data = null;

	/**
	 * Constructor
	 *
	 */
	public RcRiffUnknownChunk() {
	}

	/**
	 * @see RcRiffChunk#read(java.io.RandomAccessFile)
	 */
	public long read(RandomAccessFile in) throws IOException {
		
		// Read all data in
		long chunkSize = getChunkSize();
		// Reject a size that is negative, past the end of the file, or too large for a byte array
		// before allocating the buffer.
		long remaining = in.length() - in.getFilePointer();
		if (chunkSize < 0 || chunkSize > remaining
				|| chunkSize > Integer.MAX_VALUE) {
			throw new IOException("Chunk size " + chunkSize
					+ " exceeds remaining file length " + remaining);
		}
		// The checks above keep this cast within int range.
		data = new byte[(int) chunkSize];
		in.readFully(data);

		return getChunkSize();
	}

	/**
	 * @see RcRiffChunk#write(java.io.RandomAccessFile)
	 */
	public long write(RandomAccessFile out) throws IOException,
			RcBwfException {
		
		long size = 0;
		
		// Write the chunk header
		size = super.write(out);
		
		// Write the data
		out.write(data);
		// data is only set by read, so write needs a prior read.
		size += data.length;

		return size;
	}
}
