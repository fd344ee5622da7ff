/*
 * Asks for a service's ServiceInfo by name, together with the caller's ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetServiceInfo.
 */
public class GetSrvcInfRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public GetSrvcInfRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
