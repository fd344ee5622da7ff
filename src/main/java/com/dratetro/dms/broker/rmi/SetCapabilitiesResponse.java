/*
 * Carries only the DMSResult of Broker.SetCapabilities; the stored capabilities are read back
 * through GetCapabilities.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SetCapabilities.
 */
public class SetCapabilitiesResponse implements Serializable
{
	public DMSResult dmsresult;

	SetCapabilitiesResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
