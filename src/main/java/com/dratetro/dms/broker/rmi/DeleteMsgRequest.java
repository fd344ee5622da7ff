/*
 * Identifies one message to delete by its MessageID, sent with the caller's ConnectionID in a
 * single serializable object.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.MessageID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.DeleteMessage.
 */
public class DeleteMsgRequest implements Serializable
{
	ConnectionID id;
	MessageID messageID;

	public DeleteMsgRequest(ConnectionID id, MessageID messageID)
	{
		this.id = id;
		this.messageID = messageID;
	}
}
