/*
 * Holds the one broker connection ID; the private constructor stops further instances. Its fixed
 * text cannot match a random UUID string.
 */
package com.dratetro.dms.utils;

/**
 * The ID of the broker's own internal connection, which has every privilege. Its ID string is
 * never produced by <code>new ConnectionID()</code>.
 */
public class BrokerInternalConnectionID extends ConnectionID
{
	private static final long serialVersionUID = 1L;

	public static final ConnectionID BROKER_INTERNAL_ID = new BrokerInternalConnectionID();

	private BrokerInternalConnectionID()
	{
		super("BROKER_INTERNAL");
	}
}
