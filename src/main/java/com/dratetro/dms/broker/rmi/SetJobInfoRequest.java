/*
 * Holds the connection ID, the JobID to change and the JobInfo to apply, passed in that order to
 * Broker.SetJobInfo. AddToJobInfo is a separate call that adds to a job's info.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SetJobInfo.
 */
public class SetJobInfoRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;
	JobInfo info;

	public SetJobInfoRequest(ConnectionID id, JobID jobID, JobInfo info)
	{
		this.id = id;
		this.jobID = jobID;
		this.info = info;
	}
}
