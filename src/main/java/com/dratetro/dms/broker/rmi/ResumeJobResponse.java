/*
 * Carries only the DMSResult of Broker.ResumeJob; no job data comes back.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.ResumeJob.
 */
public class ResumeJobResponse implements Serializable
{
	public DMSResult dmsresult;

	ResumeJobResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
