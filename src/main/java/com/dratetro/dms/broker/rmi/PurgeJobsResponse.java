/*
 * Carries only the DMSResult of Broker.PurgeJobs; the reply holds no list of the jobs that were
 * purged.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.PurgeJobs.
 */
public class PurgeJobsResponse implements Serializable
{
	public DMSResult dmsresult;

	PurgeJobsResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
