/*
 * Carries only the DMSResult of Broker.SetProviderInfo; no ProviderInfo comes back in this reply.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SetProviderInfo.
 */
public class SetPrvdrInfResponse implements Serializable
{
	public DMSResult dmsresult;

	SetPrvdrInfResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
