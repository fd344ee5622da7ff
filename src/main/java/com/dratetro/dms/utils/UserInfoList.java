/*
 * Carries a snapshot of user infos. The constructor copies the given Vector, and copyToVector
 * appends the same UserInfo objects to the caller's list without clearing it.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A list of user infos as it crosses RMI.
 */
public class UserInfoList extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private final Vector<UserInfo> iList;

	public UserInfoList(Vector<UserInfo> list)
	{
		iList = new Vector<UserInfo>(list);
	}

	/**
	 * Appends the user infos to <code>target</code>.
	 */
	public void copyToVector(Vector<UserInfo> target)
	{
		target.addAll(iList);
	}
}
