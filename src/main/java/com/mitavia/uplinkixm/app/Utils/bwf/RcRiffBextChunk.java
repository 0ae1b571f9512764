package com.mitavia.uplinkixm.app.Utils.bwf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Broadcast Wave RIFF broadcast audio extension chunk class.
 */
public class RcRiffBextChunk extends RcRiffChunk
{

	/**
	 * These fields map to the fixed part of the bext payload: 256 + 32 + 32 + 10 + 8 + 8 + 2 + 64
	 * + 190 = 602 bytes. Variable-length coding history text follows them.
	 */
	private String		description				= null;
	private String		originator				= null;
	private String		originatorReference		= null;
	private String		originationDate			= null;
	private String		originationTime			= null;
	private BigInteger	originationTimeReference	= null;
	/**
	 * New chunks are version 1 unless setVersion is called.
	 */
	private int			version					= 1;
	private byte [ ]	umid					= null;
	private byte [ ]	reserved				= null;
	private String		codingHistory			= null;

	// Broadcast Audio Extension Constants
	public static final int	DESCRIPTION_LENGTH			= 256;
	public static final int	ORIGINATOR_LENGTH			= 32;
	public static final int	ORIGINATOR_REFERENCE_LENGTH	= 32;
	public static final int	ORIGINATION_DATE_LENGTH		= 10;
	public static final int	ORIGINATION_TIME_LENGTH		= 8;
	public static final int	SMPT_UMID_LENGTH			= 64;
	public static final int	RESERVED_LENGTH				= 190;

	/**
	 * Public constructor.
	 */
	public RcRiffBextChunk()
	{
		setChunkId( "bext" );
	}

	@Override
	public long read( RandomAccessFile f ) throws IOException
	{
		// The setters throw RcBwfException, but read may only throw IOException, so those
		// exceptions are wrapped below.
		try
		{
			// Read Broadcast Audio Extension Data Items
			int lenRead = 0;
			// Each field is read at its full fixed width, keeping the position aligned with the
			// layout. trim() also strips NUL characters, which removes the null padding that write
			// adds.
			setDescription( RcRiffBwf.readAscii( f, DESCRIPTION_LENGTH ).trim( ) );
			lenRead += DESCRIPTION_LENGTH;
			setOriginator( RcRiffBwf.readAscii( f, ORIGINATOR_LENGTH ).trim( ) );
			lenRead += ORIGINATOR_LENGTH;
			setOriginatorReference( RcRiffBwf.readAscii( f, ORIGINATOR_REFERENCE_LENGTH ).trim( ) );
			lenRead += ORIGINATOR_REFERENCE_LENGTH;
			setOriginationDate( RcRiffBwf.readAscii( f, ORIGINATION_DATE_LENGTH ).trim( ) );
			lenRead += ORIGINATION_DATE_LENGTH;
			setOriginationTime( RcRiffBwf.readAscii( f, ORIGINATION_TIME_LENGTH ).trim( ) );
			lenRead += ORIGINATION_TIME_LENGTH;
			setOriginationTimeReference( RcRiffFile.read64BitUnsignedInt( f ) );
			lenRead += RcRiffFile.SIZE_OF_64_BIT_UNSIGNED_INT;
			setVersion( RcRiffFile.readUnsignedShort( f ) );
			lenRead += RcRiffFile.SIZE_OF_UNSIGNED_SHORT;
			byte [ ] umid = new byte [ SMPT_UMID_LENGTH ];
			f.readFully( umid );
			setUmid( umid );
			lenRead += SMPT_UMID_LENGTH;
			byte [ ] reserved = new byte [ RESERVED_LENGTH ];
			f.readFully( reserved );
			setReserved( reserved );
			lenRead += RESERVED_LENGTH;

			// read coding history string
			int lenToRead = (int) ( getChunkSize( ) - lenRead );
			setCodingHistory( RcRiffBwf.readAscii( f, lenToRead ).trim( ) );
		}
		catch ( RcBwfException ex )
		{
			throw new IOException( ex );
		}
		// Done
		return getChunkSize( );
	}

