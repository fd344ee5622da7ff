/*
 * Returns a DMSResult with the profile name strings that Broker.ListProfiles filled. Only this
 * package can construct it, and createProfileList wraps the names in a new NameList on each call.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.NameList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListProfiles.
 */
public class ListProfilesResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<String> profiles;

	ListProfilesResponse(DMSResult dmsresult, Vector<String> profiles)
	{
		this.dmsresult = dmsresult;
		this.profiles = profiles;
	}

	public NameList createProfileList()
	{
		return new NameList(profiles);
	}
}
