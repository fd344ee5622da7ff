/*
 * Carries only the DMSResult of starting a job back to the caller.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.KickOffJob.
 */
public class KickOffJobResponse implements Serializable
{
	public DMSResult dmsresult;

	KickOffJobResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
