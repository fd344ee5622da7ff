/*
 * Returns only the DMSResult of a heartbeat. No other data comes back.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.Heartbeat.
 */
public class HeartbeatResponse implements Serializable
{
	public DMSResult dmsresult;

	HeartbeatResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
