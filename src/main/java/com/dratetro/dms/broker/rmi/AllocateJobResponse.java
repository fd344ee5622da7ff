/*
 * Returns the DMSResult together with the JobID of the job. Both are public fields, and the
 * constructor stores whatever jobID it receives, including null.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AllocateJob.
 */
public class AllocateJobResponse implements Serializable
{
	public DMSResult dmsresult;
	public JobID jobID;

	AllocateJobResponse(DMSResult dmsresult, JobID jobID)
	{
		this.dmsresult = dmsresult;
		this.jobID = jobID;
	}
}
