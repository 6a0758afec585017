/*
 * Checked exception built only from a wrapped cause, whose message Exception derives from that
 * cause.
 */
package com.gardevo.pcnetandroid.entitlement;

public class EntitlementParserException extends Exception
{
	/**
	 * generated serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	public EntitlementParserException( Throwable e )
	{
		super( e );
	}
}
