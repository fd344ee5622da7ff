/*
 * Holds only the DMSResult of deleting a provider. Only this package can build it.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.DeleteProvider.
 */
public class DelProviderResponse implements Serializable
{
	public DMSResult dmsresult;

	DelProviderResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
