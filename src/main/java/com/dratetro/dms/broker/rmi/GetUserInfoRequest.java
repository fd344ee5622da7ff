/*
 * Names the user whose UserInfo is asked for, together with the caller's ConnectionID.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetUserInfo.
 */
public class GetUserInfoRequest implements Serializable
{
	ConnectionID id;
	String userName;

	public GetUserInfoRequest(ConnectionID id, String userName)
	{
		this.id = id;
		this.userName = userName;
	}
}
