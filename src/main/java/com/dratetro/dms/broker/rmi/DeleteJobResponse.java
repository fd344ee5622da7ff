/*
 * Carries only the DMSResult of deleting a single job.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.DeleteJob.
 */
public class DeleteJobResponse implements Serializable
{
	public DMSResult dmsresult;

	DeleteJobResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
