/*
 * Returns only the DMSResult of a disconnect. No other data comes back.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.Disconnect.
 */
public class DisconnectResponse implements Serializable
{
	public DMSResult dmsresult;

	DisconnectResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
