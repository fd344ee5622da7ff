/*
 * Identifies a profile by service name and profile name for lookup. It has the same fields as
 * DeleteProfileRequest.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetProfile.
 */
public class GetProfileRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	String profileName;

	public GetProfileRequest(ConnectionID id, String serviceName, String profileName)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.profileName = profileName;
	}
}
