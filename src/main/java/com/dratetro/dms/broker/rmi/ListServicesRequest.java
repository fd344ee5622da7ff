/*
 * Holds only the connection ID, which brokerRMI.ListServices passes to Broker.ListServices
 * together with an empty name vector.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListServices.
 */
public class ListServicesRequest implements Serializable
{
	ConnectionID id;

	public ListServicesRequest(ConnectionID id)
	{
		this.id = id;
	}
}
