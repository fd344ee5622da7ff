/*
 * Carries only the DMSResult of Broker.SetJobParams; parameters are read back through
 * GetJobParams, which fills a fresh list.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SetJobParams.
 */
public class SetJobParametersResponse implements Serializable
{
	public DMSResult dmsresult;

	SetJobParametersResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
