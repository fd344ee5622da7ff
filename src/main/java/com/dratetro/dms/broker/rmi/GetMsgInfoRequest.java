/*
 * Identifies one message by its MessageID and asks for its information, sent with the caller's
 * ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.MessageID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetMessageInfo.
 */
public class GetMsgInfoRequest implements Serializable
{
	ConnectionID id;
	MessageID messageID;

	public GetMsgInfoRequest(ConnectionID id, MessageID messageID)
	{
		this.id = id;
		this.messageID = messageID;
	}
}
