/*
 * Returns the DMSResult and a MessageInfo as public fields. info holds whatever the constructor
 * was given, including null.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.MessageInfo;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetMessageInfo.
 */
public class GetMsgInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	public MessageInfo info;

	GetMsgInfoResponse(DMSResult dmsresult, MessageInfo info)
	{
		this.dmsresult = dmsresult;
		this.info = info;
	}
}
