/*
 * Groups the caller's ConnectionID, the service and profile names and the Profile of an
 * add-profile call into one serializable object. The fields are package-private, so only classes
 * in this package can read them.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.Profile;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AddProfile.
 */
public class AddProfileRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	String profileName;
	Profile profile;

	public AddProfileRequest(ConnectionID id, String serviceName, String profileName, Profile profile)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.profileName = profileName;
		this.profile = profile;
	}
}
