/*
 * Brings back a DMSResult and the map that Broker.ListJobStates filled, from job ID strings to
 * state strings. createJobStatesMap returns that same map object, so any change to it shows in
 * this response.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply of RemoteBroker.ListJobStates.
 */
public class ListJobStatesResponse implements Serializable
{
	public DMSResult dmsresult;
	HashMap<String, String> jobStates;

	ListJobStatesResponse(DMSResult dmsresult, HashMap<String, String> jobStates)
	{
		this.dmsresult = dmsresult;
		this.jobStates = jobStates;
	}

	public Map<String, String> createJobStatesMap()
	{
		return jobStates;
	}
}
