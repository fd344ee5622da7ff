/*
 * Extends Profile, so it carries copies of the source profile's fields itself. The source
 * reference is transient: after serialization only the copied fields and the FD map remain, and
 * addFD no longer refreshes from the source.
 */
package com.dratetro.dms.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A profile together with the format descriptors (FDs) of its sub-jobs, keyed by profile
 * sub-job ID. It is made from a profile (or null) that may still change; each
 * <code>addFD</code> first takes the profile's current content, so the record holds the profile
 * as it is when its FDs are added.
 */
public class ProfileWithFD extends Profile
{
	private static final long serialVersionUID = 1L;

	private final transient Profile iProfile;
	private final HashMap<String, String> iFDMap = new HashMap<String, String>();

	public ProfileWithFD(Profile profile)
	{
		iProfile = profile;
		// A null source leaves every inherited field at its default.
		if (profile != null)
			copy(profile);
	}

	public Map<String, String> getFDMap()
	{
		return iFDMap;
	}

	public void addFD(String subJobID, String fd)
	{
		// Re-copying before each put means the profile fields match the source at the time of the
		// last addFD.
		if (iProfile != null)
			copy(iProfile);
		// A second FD for the same sub-job ID replaces the first.
		iFDMap.put(subJobID, fd);
	}
}
