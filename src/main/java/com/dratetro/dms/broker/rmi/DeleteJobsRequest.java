/*
 * Asks to delete many jobs in one call. Their IDs travel as strings in a Vector, not as JobID
 * objects.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;
import java.util.Vector;

/**
 * Arguments of RemoteBroker.DeleteJobs.
 */
public class DeleteJobsRequest implements Serializable
{
	ConnectionID id;
	Vector<String> jobIDs;

	public DeleteJobsRequest(ConnectionID id, Vector<String> jobIDs)
	{
		this.id = id;
		this.jobIDs = jobIDs;
	}
}
