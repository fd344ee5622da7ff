/*
 * Carries the ConnectionID and the JobID whose results are accepted; the fields are visible only
 * within the rmi package.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AcceptResults.
 */
public class AcceptResultsRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;

	public AcceptResultsRequest(ConnectionID id, JobID jobID)
	{
		this.id = id;
		this.jobID = jobID;
	}
}
