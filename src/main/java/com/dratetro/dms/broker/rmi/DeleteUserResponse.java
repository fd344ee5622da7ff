/*
 * Carries only the DMSResult of deleting a user back to the caller.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.DeleteUser.
 */
public class DeleteUserResponse implements Serializable
{
	public DMSResult dmsresult;

	DeleteUserResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
