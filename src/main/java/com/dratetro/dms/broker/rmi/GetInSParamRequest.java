/*
 * Asks for a service's input parameter list by service name, along with the caller's ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetServiceInputParameterList.
 */
public class GetInSParamRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public GetInSParamRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
