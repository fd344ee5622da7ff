/*
 * Carries only the DMSResult of Broker.SubmitMessage; no MessageID is returned for the sent
 * message.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SubmitMessage.
 */
public class SubmitMessageResponse implements Serializable
{
	public DMSResult dmsresult;

	SubmitMessageResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
