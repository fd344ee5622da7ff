/*
 * Returns the DMSResult and a CapabilitiesParameterList. The list is reached only through a
 * method, not through a public field.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetCapabilities.
 */
public class GetCapabilitiesResponse implements Serializable
{
	public DMSResult dmsresult;
	CapabilitiesParameterList capabilities;

	GetCapabilitiesResponse(DMSResult dmsresult, CapabilitiesParameterList capabilities)
	{
		this.dmsresult = dmsresult;
		this.capabilities = capabilities;
	}

	/**
	 * Returns the stored list reference and builds nothing new, so the caller shares that list
	 * with this reply.
	 */
	public CapabilitiesParameterList createParameterList()
	{
		return capabilities;
	}
}
