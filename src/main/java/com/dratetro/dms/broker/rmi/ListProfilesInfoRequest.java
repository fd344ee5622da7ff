/*
 * Names the service whose profiles Broker.ListProfilesInfo reports in full, along with the
 * connection ID that brokerRMI passes first.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListProfilesInfo.
 */
public class ListProfilesInfoRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public ListProfilesInfoRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
