/*
 * Holds a connection ID, a user name, a service name and an int map, all public.
 * brokerRMI.PurgeJobs passes them in that order, unchanged, to Broker.PurgeJobs.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.PurgeJobs.
 */
public class PurgeJobsRequest implements Serializable
{
	public ConnectionID id;
	public String userName;
	public String serviceName;
	public int map;

	public PurgeJobsRequest(ConnectionID id, String userName, String serviceName, int map)
	{
		this.id = id;
		this.userName = userName;
		this.serviceName = serviceName;
		this.map = map;
	}
}
