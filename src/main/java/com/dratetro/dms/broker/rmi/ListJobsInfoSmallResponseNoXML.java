package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfoList;
import com.dratetro.dms.utils.NameList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListJobsInfoSmallNoXML.
 */
public class ListJobsInfoSmallResponseNoXML implements Serializable
{
	public DMSResult dmsresult;
	Vector<String> matchrecs;
	Vector<JobInfo> jobs;

	ListJobsInfoSmallResponseNoXML(DMSResult dmsresult, Vector<String> matchrecs, Vector<JobInfo> jobs)
	{
		this.dmsresult = dmsresult;
		this.matchrecs = matchrecs;
		this.jobs = jobs;
	}

	public NameList getMatchingRecordsCount()
	{
		return new NameList(matchrecs);
	}

	public JobInfoList createJobInfoList()
	{
		return new JobInfoList(jobs);
	}
}
