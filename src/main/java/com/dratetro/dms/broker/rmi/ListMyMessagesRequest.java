/*
 * Holds only the caller's connection ID, because Broker.ListMyMessages takes no filter beyond that
 * connection.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListMyMessages.
 */
public class ListMyMessagesRequest implements Serializable
{
	ConnectionID id;

	public ListMyMessagesRequest(ConnectionID id)
	{
		this.id = id;
	}
}
