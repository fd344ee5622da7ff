/*
 * Keys users by user name and writes a user over the stored one. It copies every field when iAll
 * is set, and only the non-null or primitive ones otherwise.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.UserInfo;

/**
 * A user (table 6) as criteria, keyed by user name, or as an update of a stored user.
 */
public class dbUserInfo extends UserInfo implements dbRecord
{
	private static final long serialVersionUID = 1L;
	private static final String[] kColumns = {"iUserName TEXT"};

	private boolean iAll;

	public dbUserInfo()
	{
	}

	/**
	 * @param all true: every field replaces the stored one; false: only the non-null ones
	 */
	public dbUserInfo(UserInfo info, boolean all)
	{
		copy(info);
		iAll = all;
	}

	@Override
	public String[] columns()
	{
		return kColumns;
	}

	@Override
	public Object[] keys(DMSBase doc)
	{
		// The single value is the user name as text, or null when the name is unset.
		return dbRecord.values(((UserInfo) doc).getUserName());
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		return dbRecord.merge(stored, this, UserInfo.class, iAll);
	}
}
