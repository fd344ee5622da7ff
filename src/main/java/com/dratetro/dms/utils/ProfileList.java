/*
 * Carries a snapshot of profiles. The constructor copies the given Vector, so later changes to it
 * do not show here. copyToVector adds the same Profile objects to the caller's list without
 * clearing that list first.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A list of profiles as it crosses RMI.
 */
public class ProfileList extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private final Vector<Profile> iList;

	public ProfileList(Vector<Profile> list)
	{
		iList = new Vector<Profile>(list);
	}

	/**
	 * Appends the profiles to <code>target</code>.
	 */
	public void copyToVector(Vector<Profile> target)
	{
		target.addAll(iList);
	}
}
