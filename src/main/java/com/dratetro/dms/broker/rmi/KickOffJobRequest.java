/*
 * Names one job to start by its JobID, sent together with the caller's ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.KickOffJob.
 */
public class KickOffJobRequest implements Serializable
{
	ConnectionID id;
	JobID jobID;

	public KickOffJobRequest(ConnectionID id, JobID jobID)
	{
		this.id = id;
		this.jobID = jobID;
	}
}
