/*
 * Asks for a service's output parameter list by service name, along with the caller's
 * ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetServiceOutputParameterList.
 */
public class GetOutSParamRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public GetOutSParamRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
