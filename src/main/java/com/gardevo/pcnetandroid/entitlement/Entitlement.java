/*
 * Value object for one entitlement whose four string fields, any of which may be null, define
 * equality, hashing and the debug string together.
 */
package com.gardevo.pcnetandroid.entitlement;

import com.google.common.base.Objects;

public class Entitlement 
{
	public String productId = null;
	public String type = null;
	public String subscriberId = null;
	public String subscriberType = null;

	@Override
	public String toString()
	{
		return Objects.toStringHelper(this).add( "productId", productId ).add( "type", type ).add( "subscriberId", subscriberId ).add( "subscriberType",
				subscriberType ).toString();
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode( productId, type, subscriberId, subscriberType );
	}

	@Override
	public boolean equals( Object obj )
	{
		// A null argument fails the instanceof check and yields false, while fields are compared
		// null-safely, so two entitlements with all fields null are equal.
		boolean returnValue = false;
		if ( obj instanceof Entitlement )
		{
			Entitlement other = (Entitlement)obj;
			returnValue = Objects.equal( productId, other.productId ) && Objects.equal( type, other.type ) && Objects.equal( subscriberId, other.subscriberId )
					&& Objects.equal( subscriberType, other.subscriberType );
		}
		return returnValue;
	}
}
