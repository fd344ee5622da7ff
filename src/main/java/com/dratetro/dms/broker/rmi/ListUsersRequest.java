/*
 * Holds only the connection ID, which brokerRMI.ListUsers passes to Broker.ListUsers together with
 * an empty name vector.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListUsers.
 */
public class ListUsersRequest implements Serializable
{
	ConnectionID id;

	public ListUsersRequest(ConnectionID id)
	{
		this.id = id;
	}
}
