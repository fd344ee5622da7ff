/*
 * Holds a connection ID and the service name for which Broker.ListProviders lists provider names;
 * brokerRMI passes the two in that order.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListProviders.
 */
public class ListProvidersRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public ListProvidersRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