	@Override
	public long write( RandomAccessFile f ) throws IOException, RcBwfException
	{

		// Exception prefix
		String exPrefix = "Unable to write broadcast audio extension data - ";

		// Chunk header (with zero chunk size ready to update when chunk written
		// to file)
		setChunkSize( 0 );
		// The header position is kept so that the size, first written as 0, can be replaced once
		// the payload length is known.
		long chunkStartPtr = f.getFilePointer( );
		long chunkHeaderSize = super.write( f );

		// Write Broadcast Audio Extension Data Items
		long chunkDataSize = 0;
		// Every string field must be non-null here, since trim() is called on it. Padding counts
		// characters, so a field keeps its fixed width only while each character writes as one
		// byte.
		chunkDataSize += RcRiffFile.writeAscii( f, getDescription( ).trim( ) );
		chunkDataSize += RcRiffFile.writeNullBytes( f, DESCRIPTION_LENGTH - getDescription( ).trim( ).length( ) );
		chunkDataSize += RcRiffFile.writeAscii( f, getOriginator( ).trim( ) );
		chunkDataSize += RcRiffFile.writeNullBytes( f, ORIGINATOR_LENGTH - getOriginator( ).trim( ).length( ) );
		chunkDataSize += RcRiffFile.writeAscii( f, getOriginatorReference( ).trim( ) );
		chunkDataSize += RcRiffFile.writeNullBytes( f, ORIGINATOR_REFERENCE_LENGTH - getOriginatorReference( ).trim( ).length( ) );
		chunkDataSize += RcRiffFile.writeAscii( f, getOriginationDate( ).trim( ) );
		chunkDataSize += RcRiffFile.writeNullBytes( f, ORIGINATION_DATE_LENGTH - getOriginationDate( ).trim( ).length( ) );
		chunkDataSize += RcRiffFile.writeAscii( f, getOriginationTime( ).trim( ) );
		chunkDataSize += RcRiffFile.writeNullBytes( f, ORIGINATION_TIME_LENGTH - getOriginationTime( ).trim( ).length( ) );
		chunkDataSize += RcRiffFile.write64BitUnsignedInt( f, getOriginationTimeReference( ) );
		// The value fits 16 bits because setVersion limits it to 0 to 65535.
		chunkDataSize += RcRiffFile.writeUnsignedShort( f, getVersion( ) );
		if ( getUmid( ) == null )
			throw new IOException( exPrefix + "UMID is null" );

			// Is the UMID data 32 or 64 bytes in length?
		else if ( getUmid( ).length != 32 && getUmid( ).length != SMPT_UMID_LENGTH )
			throw new IOException( exPrefix + "UMID must be 32 or 64 bytes in length." );
		else
		{ // Write the UMID data bytes
			// f.write returns nothing, so the UMID bytes are counted separately below.
			f.write( getUmid( ) );
			// NULL pad the UMID to 64 bytes if it is only 32 bytes
			if (getUmid().length == 32) chunkDataSize += RcRiffFile.writeNullBytes(f, 32);
		}
		// A 32-byte UMID adds 32 here on top of the 32 pad bytes above, filling the whole 64-byte
		// field.
		chunkDataSize += getUmid().length;

		// Write the reserved field. If no reserved data was provided pad the
		// reserved bytes with null bytes
		if ( getReserved( ) == null )
		{
			// The zero-filled array is stored on the chunk itself, so later writes reuse it.
			setReserved( new byte [ RESERVED_LENGTH ] );
			Arrays.fill( getReserved( ), (byte) 0 );
		}

		// Write reserved data
		f.write( getReserved( ) );
		chunkDataSize += getReserved( ).length;

		// Write coding history text
		if ( getCodingHistory( ) != null && getCodingHistory( ).trim( ).length( ) > 0 )
		{
			chunkDataSize += RcRiffFile.writeAscii( f, getCodingHistory( ).trim( ) );
		}

		// Write the actual chunk size
		long chunkEndPtr = f.getFilePointer( );
		// The size covers the payload only, not the 8-byte header, and sits 4 bytes past the chunk
		// start.
		f.seek( SIZE_OF_CHUNK_ID + chunkStartPtr );
		RcRiffFile.writeUnsignedInt( f, chunkDataSize );
		f.seek( chunkEndPtr );
		return chunkHeaderSize + chunkDataSize;
	}

	/**
	 * Sets the BEXT chunk description. Must be set.
	 * 
	 * @param description
	 * @throws RcBwfException
	 *             - Thrown if the description length is greater than
	 *             {@value #DESCRIPTION_LENGTH} bytes.
	 */
	public void setDescription( String description ) throws RcBwfException
	{
		// Is description length too long?
		if ( description.trim( ).length( ) > DESCRIPTION_LENGTH )
		{
			throw new RcBwfException( "Maximum BEXT description length is " + DESCRIPTION_LENGTH + " characters" );
		}
		this.description = description.trim( );
	}

	/**
	 * Returns the description.
	 */
	public String getDescription( )
	{
		return description;
	}

