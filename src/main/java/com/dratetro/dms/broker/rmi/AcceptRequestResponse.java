/*
 * Holds public dmsresult and jobInfo, with the job's parameters kept package-private and handed
 * out through createParameterList.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AcceptRequests.
 */
public class AcceptRequestResponse implements Serializable
{
	public DMSResult dmsresult;
	public JobInfo jobInfo;
	JobParameterList params;

	AcceptRequestResponse(DMSResult dmsresult, JobInfo jobInfo, JobParameterList params)
	{
		this.dmsresult = dmsresult;
		this.jobInfo = jobInfo;
		this.params = params;
	}

	/**
	 * Creates nothing: hands back the list given to the constructor, null included.
	 */
	public JobParameterList createParameterList()
	{
		return params;
	}
}
