/*
 * Carries only the DMSResult of Broker.SetUserInfo; the stored UserInfo is read back through
 * GetUserInfo.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SetUserInfo.
 */
public class SetUserInfoResponse implements Serializable
{
	public DMSResult dmsresult;

	SetUserInfoResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
