/*
 * Returns the DMSResult and the job's results, held in the same JobParameterList type that is used
 * for job parameters.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetJobResults.
 */
public class GetJobResultsResponse implements Serializable
{
	public DMSResult dmsresult;
	JobParameterList results;

	GetJobResultsResponse(DMSResult dmsresult, JobParameterList results)
	{
		this.dmsresult = dmsresult;
		this.results = results;
	}

	/**
	 * Returns the stored reference without copying it, so changes the caller makes show up in this
	 * reply.
	 */
	public JobParameterList createParameterList()
	{
		return results;
	}
}
