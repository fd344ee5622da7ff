/*
 * Holds a connection ID, the user name to change and the UserInfo to apply, passed in that order
 * to Broker.SetUserInfo.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.UserInfo;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.SetUserInfo.
 */
public class SetUserInfoRequest implements Serializable
{
	ConnectionID id;
	String userName;
	UserInfo info;

	public SetUserInfoRequest(ConnectionID id, String userName, UserInfo info)
	{
		this.id = id;
		this.userName = userName;
		this.info = info;
	}
}
