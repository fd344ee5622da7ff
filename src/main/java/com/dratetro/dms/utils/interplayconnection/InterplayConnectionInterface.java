package com.dratetro.dms.utils.interplayconnection;

/**
 * Sign-in to the Workgroup server.
 */
public interface InterplayConnectionInterface
{
	/**
	 * Signs in on the Workgroup server on host, with a user name and plain-text password or, when
	 * isToken is set, with the sign-in token given as the password.
	 * @return the name of the signed-in user, or null when the server refuses the sign-in
	 * @throws Exception when the server cannot be asked
	 */
	String signIn(String host, String userName, String password, boolean isToken) throws Exception;
}
