/*
 * Carries only the DMSResult of Broker.SetServiceInfo; the stored ServiceInfo is read back through
 * GetServiceInfo.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SetServiceInfo.
 */
public class SetSrvcInfResponse implements Serializable
{
	public DMSResult dmsresult;

	SetSrvcInfResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
