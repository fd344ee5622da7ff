/*
 * Returns the DMSResult and a ServiceInfo, the same type that AddServiceRequest sends.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceInfo;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetServiceInfo.
 */
public class GetSrvcInfResponse implements Serializable
{
	public DMSResult dmsresult;
	ServiceInfo info;

	GetSrvcInfResponse(DMSResult dmsresult, ServiceInfo info)
	{
		this.dmsresult = dmsresult;
		this.info = info;
	}

	/**
	 * Returns the stored ServiceInfo itself rather than a new object, so the caller shares it with
	 * this reply.
	 */
	public ServiceInfo createInfo()
	{
		return info;
	}
}
