/*
 * Returns the DMSResult and a ConnectionID. Later requests, such as HeartbeatRequest and
 * DisconnectRequest, carry a ConnectionID of this same type.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.Connect.
 */
public class ConnectResponse implements Serializable
{
	public DMSResult dmsresult;
	public ConnectionID id;

	ConnectResponse(DMSResult dmsresult, ConnectionID id)
	{
		this.dmsresult = dmsresult;
		this.id = id;
	}
}
