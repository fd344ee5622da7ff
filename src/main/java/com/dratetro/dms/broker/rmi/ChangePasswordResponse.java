/*
 * Reports the DMSResult of a password change. The reply carries no other field.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.ChangePassword.
 */
public class ChangePasswordResponse implements Serializable
{
	public DMSResult dmsresult;

	ChangePasswordResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
