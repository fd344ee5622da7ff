/*
 * Adds a service name to ParameterList and keeps that name in step when copying from another
 * ServiceParameterList.
 */
package com.dratetro.dms.utils;

/**
 * The input or output parameters of a service, with the service's name.
 */
public class ServiceParameterList extends ParameterList
{
	private static final long serialVersionUID = 1L;

	private String iServiceName;

	public ServiceParameterList()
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

	/**
	 * Takes the parameters of <code>other</code> and, when it is a ServiceParameterList, its
	 * service name.
	 */
	@Override
	public void copy(ParameterList other)
	{
		super.copy(other);
		// A plain ParameterList as the source copies only the parameters and keeps this list's
		// service name as it was.
		if (other instanceof ServiceParameterList)
			iServiceName = ((ServiceParameterList) other).iServiceName;
	}
}
