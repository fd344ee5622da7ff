/*
 * Holds a connection ID and a MessageInfo filter. brokerRMI.ListMessages hands both to
 * Broker.ListMessages, which picks the message IDs put into the reply.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.MessageInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListMessages.
 */
public class ListMessagesRequest implements Serializable
{
	ConnectionID id;
	MessageInfo filter;

	public ListMessagesRequest(ConnectionID id, MessageInfo filter)
	{
		this.id = id;
		this.filter = filter;
	}
}
