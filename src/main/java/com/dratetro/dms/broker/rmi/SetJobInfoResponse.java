/*
 * Carries only the DMSResult of Broker.SetJobInfo; the updated JobInfo is read back through
 * GetJobInfo.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SetJobInfo.
 */
public class SetJobInfoResponse implements Serializable
{
	public DMSResult dmsresult;

	SetJobInfoResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
