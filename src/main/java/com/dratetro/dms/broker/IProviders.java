/*
 * Provider calls, where a provider is named within a service. AddProvider also takes a machine
 * name and an application name.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ProviderInfo;

import java.util.Vector;

/**
 * The providers of each service and their capabilities.
 */
public interface IProviders
{
	DMSResult ListProviders(ConnectionID id, String serviceName, Vector<String> providers);

	DMSResult ListConnectedProviders(ConnectionID id, String serviceName, Vector<String> providers);

	DMSResult GetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info);

	DMSResult SetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info);

	DMSResult AddProvider(ConnectionID id, String serviceName, String providerName, String machineName, String appName, ProviderInfo info);

	/**
	 * Both capability calls take the provider name before the service name, the reverse of the
	 * other provider calls.
	 */
	DMSResult GetCapabilities(ConnectionID id, String provider, String serviceName, CapabilitiesParameterList capabilities);

	DMSResult SetCapabilities(ConnectionID id, String providerName, String serviceName, CapabilitiesParameterList capabilities);

	DMSResult DeleteProvider(ConnectionID id, String serviceName, String providerName);
}
