/*
 * Returns the DMSResult and a ServiceParameterList, the same list type used for input parameters.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceParameterList;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetServiceOutputParameterList.
 */
public class GetOutSParamResponse implements Serializable
{
	public DMSResult dmsresult;
	ServiceParameterList params;

	GetOutSParamResponse(DMSResult dmsresult, ServiceParameterList params)
	{
		this.dmsresult = dmsresult;
		this.params = params;
	}

	/**
	 * Returns the stored list reference, not a new list, so the caller shares it with this reply.
	 */
	public ServiceParameterList createParameterList()
	{
		return params;
	}
}
