/*
 * Gives each message a process-unique numeric ID and compares IDs by that string.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ID of a message; a new one is a decimal number never used before in this process.
 */
public class MessageID implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final AtomicLong s_last = new AtomicLong();

	/**
	 * Final, so an ID cannot change after construction.
	 */
	public final String iID;

	public MessageID()
	{
		long now = System.currentTimeMillis();
		// The same clock-seeded scheme as JobID, but with its own counter, so a message and a job
		// can get the same number.
		iID = Long.toString(s_last.updateAndGet(last -> Math.max(last + 1, now * 1000)));
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof MessageID && Objects.equals(iID, ((MessageID) o).iID);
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
