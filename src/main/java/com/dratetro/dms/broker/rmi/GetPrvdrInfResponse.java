/*
 * Returns the DMSResult and a ProviderInfo as public fields. ProviderInfo is the same type that
 * AddProviderRequest sends.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ProviderInfo;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetProviderInfo.
 */
public class GetPrvdrInfResponse implements Serializable
{
	public DMSResult dmsresult;
	public ProviderInfo info;

	GetPrvdrInfResponse(DMSResult dmsresult, ProviderInfo info)
	{
		this.dmsresult = dmsresult;
		this.info = info;
	}
}
