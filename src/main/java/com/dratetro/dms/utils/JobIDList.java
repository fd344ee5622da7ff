/*
 * A Vector of job IDs with a copy constructor; copyToVector appends the same ID objects, uncloned.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A list of JobIDs as a broker response carries it.
 */
public class JobIDList extends Vector<JobID>
{
	private static final long serialVersionUID = 1L;

	public JobIDList(Vector<JobID> items)
	{
		super(items);
	}

	/**
	 * Adds the entries, in order, at the end of <code>target</code>.
	 */
	public void copyToVector(Vector<JobID> target)
	{
		target.addAll(this);
	}
}
