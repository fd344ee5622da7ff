/*
 * Carries only the ConnectionID of the session being ended.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.Disconnect.
 */
public class DisconnectRequest implements Serializable
{
	ConnectionID id;

	public DisconnectRequest(ConnectionID id)
	{
		this.id = id;
	}
}
