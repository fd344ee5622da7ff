/*
 * Asks for the capabilities of one provider within a service. The constructor takes provider
 * before serviceName, the reverse of DelProviderRequest and GetPrvdrInfRequest.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetCapabilities.
 */
public class GetCapabilitiesRequest implements Serializable
{
	ConnectionID id;
	String provider;
	String serviceName;

	public GetCapabilitiesRequest(ConnectionID id, String provider, String serviceName)
	{
		this.id = id;
		this.provider = provider;
		this.serviceName = serviceName;
	}
}
