/*
 * Returns the DMSResult and a Profile. The Profile is reached only through the method below.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Profile;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetProfile.
 */
public class GetProfileResponse implements Serializable
{
	public DMSResult dmsresult;
	Profile profile;

	GetProfileResponse(DMSResult dmsresult, Profile profile)
	{
		this.dmsresult = dmsresult;
		this.profile = profile;
	}

	/**
	 * Returns the stored Profile itself and creates nothing new, so edits the caller makes change
	 * this reply.
	 */
	public Profile createProfile()
	{
		return profile;
	}
}
