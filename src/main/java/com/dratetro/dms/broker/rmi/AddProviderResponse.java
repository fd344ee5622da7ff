/*
 * Returns only the DMSResult of adding a provider. Callers read the public field, but only this
 * package can construct a reply.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AddProvider.
 */
public class AddProviderResponse implements Serializable
{
	public DMSResult dmsresult;

	AddProviderResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
