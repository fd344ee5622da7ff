/*
 * Carries only the caller's ConnectionID. No service or other filter is sent.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListConnectedServices.
 */
public class ListConSrvcsReq implements Serializable
{
	ConnectionID id;

	public ListConSrvcsReq(ConnectionID id)
	{
		this.id = id;
	}
}
