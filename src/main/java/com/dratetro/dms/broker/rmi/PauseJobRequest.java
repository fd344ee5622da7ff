/*
 * Names, by JobID, the job that brokerRMI.PauseJob asks Broker.PauseJob to pause, along with the
 * caller's connection ID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.PauseJob.
 */
public class PauseJobRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;

	public PauseJobRequest(ConnectionID id, JobID jobID)
	{
		this.id = id;
		this.jobID = jobID;
	}
}
