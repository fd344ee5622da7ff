/*
 * Carries only the ConnectionID of the session sending the heartbeat.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.Heartbeat.
 */
public class HeartbeatRequest implements Serializable
{
	ConnectionID id;

	public HeartbeatRequest(ConnectionID id)
	{
		this.id = id;
	}
}
