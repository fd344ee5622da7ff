/*
 * Carries the ConnectionID, the target JobID and the JobInfo to add to that job across RMI; the
 * fields stay package-private.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AddToJobInfo.
 */
public class AddJobInfoRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;
	JobInfo info;

	public AddJobInfoRequest(ConnectionID id, JobID jobID, JobInfo info)
	{
		this.id = id;
		this.jobID = jobID;
		this.info = info;
	}
}
