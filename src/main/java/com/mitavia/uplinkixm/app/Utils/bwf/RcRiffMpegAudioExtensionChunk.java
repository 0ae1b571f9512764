package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wraps the mpeg audio extension chunk ("mext")
 * 
 */
public class RcRiffMpegAudioExtensionChunk extends RcRiffChunk {
	/**
	 * Mpeg audio length definitions
	 */
	public static final int SOUND_INFORMATION_LENGTH = 16;
	public static final int FRAME_SIZE_LENGTH = 16;
	public static final int ANCILLARY_DATA_LENGTH_LENGTH = 16;
	public static final int ANCILLARY_DATA_DEF_LENGTH = 16;

	private int soundInformation = 0;
	private int frameSize = 0;
	private int ancillaryDataLength = 0;
	private int ancillaryDataDef = 0x7;
	private char[] reserved = null;

	/**
	 * Constructor.
	 */
	public RcRiffMpegAudioExtensionChunk() {
		// Set chunk id
		setChunkId("mext");
	}

	/**
	 * Reads the extension chunk from the input stream.
	 * 
	 * @see RcRiffChunk#read(java.io.RandomAccessFile)
	 */
	public long read(RandomAccessFile in) throws IOException {
		// The four fields are read in file order, each as an unsigned short: sound information,
		// frame size, ancillary data length, ancillary data def.
		long size = 0;

		// Sound information
		setSoundInformation(RcRiffFile.readUnsignedShort(in));
		size += SOUND_INFORMATION_LENGTH;

		// Frame size
		setFrameSize(RcRiffFile.readUnsignedShort(in));
		size += FRAME_SIZE_LENGTH;

		// Ancillary data length
		setAncillaryDataLength(RcRiffFile.readUnsignedShort(in));
		size += ANCILLARY_DATA_LENGTH_LENGTH;

		// Ancillary data def
		setAncillaryDataDef(RcRiffFile.readUnsignedShort(in));
		size += ANCILLARY_DATA_DEF_LENGTH;

		// Reserved bytes up to the end of the chunk
		in.skipBytes((int) (getChunkSize() - 4 * RcRiffFile.SIZE_OF_UNSIGNED_SHORT));

		// The value returned is the chunk size already set on this chunk, not the local size
		// total.
		return getChunkSize();
	}

	/**
	 * Writes the extension chunk to the output stream.
	 * 
	 * @see RcRiffChunk#write(java.io.RandomAccessFile)
	 */
	public long write(RandomAccessFile out) throws IOException, RcBwfException {
		// Save current file pointer for
		// updating the chunk size later.
		long filePointerStart = out.getFilePointer();
		// Zero the size first so super.write puts a placeholder in the header. The real size is
		// patched in once the data is written.
		setChunkSize(0);

		// Write the chunk header
		long size = super.write(out);
		long dataSize = 0;

		// Sound information
		dataSize += RcRiffFile.writeUnsignedShort(out, getSoundInformation());

		// Frame size
		dataSize += RcRiffFile.writeUnsignedShort(out, getFrameSize());

		// Ancillary data length
		dataSize += RcRiffFile.writeUnsignedShort(out, getAncillaryDataLength());

		// Ancillary data def
		dataSize += RcRiffFile.writeUnsignedShort(out, getAncillaryDataDef());

		// Reserved
		dataSize += RcRiffFile.writeNullBytes(out, 4);

		// The data size is the sum of what the write helpers return. It excludes the header.
		setChunkSize(dataSize);

		// Update the chunk size in the header (after the 4 byte chunk id)
		long filePointerEnd = out.getFilePointer();
		// Seek past the 4-byte chunk id to overwrite the size field. Then return to the end so the
		// next chunk is written after this one.
		out.seek(filePointerStart + SIZE_OF_CHUNK_ID);
		RcRiffFile.writeUnsignedInt(out, getChunkSize());
		out.seek(filePointerEnd);

		// The total is the header bytes plus the data bytes.
		size += dataSize;

		return size;
	}

	// data...

	public int getSoundInformation() {
		return soundInformation;
	}

	public void setSoundInformation(int soundInformation) {
		this.soundInformation = soundInformation;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public int getAncillaryDataLength() {
		return ancillaryDataLength;
	}

	public void setAncillaryDataLength(int ancillaryDataLength) {
		this.ancillaryDataLength = ancillaryDataLength;
	}

	public int getAncillaryDataDef() {
		return ancillaryDataDef;
	}

	public void setAncillaryDataDef(int ancillaryDataDef) {
		this.ancillaryDataDef = ancillaryDataDef;
	}

	public char[] getReserved() {
		return reserved;
	}

	public void setReserved(char[] reserved) {
		this.reserved = reserved;
	}

	// lengths...

	public static int getAncillaryDataLengthLength() {
		return ANCILLARY_DATA_LENGTH_LENGTH;
	}

	public static int getAncillaryDataDefLength() {
		return ANCILLARY_DATA_DEF_LENGTH;
	}

}
