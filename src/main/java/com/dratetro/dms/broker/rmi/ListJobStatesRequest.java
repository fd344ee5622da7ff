/*
 * Holds a connection ID and the job ID strings whose states brokerRMI.ListJobStates asks
 * Broker.ListJobStates to put into the reply's map.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;
import java.util.Vector;

/**
 * Arguments of RemoteBroker.ListJobStates.
 */
public class ListJobStatesRequest implements Serializable
{
	ConnectionID id;
	Vector<String> jobIDs;

	public ListJobStatesRequest(ConnectionID id, Vector<String> jobIDs)
	{
		this.id = id;
		this.jobIDs = jobIDs;
	}
}
