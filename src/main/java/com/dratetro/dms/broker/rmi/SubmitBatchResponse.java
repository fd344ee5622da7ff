/*
 * Returns the DMSResult, the batch JobID and the per-job JobID vector that Broker.SubmitBatch
 * filled. batchID is public, while the vector is reached through createJobIDList, which wraps it
 * in a new JobIDList.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobIDList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.SubmitBatch.
 */
public class SubmitBatchResponse implements Serializable
{
	public DMSResult dmsresult;
	public JobID batchID;
	Vector<JobID> jobIDs;

	SubmitBatchResponse(DMSResult dmsresult, JobID batchID, Vector<JobID> jobIDs)
	{
		this.dmsresult = dmsresult;
		this.batchID = batchID;
		this.jobIDs = jobIDs;
	}

	public JobIDList createJobIDList()
	{
		return new JobIDList(jobIDs);
	}
}
