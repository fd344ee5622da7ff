/*
 * Returns a DMSResult with the ServiceInfo vector that Broker.ListServicesInfo filled, the
 * detailed counterpart of the name strings in ListServicesResponse. createServiceList wraps the
 * vector in a new ServiceInfoList on each call.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceInfoList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListServicesInfo.
 */
public class ListServicesInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<ServiceInfo> services;

	ListServicesInfoResponse(DMSResult dmsresult, Vector<ServiceInfo> services)
	{
		this.dmsresult = dmsresult;
		this.services = services;
	}

	public ServiceInfoList createServiceList()
	{
		return new ServiceInfoList(services);
	}
}
