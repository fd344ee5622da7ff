/*
 * Holds only the public DMSResult, built by rmi package code.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AddToJobInfo.
 */
public class AddJobInfoResponse implements Serializable
{
	public DMSResult dmsresult;

	AddJobInfoResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
