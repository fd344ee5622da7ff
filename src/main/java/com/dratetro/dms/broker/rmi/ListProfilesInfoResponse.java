/*
 * Returns a DMSResult with the vector of Profile objects that Broker.ListProfilesInfo filled,
 * where ListProfilesResponse carries only names. createProfileInfoList wraps the vector in a new
 * ProfileList.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListProfilesInfo.
 */
public class ListProfilesInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<Profile> profiles;

	ListProfilesInfoResponse(DMSResult dmsresult, Vector<Profile> profiles)
	{
		this.dmsresult = dmsresult;
		this.profiles = profiles;
	}

	public ProfileList createProfileInfoList()
	{
		return new ProfileList(profiles);
	}
}
