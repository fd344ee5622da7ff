/*
 * Adds no fields or behavior to ListJobsInfoSmallResponse. Being a distinct type lets
 * ListJobsInfoSmallNoXML declare its own return type while carrying the same contents.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;

import java.util.Vector;

/**
 * Reply of RemoteBroker.ListJobsInfoSmallNoXML: the same content as ListJobsInfoSmall's.
 */
public class ListJobsInfoSmallResponseNoXML extends ListJobsInfoSmallResponse
{
	ListJobsInfoSmallResponseNoXML(DMSResult dmsresult, Vector<String> matchrecs, Vector<JobInfo> jobs)
	{
		super(dmsresult, matchrecs, jobs);
	}
}
