/*
 * A settable user record. copy refreshes it from another record, and the static name check
 * recognizes the administrator account name without needing a record.
 */
package com.dratetro.dms.utils;

/**
 * A user account of the broker.
 */
public class UserInfo extends DMSBase
{
	private static final long serialVersionUID = 1L;

	public String iUserName;
	private Password iPassword;
	private String iRealName;
	private boolean iIsAdmin;

	public UserInfo()
	{
	}

	/**
	 * @return true for any capitalisation of "Administrator"
	 */
	public static boolean IsAdministratorName(String userName)
	{
		// The constant comes first, so a null name gives false instead of throwing.
		return "Administrator".equalsIgnoreCase(userName);
	}

	public String getUserName()
	{
		return iUserName;
	}

	public void setUserName(String userName)
	{
		iUserName = userName;
	}

	public Password getPassword()
	{
		return iPassword;
	}

	public void setPassword(Password password)
	{
		iPassword = password;
	}

	public String getRealName()
	{
		return iRealName;
	}

	public void setRealName(String realName)
	{
		iRealName = realName;
	}

	public boolean isAdmin()
	{
		return iIsAdmin;
	}

	public void setIsAdmin(boolean isAdmin)
	{
		iIsAdmin = isAdmin;
	}

	public void copy(UserInfo other)
	{
		iUserName = other.getUserName();
		// The Password object is shared, not copied, so encryptPassword on one record also changes
		// the other.
		iPassword = other.getPassword();
		iRealName = other.getRealName();
		iIsAdmin = other.isAdmin();
	}

	@Override
	public String toString()
	{
		return "UserInfo(" + iUserName + ")";
	}
}
