/*
 * Returns the DMSResult and a ServiceParameterList. It has the same shape as GetInSParamResponse.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceParameterList;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetOfflineServiceInputParameterList.
 */
public class GetOffInSParamRes implements Serializable
{
	public DMSResult dmsresult;
	ServiceParameterList params;

	GetOffInSParamRes(DMSResult dmsresult, ServiceParameterList params)
	{
		this.dmsresult = dmsresult;
		this.params = params;
	}

	/**
	 * Returns the stored list reference, not a copy, so changes the caller makes alter this reply.
	 */
	public ServiceParameterList createParameterList()
	{
		return params;
	}
}
