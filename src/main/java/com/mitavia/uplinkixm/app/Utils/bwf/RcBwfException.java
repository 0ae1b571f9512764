package com.mitavia.uplinkixm.app.Utils.bwf;

/**
 * Represents BWF exceptions.
 */
public class RcBwfException extends Exception
{
	/**
	 * Random serialVersionUID.
	 */
	private static final long	serialVersionUID	= -1329942395758569564L;

	/**
	 * Public constructor.
	 * 
	 * @param msg
	 *            - Exception message.
	 */
	public RcBwfException( String msg )
	{
		super( msg );
	}

	/**
	 * Public constructor.
	 * 
	 * @param th
	 *            - Exception root cause.
	 */
	public RcBwfException( Throwable th )
	{
		// The message becomes the cause's toString(), so callers need not supply their own text.
		super( th );
	}
}
