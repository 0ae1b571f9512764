package com.mitavia.uplinkixm.app.Utils.example;

/**
 * Wrapper for BWF MP2 file information
 */
public class BwfMp2Info {

	/**
	 * member variables
	 */
	private int soundInformation = 0;
	/**
	 * These defaults match RcRiffMpegAudioExtensionChunk, including 7 for ancillaryDataDef.
	 */
	private int frameSize = 0;
	private int ancillaryDataLength = 0;
	/**
	 * The setters store values as given, with no range checks.
	 */
	private int ancillaryDataDef = 7;

	/**
	 * Constructor
	 */
	public BwfMp2Info() {
	}

	/**
	 * @return Returns the frameSize.
	 */
	public int getFrameSize() {
		return frameSize;
	}

	/**
	 * @param frameSize
	 *            The frameSize to set.
	 */
	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}
	
	/**
	 * @return Returns the ancillaryDataLength.
	 */
	public int getAncillaryDataLength() {
		return ancillaryDataLength;
	}

	/**
	 * @param ancillaryDataLength
	 *            The ancillaryDataLength to set.
	 */
	public void setAncillaryDataLength(int ancillaryDataLength) {
		this.ancillaryDataLength = ancillaryDataLength;
	}

	/**
	 * @return Returns the ancillaryDataDef.
	 */
	public int getAncillaryDataDef() {
		return ancillaryDataDef;
	}

	/**
	 * @param ancillaryDataDef
	 *            The ancillaryDataDef to set.
	 */
	public void setAncillaryDataDef(int ancillaryDataDef) {
		this.ancillaryDataDef = ancillaryDataDef;
	}
	
	/**
	 * @return Returns the soundInformation.
	 */
	public int getSoundInformation() {
		return soundInformation;
	}

	/**
	 * @param soundInformation
	 *            The soundInformation to set.
	 */
	public void setSoundInformation(int soundInformation) {
		this.soundInformation = soundInformation;
	}
}
