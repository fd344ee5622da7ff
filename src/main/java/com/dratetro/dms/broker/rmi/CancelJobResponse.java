/*
 * Carries only the DMSResult of cancelling a single job back to the caller.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.CancelJob.
 */
public class CancelJobResponse implements Serializable
{
	public DMSResult dmsresult;

	CancelJobResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
