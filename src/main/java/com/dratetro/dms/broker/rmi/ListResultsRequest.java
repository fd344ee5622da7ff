/*
 * Holds only the connection ID, which is all Broker.ListResults is given to choose the job IDs it
 * returns.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ListResults.
 */
public class ListResultsRequest implements Serializable
{
	ConnectionID id;

	public ListResultsRequest(ConnectionID id)
	{
		this.id = id;
	}
}
