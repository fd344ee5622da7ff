/*
 * Returns a DMSResult with the UserInfo vector that Broker.ListUsersInfo filled, the detailed form
 * of the names in ListUsersResponse. createUserList wraps the vector in a new UserInfoList on each
 * call.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.UserInfoList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListUsersInfo.
 */
public class ListUsersInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<UserInfo> users;

	ListUsersInfoResponse(DMSResult dmsresult, Vector<UserInfo> users)
	{
		this.dmsresult = dmsresult;
		this.users = users;
	}

	public UserInfoList createUserList()
	{
		return new UserInfoList(users);
	}
}
