/*
 * Packs the connection ID, the service, provider, machine and application names, and the
 * ProviderInfo of an add-provider call into one object. Java serialization writes every field, so
 * ConnectionID and ProviderInfo must also be serializable, or sending fails.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ProviderInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AddProvider.
 */
public class AddProviderRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	String providerName;
	String machineName;
	String appName;
	ProviderInfo info;

	public AddProviderRequest(ConnectionID id, String serviceName, String providerName, String machineName, String appName, ProviderInfo info)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.providerName = providerName;
		this.machineName = machineName;
		this.appName = appName;
		this.info = info;
	}
}
