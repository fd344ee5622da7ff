/*
 * Carries only the DMSResult of Broker.SubmitReply; the reply gets no MessageID of its own here.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SubmitReply.
 */
public class SubmitReplyResponse implements Serializable
{
	public DMSResult dmsresult;

	SubmitReplyResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
