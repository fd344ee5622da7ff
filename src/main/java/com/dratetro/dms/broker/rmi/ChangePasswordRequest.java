/*
 * Carries the name of the user whose password changes and the new Password, with the caller's
 * ConnectionID. The request has no field for the old password.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.Password;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.ChangePassword.
 */
public class ChangePasswordRequest implements Serializable
{
	ConnectionID id;
	String userName;
	Password newPassword;

	public ChangePasswordRequest(ConnectionID id, String userName, Password newPassword)
	{
		this.id = id;
		this.userName = userName;
		this.newPassword = newPassword;
	}
}
