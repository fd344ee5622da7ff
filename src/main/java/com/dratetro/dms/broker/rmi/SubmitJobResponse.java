/*
 * Returns the DMSResult and the JobID that Broker.SubmitJob filled; both fields are public, so no
 * create method is needed.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SubmitJob.
 */
public class SubmitJobResponse implements Serializable
{
	public DMSResult dmsresult;
	public JobID jobID;

	SubmitJobResponse(DMSResult dmsresult, JobID jobID)
	{
		this.dmsresult = dmsresult;
		this.jobID = jobID;
	}
}
