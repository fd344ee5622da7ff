/*
 * Carries a connection ID, a provider name, a service name and a CapabilitiesParameterList.
 * brokerRMI.SetCapabilities passes them to Broker.SetCapabilities with the provider before the
 * service, the reverse of SetPrvdrInfRequest.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SetCapabilities.
 */
public class SetCapabilitiesRequest implements Serializable
{
	ConnectionID id;
	String providerName;
	String serviceName;
	CapabilitiesParameterList capabilities;

	public SetCapabilitiesRequest(ConnectionID id, String providerName, String serviceName, CapabilitiesParameterList capabilities)
	{
		this.id = id;
		this.providerName = providerName;
		this.serviceName = serviceName;
		this.capabilities = capabilities;
	}
}
