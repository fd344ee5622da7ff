/*
 * Generates process-unique numeric job IDs from a clock-seeded atomic counter, or wraps a given
 * string; equality, hashing and ordering all use that string.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ID of a job. A new ID is a decimal number (never used before in this process), so it holds
 * no "." and does not start with "B": the broker makes batch IDs as "B" + a new ID, and sub-job
 * IDs as the batch's ID without the "B" followed by ".1", ".2", ...
 */
public class JobID implements Serializable, Comparable<JobID>
{
	private static final long serialVersionUID = 1L;

	/** The last number handed out; a new one is above it and at least the current time in ms times 1000. */
	private static final AtomicLong s_last = new AtomicLong();

	public String iID;

	public JobID()
	{
		long now = System.currentTimeMillis();
		// The atomic update keeps concurrent calls distinct. For example, with last at 2000000 and
		// now at 2000 ms, max(2000001, 2000000) gives 2000001.
		iID = Long.toString(s_last.updateAndGet(last -> Math.max(last + 1, now * 1000)));
	}

	public JobID(String id)
	{
		iID = id;
	}

	public void copy(JobID src)
	{
		iID = src.iID;
	}

	@Override
	public int compareTo(JobID other)
	{
		// Orders as strings, so "9" sorts after "10" and IDs starting with "B" sort after numeric
		// ones.
		return iID.compareTo(other.iID);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof JobID && Objects.equals(iID, ((JobID) o).iID);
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