	/**
	 * Sets the originator of the file. Must be set. For example: DAD,
	 * TASCAM_DA30 etc.
	 * 
	 * @param originator
	 * @throws RcBwfException
	 *             - Thrown if the originator length is greater than
	 *             {@value #ORIGINATOR_LENGTH} bytes.
	 */
	public void setOriginator( String originator ) throws RcBwfException
	{
		// Is originator length too long?
		if ( originator.trim( ).length( ) > ORIGINATOR_LENGTH )
		{
			throw new RcBwfException( "Maximum BEXT originator length is " + ORIGINATOR_LENGTH + " characters." );
		}
		this.originator = originator.trim( );
	}

	/**
	 * Returns the originator data.
	 */
	public String getOriginator( )
	{
		return originator;
	}

	/**
	 * Sets the originator reference.
	 * 
	 * @param originatorReference
	 */
	public void setOriginatorReference( String originatorReference ) throws RcBwfException
	{
		// Is originatorReference length too long?
		if ( originatorReference.trim( ).length( ) > ORIGINATOR_REFERENCE_LENGTH )
		{
			throw new RcBwfException( "Maximum BEXT originator reference length is " + ORIGINATOR_REFERENCE_LENGTH + " characters." );
		}
		this.originatorReference = originatorReference.trim( );
	}

	/**
	 * Returns the originator reference.
	 */
	public String getOriginatorReference( )
	{
		return originatorReference;
	}

	/**
	 * Sets the origination date.
	 * 
	 * @param originationDate
	 */
	public void setOriginationDate( String originationDate )
	{
		this.originationDate = originationDate.trim( );
	}

	/**
	 * Returns the origination date.
	 */
	public String getOriginationDate( )
	{
		return originationDate;
	}

	/**
	 * Sets the origination time.
	 * 
	 * @param originationTime
	 */
	public void setOriginationTime( String originationTime )
	{
		// The value is stored untrimmed, but both read and write trim it.
		this.originationTime = originationTime;
	}

	/**
	 * Returns the ogination time.
	 */
	public String getOriginationTime( )
	{
		return originationTime;
	}

	/**
	 * Sets the origination time reference.
	 * 
	 * @param originationTimeReference
	 */
	public void setOriginationTimeReference( BigInteger originationTimeReference )
	{
		this.originationTimeReference = originationTimeReference;
	}

	/**
	 * Returns the origination time reference
	 */
	public BigInteger getOriginationTimeReference( )
	{
		return originationTimeReference;
	}

	/**
	 * Sets the BWF version.
	 * 
	 * @param version
	 * @throws RcBwfException Thrown if the version parameter is not in the range 0 to 65535.
	 */
	public void setVersion( int version ) throws RcBwfException
	{
		// The version is written as an unsigned 16-bit value, so larger or negative values cannot
		// be stored.
		if (version < 0 || version > 0xFFFF) {
			throw new RcBwfException("Invalid BEXT version, value must be 0 - 65535");
		}
		this.version = version;
	}

	/**
	 * Returns the BWF version.
	 */
	public int getVersion( )
	{
		return version;
	}

	/**
	 * Sets the SMPTE UMID information.
	 * 
	 * @param umid
	 * @throws RcBwfException
	 */
	public void setUmid( byte [ ] umid ) throws RcBwfException
	{
		// Is the UMID data 32 or 64 bytes in length?
		if ( umid.length != 32 && umid.length != SMPT_UMID_LENGTH )
			throw new RcBwfException( "BEXT SMPT UMID" + " must be 32 or 64 bytes in length." );
		this.umid = umid;
	}

	/**
	 * Returns the UMID data.
	 */
	public byte [ ] getUmid( )
	{
		return umid;
	}

	/**
	 * Sets the reserved data. Must be {@value #RESERVED_LENGTH} bytes in
	 * length.
	 * 
	 * @param reserved
	 * @throws RcBwfException
	 */
	public void setReserved( byte [ ] reserved ) throws RcBwfException
	{
		// Is reserved data of the required length?
		if ( reserved.length != RESERVED_LENGTH )
		{
			throw new RcBwfException( "BEXT reserved must be " + RESERVED_LENGTH + " bytes in length." );
		}
		this.reserved = reserved;
	}

	/**
	 * Returns the BEXT reserved data
	 */
	public byte [ ] getReserved( )
	{
		return reserved;
	}

	/**
	 * Sets the BEXT coding history. Optional.
	 * 
	 * @param codingHistory
	 */
	public void setCodingHistory( String codingHistory )
	{
		this.codingHistory = codingHistory;
	}

	/**
	 * Returns the BEXT coding history data.
	 */
	public String getCodingHistory( )
	{
		return codingHistory;
	}
}
