/*
 * Holds a connection ID, the Recipient and the MessageInfo to send. brokerRMI.SubmitMessage passes
 * them in that order to Broker.SubmitMessage and returns only its result.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Recipient;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SubmitMessage.
 */
public class SubmitMessageRequest implements Serializable
{
	ConnectionID id;
	Recipient recipient;
	MessageInfo info;

	public SubmitMessageRequest(ConnectionID id, Recipient recipient, MessageInfo info)
	{
		this.id = id;
		this.recipient = recipient;
		this.info = info;
	}
}
