/*
 * Carries two ConnectionIDs: id, as in the other requests, and a second one, idToCheck, sent with
 * it.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetConnectionInfo.
 */
public class GetConInfoRequest implements Serializable
{
	ConnectionID id;
	ConnectionID idToCheck;

	public GetConInfoRequest(ConnectionID id, ConnectionID idToCheck)
	{
		this.id = id;
		this.idToCheck = idToCheck;
	}
}
