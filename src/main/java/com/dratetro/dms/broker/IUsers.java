/*
 * User account calls, with each account named by its user name.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;

import java.util.Vector;

/**
 * The user accounts of the broker.
 */
public interface IUsers
{
	DMSResult ListUsers(ConnectionID id, Vector<String> userNames);

	DMSResult ListUsersInfo(ConnectionID id, Vector<UserInfo> users);

	DMSResult ListConnectedUsers(ConnectionID id, Vector<String> userNames);

	DMSResult GetUserInfo(ConnectionID id, String userName, UserInfo info);

	DMSResult SetUserInfo(ConnectionID id, String userName, UserInfo info);

	/**
	 * Takes the Password apart from the UserInfo; ChangePassword later replaces it for a named
	 * user.
	 */
	DMSResult AddUser(ConnectionID id, String userName, Password password, UserInfo info);

	DMSResult DeleteUser(ConnectionID id, String userName);

	DMSResult ChangePassword(ConnectionID id, String userName, Password newPassword);
}
