/*
 * Names, by JobID, the job that brokerRMI.RestartJob asks Broker.RestartJob to restart, along with
 * the caller's connection ID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.RestartJob.
 */
public class RestartJobRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;

	public RestartJobRequest(ConnectionID id, JobID jobID)
	{
		this.id = id;
		this.jobID = jobID;
	}
}
