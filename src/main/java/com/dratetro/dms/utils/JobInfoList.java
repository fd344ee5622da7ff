/*
 * A Vector of job records with a copy constructor; copyToVector appends the same record objects,
 * uncloned.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A list of JobInfos as a broker response carries it.
 */
public class JobInfoList extends Vector<JobInfo>
{
	private static final long serialVersionUID = 1L;

	public JobInfoList(Vector<JobInfo> items)
	{
		super(items);
	}

	/**
	 * Adds the entries, in order, at the end of <code>target</code>.
	 */
	public void copyToVector(Vector<JobInfo> target)
	{
		target.addAll(this);
	}
}
