/*
 * Holds a connection ID, a batch name, a JobStuffList of jobs and a NotifyInfo.
 * brokerRMI.SubmitBatch passes them to Broker.SubmitBatch, which fills the job ID vector and the
 * batch ID returned in SubmitBatchResponse.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.NotifyInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SubmitBatch.
 */
public class SubmitBatchRequest implements Serializable
{
	ConnectionID id;
	String batchName;
	JobStuffList jobs;
	NotifyInfo notify;

	public SubmitBatchRequest(ConnectionID id, String batchName, JobStuffList jobs, NotifyInfo notify)
	{
		this.id = id;
		this.batchName = batchName;
		this.jobs = jobs;
		this.notify = notify;
	}
}
