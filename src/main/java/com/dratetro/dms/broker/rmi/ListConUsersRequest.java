/*
 * Carries only the caller's ConnectionID. No filter or other argument is sent.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListConnectedUsers.
 */
public class ListConUsersRequest implements Serializable
{
	ConnectionID id;

	public ListConUsersRequest(ConnectionID id)
	{
		this.id = id;
	}
}
