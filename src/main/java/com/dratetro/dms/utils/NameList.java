/*
 * Keeps its own copy of a name vector and appends it to a caller's vector on request.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A list of names as it crosses RMI.
 */
public class NameList extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private final Vector<String> iList;

	public NameList(Vector<String> list)
	{
		// Copied, so later changes to the caller's vector do not reach this list.
		iList = new Vector<String>(list);
	}

	/**
	 * Appends the names to <code>target</code>.
	 */
	public void copyToVector(Vector<String> target)
	{
		target.addAll(iList);
	}
}
