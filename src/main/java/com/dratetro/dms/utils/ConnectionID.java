/*
 * Wraps a connection's ID string, either generated as a random UUID or given to the constructor.
 * Equality, hashing and printing all depend on that string alone.
 */
package com.dratetro.dms.utils;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies one connection to the broker. Every <code>new ConnectionID()</code> gets a new,
 * unique ID string (lower case, so IDs stay unique when keys are lower-cased). IDs are equal
 * when their strings are equal.
 */
public class ConnectionID extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private String iID;

	public ConnectionID()
	{
		// UUID.toString gives lower-case hex with dashes, which keeps IDs distinct after
		// lower-casing.
		iID = UUID.randomUUID().toString();
	}

	public ConnectionID(String id)
	{
		iID = id;
	}

	public String getID()
	{
		return iID;
	}

	public void copy(ConnectionID other)
	{
		iID = other.iID;
	}

	@Override
	public boolean equals(Object other)
	{
		// Objects.equals lets two IDs whose strings are both null count as equal; hashCode then
		// returns 0 for them.
		return other instanceof ConnectionID && Objects.equals(iID, ((ConnectionID) other).iID);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(iID);
	}

	@Override
	public String toString()
	{
		return iID;
	}
}
