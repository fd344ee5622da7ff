/*
 * Returns a DMSResult with the JobID vector that Broker.ListResults filled. Only this package can
 * construct it, and createJobIDList wraps the vector in a new JobIDList on each call.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobIDList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListResults.
 */
public class ListResultsResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<JobID> jobs;

	ListResultsResponse(DMSResult dmsresult, Vector<JobID> jobs)
	{
		this.dmsresult = dmsresult;
		this.jobs = jobs;
	}

	public JobIDList createJobIDList()
	{
		return new JobIDList(jobs);
	}
}
