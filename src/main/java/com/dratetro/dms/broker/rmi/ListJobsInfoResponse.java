/*
 * Returns a DMSResult with the JobInfo vector filled by Broker.ListJobsInfo. Only this package can
 * construct it, and createJobInfoList builds a new JobInfoList around that vector on each call.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfoList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListJobsInfo.
 */
public class ListJobsInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<JobInfo> jobs;

	ListJobsInfoResponse(DMSResult dmsresult, Vector<JobInfo> jobs)
	{
		this.dmsresult = dmsresult;
		this.jobs = jobs;
	}

	public JobInfoList createJobInfoList()
	{
		return new JobInfoList(jobs);
	}
}
