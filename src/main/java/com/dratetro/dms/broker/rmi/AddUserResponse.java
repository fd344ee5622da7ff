/*
 * Wraps the DMSResult of adding a user. No other data comes back.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AddUser.
 */
public class AddUserResponse implements Serializable
{
	public DMSResult dmsresult;

	AddUserResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
