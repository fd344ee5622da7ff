/*
 * Returns a DMSResult with the MessageID vector that Broker.ListMyMessages filled for the calling
 * connection. Its shape matches ListMessagesResponse, and createMessageList wraps the vector in a
 * new MessageIDList.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageIDList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListMyMessages.
 */
public class ListMyMessagesResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<MessageID> messages;

	ListMyMessagesResponse(DMSResult dmsresult, Vector<MessageID> messages)
	{
		this.dmsresult = dmsresult;
		this.messages = messages;
	}

	public MessageIDList createMessageList()
	{
		return new MessageIDList(messages);
	}
}
