/*
 * Carries the ConnectionID, the target JobID and the JobParameterList to add to that job; the
 * fields are readable only within the rmi package.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AddJobParameters.
 */
public class AddJobParametersRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;
	JobParameterList params;

	public AddJobParametersRequest(ConnectionID id, JobID jobID, JobParameterList params)
	{
		this.id = id;
		this.jobID = jobID;
		this.params = params;
	}
}
