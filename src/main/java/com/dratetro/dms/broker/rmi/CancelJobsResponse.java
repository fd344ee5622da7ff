/*
 * Returns an overall DMSResult plus a map from each job ID string to that job's own DMSResult.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply of RemoteBroker.CancelJobs.
 */
public class CancelJobsResponse implements Serializable
{
	public DMSResult dmsresult;
	HashMap<String, DMSResult> results;

	CancelJobsResponse(DMSResult dmsresult, HashMap<String, DMSResult> results)
	{
		this.dmsresult = dmsresult;
		this.results = results;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes the caller makes alter this response's
	 * map. It is null if null was passed in.
	 */
	public Map<String, DMSResult> createResultsMap()
	{
		return results;
	}
}
