/*
 * Carries a DMSResult and the connected user names back to the client by serialization. Only this
 * package can build it, and createUserList wraps the users vector in a new NameList on each call.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.NameList;

import java.io.Serializable;
import java.util.Vector;

/**
 * Reply of RemoteBroker.ListConnectedUsers.
 */
public class ListConUsersResponse implements Serializable
{
	public DMSResult dmsresult;
	Vector<String> users;

	ListConUsersResponse(DMSResult dmsresult, Vector<String> users)
	{
		this.dmsresult = dmsresult;
		this.users = users;
	}

	public NameList createUserList()
	{
		return new NameList(users);
	}
}
