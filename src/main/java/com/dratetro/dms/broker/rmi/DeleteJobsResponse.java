/*
 * Returns an overall DMSResult plus a map from each job ID string to the DMSResult of deleting
 * that job.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply of RemoteBroker.DeleteJobs.
 */
public class DeleteJobsResponse implements Serializable
{
	public DMSResult dmsresult;
	HashMap<String, DMSResult> results;

	DeleteJobsResponse(DMSResult dmsresult, HashMap<String, DMSResult> results)
	{
		this.dmsresult = dmsresult;
		this.results = results;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes the caller makes alter this reply. It
	 * is null if null was stored.
	 */
	public Map<String, DMSResult> createResultsMap()
	{
		return results;
	}
}
