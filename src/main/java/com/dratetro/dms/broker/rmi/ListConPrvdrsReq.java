/*
 * Asks for the connected providers of one service, named as a string, with the caller's
 * ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListConnectedProviders.
 */
public class ListConPrvdrsReq implements Serializable
{
	ConnectionID id;
	String serviceName;

	public ListConPrvdrsReq(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
