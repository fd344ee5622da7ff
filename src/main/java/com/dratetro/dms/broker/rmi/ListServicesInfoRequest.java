/*
 * Holds only the connection ID; the request carries no filter for Broker.ListServicesInfo beyond
 * that connection.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListServicesInfo.
 */
public class ListServicesInfoRequest implements Serializable
{
	ConnectionID id;

	public ListServicesInfoRequest(ConnectionID id)
	{
		this.id = id;
	}
}
