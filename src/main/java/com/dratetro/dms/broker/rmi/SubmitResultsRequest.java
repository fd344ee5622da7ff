/*
 * Holds a connection ID, the JobID whose results are sent, a JobInfo and the JobParameterList of
 * results, passed in that order to Broker.SubmitResults. Results come back to clients through
 * GetJobResults or AcceptResults.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SubmitResults.
 */
public class SubmitResultsRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;
	JobInfo info;
	JobParameterList jobResults;

	public SubmitResultsRequest(ConnectionID id, JobID jobID, JobInfo info, JobParameterList jobResults)
	{
		this.id = id;
		this.jobID = jobID;
		this.info = info;
		this.jobResults = jobResults;
	}
}
