/*
 * Returns the DMSResult and the job's JobParameterList. The list is reached only through the
 * method below.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetJobParams.
 */
public class GetJobParamsResponse implements Serializable
{
	public DMSResult dmsresult;
	JobParameterList params;

	GetJobParamsResponse(DMSResult dmsresult, JobParameterList params)
	{
		this.dmsresult = dmsresult;
		this.params = params;
	}

	/**
	 * Returns the stored list itself, not a copy, so the caller and this reply share one object.
	 */
	public JobParameterList createParameterList()
	{
		return params;
	}
}
