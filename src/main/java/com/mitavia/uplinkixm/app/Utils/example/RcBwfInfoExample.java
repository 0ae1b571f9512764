/*
 * main opens the file named by the first argument as an RcRiffBwf, prints its chunks through
 * printBwfInfo, and closes it. isWavFileBwf opens a file under MainActivity.AUDIO_FILE_PATH and
 * sorts it by which chunks are present. getBwfInfo copies the broadcast extension fields into a
 * BwfInfo. printBwfInfo and getBwfInfo only read chunk getters; in the shown caller they run after
 * open().
 */
package com.mitavia.uplinkixm.app.Utils.example;

import com.mitavia.uplinkixm.app.MainActivity;
import com.mitavia.uplinkixm.app.Utils.bwf.BwfInfo;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffAXmlChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBextChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffBwf;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffDataChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffFmtChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffInfoListChunk;
import com.mitavia.uplinkixm.app.Utils.bwf.RcRiffMd5Chunk;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;

/**
 * Example app that reads and displays the
 * contents of a BWF file.
 * 
 */
public class RcBwfInfoExample {

	/**
	 * Constructor
	 */
	public RcBwfInfoExample() {
	}

	/**
	 * @param args
	 *            the first argument is the path of the file to inspect
	 */
	public static void main(String[] args) {
		
		// Any Throwable is caught and printed, including the one from a missing argument. If open
		// or printing throws, close() is skipped.
		try {
			File f = new File(args[0]);

			RcRiffBwf rcRiffBwf = new RcRiffBwf(f);
			rcRiffBwf.open();
			printBwfInfo(rcRiffBwf);
			rcRiffBwf.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns "isWavBwf" for a bext chunk without a fact chunk and "isMp2Bwf" for both. It returns
	 * null when there is no bext chunk, and also when open throws IOException or
	 * NoSuchAlgorithmException, since both are caught silently.
	 */
	public static String isWavFileBwf(String fileName, boolean isFmtExtended) {

		String result = null;
		// open the wav file and test if it is a bwf and
		// check if it is wav or mp2
		File f = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName );

		RcRiffBwf rcRiffBwf = new RcRiffBwf(f);
		try {
			// The extended-fmt flag is set before open(), so it is already in place while open()
			// runs.
			rcRiffBwf.setIsFmtExtended(isFmtExtended);
			rcRiffBwf.open();

			// check if wav file is a BWF and get the Bext Chunk
			if (rcRiffBwf != null) {

				//check if it is wav or mp2
				// check if the file contain a bext chunk but no fact chunk
				if ((rcRiffBwf.getRcRiffFactChunk() == null) && (rcRiffBwf.getRcRiffBextChunk() != null)){
					// Classification depends only on the fact chunk: bext present and fact absent
					// counts as wav here, and bext present with fact counts as mp2 on the next
					// branch.
					result = "isWavBwf";
				} else if ((rcRiffBwf.getRcRiffFactChunk() != null) && (rcRiffBwf.getRcRiffBextChunk() != null)) {
					result = "isMp2Bwf";
				}
			}

			// Reached only when open succeeded. On an exception the file is not closed here.
			rcRiffBwf.close();

		} catch (IOException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		// Null means the file is not a BWF or could not be read; callers cannot tell these two
		// cases apart.
		return result;
	}

	/**
	 * Prints each section only when its chunk exists, in the order format, info, bext, aXML,
	 * stored MD5, calculated MD5. IOException from the calls below goes to the caller.
	 */
	public static void printBwfInfo(RcRiffBwf rcRiffBwf) throws IOException {

		// Format
		if (rcRiffBwf.getRcRiffFmtChunk() != null) {
			RcRiffFmtChunk rcRiffFmtChunk = rcRiffBwf.getRcRiffFmtChunk();

			System.out.println("\nFormat:");
			System.out.println("\tCompression: "
					+ rcRiffFmtChunk.getCompressionCode());
			System.out.println("\tNumber of channels: "
					+ rcRiffFmtChunk.getNumberOfChannels());
			System.out.println("\tSample rate: "
					+ rcRiffFmtChunk.getSampleRate());
			System.out.println("\tByte rate: " + rcRiffFmtChunk.getByteRate());
			System.out.println("\tBlock align: "
					+ rcRiffFmtChunk.getBlockAlign());
			System.out.println("\tBits per sample: "
					+ rcRiffFmtChunk.getBitsPerSample());
		}

		// Info
		if (rcRiffBwf.getRcRiffInfoListChunk() != null) {
			RcRiffInfoListChunk rcRiffInfoListChunk = rcRiffBwf
					.getRcRiffInfoListChunk();

			System.out.println("\nInfo:");
			System.out.println("\tArchive location: "
					+ rcRiffInfoListChunk.getArchiveLocation());
			System.out.println("\tArtist: " + rcRiffInfoListChunk.getArtist());
			System.out.println("\tCommissioned: "
					+ rcRiffInfoListChunk.getCommissioned());
			System.out.println("\tComments: "
					+ rcRiffInfoListChunk.getComments());
			System.out.println("\tCopyright: "
					+ rcRiffInfoListChunk.getCopyright());
			System.out.println("\tCreation date: "
					+ rcRiffInfoListChunk.getCreationDate());
			System.out
					.println("\tEngineer: " + rcRiffInfoListChunk.getEngineer());
			System.out.println("\tGenre: " + rcRiffInfoListChunk.getGenre());
			System.out
					.println("\tKeywords: " + rcRiffInfoListChunk.getKeywords());
			System.out.println("\tMedium: " + rcRiffInfoListChunk.getMedium());
			System.out.println("\tName: " + rcRiffInfoListChunk.getName());
			System.out.println("\tProduct: " + rcRiffInfoListChunk.getProduct());
			System.out.println("\tSubject: " + rcRiffInfoListChunk.getSubject());
			System.out
					.println("\tSoftware: " + rcRiffInfoListChunk.getSoftware());
			System.out.println("\tSource: " + rcRiffInfoListChunk.getSource());
			System.out.println("\tSource form: "
					+ rcRiffInfoListChunk.getSourceForm());
		}

		// BEXT
		if (rcRiffBwf.getRcRiffBextChunk() != null) {
			RcRiffBextChunk rcRiffBextChunk = rcRiffBwf.getRcRiffBextChunk();

			System.out.println("\nBroadcast audio extension:");
			System.out.println("\tDescription: "
					+ rcRiffBextChunk.getDescription());
			System.out
					.println("\tOriginator: " + rcRiffBextChunk.getOriginator());
			System.out.println("\tOriginator reference: "
					+ rcRiffBextChunk.getOriginatorReference());
			System.out.println("\tOrigination date: "
					+ rcRiffBextChunk.getOriginationDate());
			System.out.println("\tOrigination time: "
					+ rcRiffBextChunk.getOriginationTime());
			System.out.println("\tOrigination time reference: "
					+ rcRiffBextChunk.getOriginationTimeReference());
			System.out.println("\tVersion: " + rcRiffBextChunk.getVersion());
			System.out.println("\tCoding history: "
					+ rcRiffBextChunk.getCodingHistory());
		}

		// AXML
		if (rcRiffBwf.getRcRiffAXmlChunk() != null) {
			RcRiffAXmlChunk rcRiffAXmlChunk = rcRiffBwf.getRcRiffAXmlChunk();

			// Trimming first means an aXML chunk holding only whitespace prints nothing at all.
			String aXml = rcRiffAXmlChunk.getAXml().trim();

			// Indent for easier reading
			if (aXml.length() > 0) {
				System.out.println("\naXML:");

				// Splits the XML into lines so that each line is printed with a leading tab.
				LineNumberReader r = new LineNumberReader(new StringReader(aXml));
				for (;;) {
					String line = r.readLine();
					if (line == null)
						break;
					System.out.println("\t" + line);
				}
				r.close();
			}
		}

		// MD5
		if (rcRiffBwf.getRcRiffMd5Chunk() != null) {
			RcRiffMd5Chunk rcRiffMd5Chunk = rcRiffBwf.getRcRiffMd5Chunk();
			// The stored digest is printed as hex so it can be compared by eye with the calculated
			// line printed below.
			byte[] md5Bytes = rcRiffMd5Chunk.getStoredMd5();
			String md5Hex = RcRiffMd5Chunk
					.bigEndianByteArrayToHexString(md5Bytes);
			System.out.println("\nStored MD5: " + md5Hex);
		}

		// data checksum
		if (rcRiffBwf.getRcRiffDataChunk() != null) {
			RcRiffDataChunk rcRiffDataChunk = rcRiffBwf.getRcRiffDataChunk();
			// The checksum is computed here, before getCalculatedMd5 reads it, so this call must
			// stay first. The two printed hex lines can then be compared.
			rcRiffDataChunk.calculateMd5Checksum();

			byte[] md5Bytes = rcRiffDataChunk.getCalculatedMd5();
			String md5Hex = RcRiffMd5Chunk
					.bigEndianByteArrayToHexString(md5Bytes);
			System.out.println("\nCalculated MD5: " + md5Hex);
		}
	}

	/**
	 * Returns null when there is no bext chunk. Otherwise it returns a new BwfInfo with eight bext
	 * fields copied one for one, from description to coding history.
	 */
	public static BwfInfo getBwfInfo(RcRiffBwf rcRiffBwf) {

		BwfInfo bwfInfo = null;

		if (rcRiffBwf.getRcRiffBextChunk() != null) {

			bwfInfo = new BwfInfo();
			RcRiffBextChunk rcRiffBextChunk = rcRiffBwf.getRcRiffBextChunk();
			bwfInfo.setDescription(rcRiffBextChunk.getDescription());
			bwfInfo.setOriginator(rcRiffBextChunk.getOriginator());
			bwfInfo.setOriginatorReference(rcRiffBextChunk.getOriginatorReference());
			bwfInfo.setOriginationDate(rcRiffBextChunk.getOriginationDate());
			bwfInfo.setOriginationTime(rcRiffBextChunk.getOriginationTime());
			bwfInfo.setOriginationTimeReference(rcRiffBextChunk.getOriginationTimeReference());
			bwfInfo.setVersion(rcRiffBextChunk.getVersion());
			bwfInfo.setCodingHistory(rcRiffBextChunk.getCodingHistory());
			}

		return bwfInfo;
	}
}
