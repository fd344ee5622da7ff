/*
 * Holds a connection ID, a service name, a provider name and a ProviderInfo.
 * brokerRMI.SetProviderInfo passes the service name before the provider name, the same order
 * GetProviderInfo uses.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ProviderInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SetProviderInfo.
 */
public class SetPrvdrInfRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	String providerName;
	ProviderInfo info;

	public SetPrvdrInfRequest(ConnectionID id, String serviceName, String providerName, ProviderInfo info)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.providerName = providerName;
		this.info = info;
	}
}
