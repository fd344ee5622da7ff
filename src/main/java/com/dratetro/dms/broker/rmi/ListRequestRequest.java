/*
 * Holds a connection ID and numReqJobs, which is kept as a string and passed unparsed as the last
 * argument of Broker.ListRequests.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListRequests.
 */
public class ListRequestRequest implements Serializable
{
	ConnectionID id;
	String numReqJobs;

	public ListRequestRequest(ConnectionID id, String numReqJobs)
	{
		this.id = id;
		this.numReqJobs = numReqJobs;
	}
}
