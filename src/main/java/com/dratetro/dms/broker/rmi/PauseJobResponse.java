/*
 * Carries only the DMSResult of Broker.PauseJob; no other data comes back for a pause.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.PauseJob.
 */
public class PauseJobResponse implements Serializable
{
	public DMSResult dmsresult;

	PauseJobResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
