/*
 * Identifies a profile for deletion by its service name and profile name. Unlike
 * AddProfileRequest, it sends no Profile body.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.DeleteProfile.
 */
public class DeleteProfileRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	String profileName;

	public DeleteProfileRequest(ConnectionID id, String serviceName, String profileName)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.profileName = profileName;
	}
}
