/*
 * Pairs a connection ID with a JobInfo filter, which brokerRMI.ListJobsInfo hands unchanged to
 * Broker.ListJobsInfo to choose the jobs reported.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListJobsInfo.
 */
public class ListJobsInfoRequest implements Serializable
{
	ConnectionID id;
	JobInfo filter;

	public ListJobsInfoRequest(ConnectionID id, JobInfo filter)
	{
		this.id = id;
		this.filter = filter;
	}
}
