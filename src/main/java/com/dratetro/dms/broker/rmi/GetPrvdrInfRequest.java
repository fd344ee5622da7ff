/*
 * Identifies a provider by service name, then provider name, and asks for its ProviderInfo, with
 * the caller's ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetProviderInfo.
 */
public class GetPrvdrInfRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	String providerName;

	public GetPrvdrInfRequest(ConnectionID id, String serviceName, String providerName)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.providerName = providerName;
	}
}
