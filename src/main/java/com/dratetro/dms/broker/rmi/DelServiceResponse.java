/*
 * Returns the DMSResult of deleting a service. It carries no other data to the caller.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.DeleteService.
 */
public class DelServiceResponse implements Serializable
{
	public DMSResult dmsresult;

	DelServiceResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
