/*
 * Asks to cancel many jobs in one call. Their IDs travel as plain strings in a Vector, not as
 * JobID objects.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;
import java.util.Vector;

/**
 * Arguments of RemoteBroker.CancelJobs.
 */
public class CancelJobsRequest implements Serializable
{
	ConnectionID id;
	Vector<String> jobIDs;

	public CancelJobsRequest(ConnectionID id, Vector<String> jobIDs)
	{
		this.id = id;
		this.jobIDs = jobIDs;
	}
}
