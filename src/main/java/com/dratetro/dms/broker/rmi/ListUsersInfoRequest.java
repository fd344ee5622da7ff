/*
 * Holds only the connection ID, which brokerRMI.ListUsersInfo passes to Broker.ListUsersInfo
 * together with an empty UserInfo vector.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListUsersInfo.
 */
public class ListUsersInfoRequest implements Serializable
{
	ConnectionID id;

	public ListUsersInfoRequest(ConnectionID id)
	{
		this.id = id;
	}
}
