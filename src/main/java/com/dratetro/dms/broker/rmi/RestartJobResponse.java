/*
 * Carries only the DMSResult of Broker.RestartJob, so success or failure is the whole reply.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.RestartJob.
 */
public class RestartJobResponse implements Serializable
{
	public DMSResult dmsresult;

	RestartJobResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
