/*
 * A plain record of one provider's fields with getters and setters. copy overwrites every field
 * from another instance, so an existing object can be refreshed in place instead of replaced.
 */
package com.dratetro.dms.utils;

/**
 * A provider of a service: names, where it runs, whether it is connected, and its private info
 * (the names of the profiles it serves, separated by '|', e.g. "A|B").
 */
public class ProviderInfo extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private String iServiceName;
	/**
	 * The only field that starts as "" rather than null, so getProviderName gives a non-null name
	 * before any set.
	 */
	private String iProviderName = "";
	private String iMachineName;
	private String iApplicationName;
	private String iMachineIP;
	private boolean iConnected;
	private String iPrivateInfo;

	public ProviderInfo()
	{
	}

	public String getServiceName()
	{
		return iServiceName;
	}

	public void setServiceName(String serviceName)
	{
		iServiceName = serviceName;
	}

	public String getProviderName()
	{
		return iProviderName;
	}

	public void setProviderName(String providerName)
	{
		iProviderName = providerName;
	}

	public String getMachineName()
	{
		return iMachineName;
	}

	public void setMachineName(String machineName)
	{
		iMachineName = machineName;
	}

	public String getApplicationName()
	{
		return iApplicationName;
	}

	public void setApplicationName(String applicationName)
	{
		iApplicationName = applicationName;
	}

	public String getMachineIP()
	{
		return iMachineIP;
	}

	public void setMachineIP(String machineIP)
	{
		iMachineIP = machineIP;
	}

	public boolean isConnected()
	{
		return iConnected;
	}

	public void setConnected(boolean connected)
	{
		iConnected = connected;
	}

	public String getConnectedString()
	{
		// Display text derived from the flag; it is not stored, so it always follows setConnected.
		return iConnected ? "Connected" : "Not connected";
	}

	public String getPrivateInfo()
	{
		return iPrivateInfo;
	}

	public void setPrivateInfo(String privateInfo)
	{
		iPrivateInfo = privateInfo;
	}

	/**
	 * Strings are immutable, so copying the references gives a record that later setters on either
	 * object do not affect.
	 */
	public void copy(ProviderInfo other)
	{
		iServiceName = other.getServiceName();
		iProviderName = other.getProviderName();
		iMachineName = other.getMachineName();
		iApplicationName = other.getApplicationName();
		iMachineIP = other.getMachineIP();
		iConnected = other.isConnected();
		iPrivateInfo = other.getPrivateInfo();
	}
}
