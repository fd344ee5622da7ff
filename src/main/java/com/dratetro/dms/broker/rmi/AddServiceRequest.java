/*
 * Bundles the connection ID, service name and ServiceInfo of an add-service call. The constructor
 * stores the references as given and does not check for null or empty names.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ServiceInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AddService.
 */
public class AddServiceRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	ServiceInfo info;

	public AddServiceRequest(ConnectionID id, String serviceName, ServiceInfo info)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.info = info;
	}
}
