/*
 * Has the same two fields as GetInSParamRequest, a ConnectionID and a service name. It belongs to
 * a different remote call.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetRawServiceInputParameterList.
 */
public class GetRawInSParamRequest implements Serializable
{
	ConnectionID id;
	String serviceName;

	public GetRawInSParamRequest(ConnectionID id, String serviceName)
	{
		this.id = id;
		this.serviceName = serviceName;
	}
}
