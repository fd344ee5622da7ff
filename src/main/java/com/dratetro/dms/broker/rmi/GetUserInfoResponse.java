/*
 * Returns the DMSResult and a UserInfo as public fields. UserInfo is the same type that
 * AddUserRequest sends.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.UserInfo;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetUserInfo.
 */
public class GetUserInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	public UserInfo info;

	GetUserInfoResponse(DMSResult dmsresult, UserInfo info)
	{
		this.dmsresult = dmsresult;
		this.info = info;
	}
}
