/*
 * Returns only the DMSResult of adding a service. It has no payload, and only classes in this
 * package can create it.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AddServiceFromXMLString.
 */
public class AddServiceResponse implements Serializable
{
	public DMSResult dmsresult;

	AddServiceResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
