/*
 * Checks a sign-in with a Workgroup server through the given connection. On success it records in
 * uInfo the name the server answered with and a password to cache. Every outcome, including a call
 * that throws, comes back as a DMSResult.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.interplayconnection.InterplayConnectionInterface;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrokerHelper
{
	private static final Logger s_logger = Logger.getLogger(BrokerHelper.class.getName());

	/**
	 * Signs a user in on the Workgroup server wgServer: with the user name and encrypted password,
	 * or (isToken) with the sign-in token given in place of the password. On success uInfo gets the
	 * signed-in user's name and a password to cache: for a user log-in the given one, so that the
	 * next log-in matches the user table; for a token log-in an unguessable one.
	 * @return DMSResult.errNone on success, errBadUserOrPassword when the server refuses, or why it
	 * could not be asked
	 */
	static DMSResult AuthenticateWithWGServer(InterplayConnectionInterface connection, String wgServer, String username,
			String encryptedPwd, UserInfo uInfo, boolean isToken)
	{
		// A user password arrives encrypted and is marked so, which lets getUnencryptedPassword
		// turn it back into clear text; a token is not marked as encrypted.
		Password password = new Password(encryptedPwd);
		if (!isToken)
			password.setEncrypted(true);
		String signedIn;
		try
		{
			// The isToken flag is passed on to signIn as well, and a null return is read as the
			// server refusing the credentials.
			signedIn = connection.signIn(wgServer, username, password.getUnencryptedPassword(), isToken);
		}
		catch (Exception e)
		{
			s_logger.log(Level.WARNING, "Cannot ask the Workgroup server " + wgServer, e);
			return new DMSResult("Cannot ask the Workgroup server " + wgServer + ": " + e);
		}
		if (signedIn == null)
			return DMSResult.errBadUserOrPassword;
		// The token itself is never cached: a random UUID, encrypted, is stored in its place.
		if (isToken)
		{
			password = new Password(UUID.randomUUID().toString());
			password.encryptPassword();
		}
		uInfo.setUserName(signedIn);
		uInfo.setPassword(password);
		return DMSResult.errNone;
	}
}
