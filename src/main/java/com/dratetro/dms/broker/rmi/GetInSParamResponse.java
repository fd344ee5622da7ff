/*
 * Returns the DMSResult and a ServiceParameterList. The list is exposed through a method rather
 * than a public field.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceParameterList;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetServiceInputParameterList.
 */
public class GetInSParamResponse implements Serializable
{
	public DMSResult dmsresult;
	ServiceParameterList params;

	GetInSParamResponse(DMSResult dmsresult, ServiceParameterList params)
	{
		this.dmsresult = dmsresult;
		this.params = params;
	}

	/**
	 * Returns the stored list reference, not a fresh list, so edits the caller makes change this
	 * reply.
	 */
	public ServiceParameterList createParameterList()
	{
		return params;
	}
}
