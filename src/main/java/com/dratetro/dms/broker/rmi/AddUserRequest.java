/*
 * Carries a new user's name, Password and UserInfo, plus the caller's ConnectionID. The object is
 * serialized whole, so the Password object travels in whatever form Password itself serializes.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AddUser.
 */
public class AddUserRequest implements Serializable
{
	ConnectionID id;
	String userName;
	Password password;
	UserInfo info;

	public AddUserRequest(ConnectionID id, String userName, Password password, UserInfo info)
	{
		this.id = id;
		this.userName = userName;
		this.password = password;
		this.info = info;
	}
}
