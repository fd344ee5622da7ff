/*
 * Holds a connection ID and the service name whose profile names Broker.ListProfiles puts into the
 * reply's string vector.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListProfiles.
 */
public class ListProfilesRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public ListProfilesRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
