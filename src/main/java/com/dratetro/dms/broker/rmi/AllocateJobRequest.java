/*
 * Packs the inputs of a job allocation: connection ID, service name, JobInfo and updateCount.
 * updateCount is a primitive int, so unlike the other three fields it can never be null.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AllocateJob.
 */
public class AllocateJobRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	JobInfo info;
	int updateCount;

	public AllocateJobRequest(ConnectionID id, String serviceName, JobInfo info, int updateCount)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.info = info;
		this.updateCount = updateCount;
	}
}
