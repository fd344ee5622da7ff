/*
 * Names the service to delete as a string, sent with the caller's ConnectionID. No validation
 * happens here.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.DeleteService.
 */
public class DelServiceRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public DelServiceRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
