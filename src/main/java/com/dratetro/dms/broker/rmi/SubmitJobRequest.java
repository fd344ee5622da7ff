/*
 * Holds a connection ID, a JobInfo, a service name and a JobParameterList. brokerRMI.SubmitJob
 * passes the service name before the JobInfo, so the argument order of Broker.SubmitJob differs
 * from the field order here.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SubmitJob.
 */
public class SubmitJobRequest implements Serializable
{
	ConnectionID id;
	JobInfo info;
	String serviceName;
	JobParameterList params;

	public SubmitJobRequest(ConnectionID id, JobInfo info, String serviceName, JobParameterList params)
	{
		this.id = id;
		this.info = info;
		this.serviceName = serviceName;
		this.params = params;
	}
}
