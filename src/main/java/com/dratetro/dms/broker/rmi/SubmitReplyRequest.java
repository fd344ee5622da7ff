/*
 * Holds a connection ID, the MessageID being answered and the reply's MessageInfo, which
 * brokerRMI.SubmitReply passes in that order to Broker.SubmitReply.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SubmitReply.
 */
public class SubmitReplyRequest implements Serializable
{
	ConnectionID id;
	MessageID messageID;
	MessageInfo info;

	public SubmitReplyRequest(ConnectionID id, MessageID messageID, MessageInfo info)
	{
		this.id = id;
		this.messageID = messageID;
		this.info = info;
	}
}
