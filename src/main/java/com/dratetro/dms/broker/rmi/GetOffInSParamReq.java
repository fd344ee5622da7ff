/*
 * Has the same two fields as GetInSParamRequest, a ConnectionID and a service name. Only the
 * remote call it belongs to differs.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetOfflineServiceInputParameterList.
 */
public class GetOffInSParamReq implements Serializable
{
	ConnectionID id;
	String serviceName;

	public GetOffInSParamReq(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
