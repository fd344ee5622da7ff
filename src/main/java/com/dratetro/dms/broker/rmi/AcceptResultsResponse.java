/*
 * Holds public dmsresult and jobInfo, with the results list kept package-private and handed out
 * through createParameterList.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AcceptResults.
 */
public class AcceptResultsResponse implements Serializable
{
	public DMSResult dmsresult;
	public JobInfo jobInfo;
	JobParameterList results;

	AcceptResultsResponse(DMSResult dmsresult, JobInfo jobInfo, JobParameterList results)
	{
		this.dmsresult = dmsresult;
		this.jobInfo = jobInfo;
		this.results = results;
	}

	/**
	 * Returns the list passed to the constructor, not a new one, null included.
	 */
	public JobParameterList createParameterList()
	{
		return results;
	}
}
