/*
 * Message calls between connected users and providers. A new message goes to a Recipient, while a
 * reply names the MessageID it answers.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Recipient;

import java.util.Vector;

/**
 * Messages between users and providers.
 */
public interface IMessages
{
	DMSResult SubmitMessage(ConnectionID id, Recipient recipient, MessageInfo info);

	DMSResult SubmitReply(ConnectionID id, MessageID messageID, MessageInfo info);

	DMSResult ListMessages(ConnectionID id, MessageInfo filter, Vector<MessageID> messages);

	/**
	 * Takes no filter, unlike ListMessages with its MessageInfo filter.
	 */
	DMSResult ListMyMessages(ConnectionID id, Vector<MessageID> messages);

	DMSResult AcceptMessage(ConnectionID id, MessageID messageID, MessageInfo info);

	DMSResult GetMessageInfo(ConnectionID id, MessageID messageID, MessageInfo info);

	DMSResult DeleteMessage(ConnectionID id, MessageID messageID);
}
