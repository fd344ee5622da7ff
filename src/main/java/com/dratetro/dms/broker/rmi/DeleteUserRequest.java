/*
 * Names the user to delete, sent with the caller's ConnectionID. The name is stored without any
 * checks.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.DeleteUser.
 */
public class DeleteUserRequest implements Serializable
{
	ConnectionID id;
	String userName;

	public DeleteUserRequest(ConnectionID id, String userName)
	{
		this.id = id;
		this.userName = userName;
	}
}
