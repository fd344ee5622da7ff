/*
 * Returns the DMSResult and the job's JobInfo, both as public fields. jobInfo holds whatever the
 * builder passed in, including null.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetJobInfo.
 */
public class GetJobInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	public JobInfo jobInfo;

	GetJobInfoResponse(DMSResult dmsresult, JobInfo jobInfo)
	{
		this.dmsresult = dmsresult;
		this.jobInfo = jobInfo;
	}
}
