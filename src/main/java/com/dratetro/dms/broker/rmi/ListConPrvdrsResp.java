/*
 * Returns the DMSResult and the provider names as a Vector of strings. Callers receive the names
 * as a NameList.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.NameList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListConnectedProviders.
 */
public class ListConPrvdrsResp implements Serializable
{
	public DMSResult dmsresult;
	Vector<String> providers;

	ListConPrvdrsResp(DMSResult dmsresult, Vector<String> providers)
	{
		this.dmsresult = dmsresult;
		this.providers = providers;
	}

	/**
	 * Wraps the stored Vector in a new NameList on every call, so each call returns a separate
	 * NameList object.
	 */
	public NameList createProviderList()
	{
		return new NameList(providers);
	}
}
