/*
 * Carries a connection ID, a JobInfo filter, a state filter and start and end indexes. The indexes
 * stay strings, and brokerRMI passes all five values unparsed to Broker.ListJobsInfoSmall.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListJobsInfoSmall.
 */
public class ListJobsInfoSmallRequest implements Serializable
{
	ConnectionID id;
	JobInfo filter;
	String statefilter;
	String startindex;
	String endindex;

	public ListJobsInfoSmallRequest(ConnectionID id, JobInfo filter, String statefilter, String startindex, String endindex)
	{
		this.id = id;
		this.filter = filter;
		this.statefilter = statefilter;
		this.startindex = startindex;
		this.endindex = endindex;
	}
}
