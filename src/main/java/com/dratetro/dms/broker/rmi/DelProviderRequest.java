/*
 * Identifies the provider to delete by service name and provider name, with the caller's
 * ConnectionID. Both names are stored without any checks.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.DeleteProvider.
 */
public class DelProviderRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	String providerName;

	public DelProviderRequest(ConnectionID id, String serviceName, String providerName)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.providerName = providerName;
	}
}
