/*
 * Holds a connection ID, the service name and the ServiceInfo to store, which
 * brokerRMI.SetServiceInfo passes in that order to Broker.SetServiceInfo.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ServiceInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SetServiceInfo.
 */
public class SetSrvcInfRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	ServiceInfo info;

	public SetSrvcInfRequest(ConnectionID id, String serviceName, ServiceInfo info)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.info = info;
	}
}
