/*
 * Sends the ConnectionInfo for a new session. Unlike most requests here, it carries no
 * ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.Connect.
 */
public class ConnectRequest implements Serializable
{
	ConnectionInfo info;

	public ConnectRequest(ConnectionInfo info)
	{
		this.info = info;
	}
}
