/*
 * Checked wrapper for the I/O, XML or number failures hit while parsing a sign-in response.
 */
package com.gardevo.pcnetandroid.entitlement;

public class DirectEntitlementParserException extends Exception
{
	/**
	 * generated serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	public DirectEntitlementParserException( Throwable e )
	{
		super( e );
	}
}
