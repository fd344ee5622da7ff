/*
 * Carries a connection ID, a service name and two ServiceParameterList values, inList and outList,
 * which Broker.SetServiceParameterList receives together in one call. The input and output lists
 * are read back through separate Get calls.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ServiceParameterList;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SetServiceParameterList.
 */
public class SetSParamRequest implements Serializable
{
	ConnectionID id;
	String serviceName;
	ServiceParameterList inList;
	ServiceParameterList outList;

	public SetSParamRequest(ConnectionID id, String serviceName, ServiceParameterList inList, ServiceParameterList outList)
	{
		this.id = id;
		this.serviceName = serviceName;
		this.inList = inList;
		this.outList = outList;
	}
}
