/*
 * Returns the DMSResult and the service names as a Vector of strings. Callers receive the names as
 * a NameList.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.NameList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListConnectedServices.
 */
public class ListConSrvcsResp implements Serializable
{
	public DMSResult dmsresult;
	Vector<String> services;

	ListConSrvcsResp(DMSResult dmsresult, Vector<String> services)
	{
		this.dmsresult = dmsresult;
		this.services = services;
	}

	/**
	 * Builds a new NameList around the stored Vector each time it is called, so repeated calls
	 * give distinct NameList objects.
	 */
	public NameList createServiceList()
	{
		return new NameList(services);
	}
}
