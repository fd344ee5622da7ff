/*
 * Carries a snapshot of service infos. The constructor copies the given Vector, and copyToVector
 * appends the same ServiceInfo objects to the caller's list without clearing it.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A list of service infos as it crosses RMI.
 */
public class ServiceInfoList extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private final Vector<ServiceInfo> iList;

	public ServiceInfoList(Vector<ServiceInfo> list)
	{
		iList = new Vector<ServiceInfo>(list);
	}

	/**
	 * Appends the service infos to <code>target</code>.
	 */
	public void copyToVector(Vector<ServiceInfo> target)
	{
		target.addAll(iList);
	}
}
