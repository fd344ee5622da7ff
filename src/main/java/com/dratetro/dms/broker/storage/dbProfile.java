/*
 * Keys profiles by service name and profile name, and merges them over stored profiles. fromKeys
 * rebuilds a bare Profile from those two columns for partial reads. AddProvider prepares an update
 * that leaves the stored connected-provider fields alone.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Profile;

/**
 * A profile (table 12) as criteria, keyed by service name and profile name, or as an update of a stored
 * profile.
 */
public class dbProfile extends Profile implements dbRecord
{
	private static final long serialVersionUID = 1L;
	private static final String[] kColumns = {"iServiceName TEXT", "iName TEXT"};

	private boolean iAll;

	public dbProfile()
	{
	}

	public dbProfile(Profile profile)
	{
		this(profile, false);
	}

	/**
	 * @param all true: every field replaces the stored one; false: only the non-null ones
	 */
	public dbProfile(Profile profile, boolean all)
	{
		copy(profile);
		iAll = all;
	}

	/**
	 * Takes the profile's names, parameters and flag for an update of the stored profile that keeps the
	 * stored record of connected providers.
	 */
	public void AddProvider(Profile profile)
	{
		copy(profile);
		// With iAll false, merge skips null fields, so the stored provider data survives. With
		// iAll true these nulls would overwrite it.
		iCompatibleConnectedProviders = null;
		iConnectedProviderNames = null;
	}

	/** @return the name of key column <code>index</code>: 0 the service name, 1 the profile name */
	public String getFieldName(int index)
	{
		return dbRecord.name(kColumns[index]);
	}

	@Override
	public String[] columns()
	{
		return kColumns;
	}

	@Override
	public Object[] keys(DMSBase doc)
	{
		Profile profile = (Profile) doc;
		return dbRecord.values(profile.getServiceName(), profile.getName());
	}

	@Override
	public DMSBase fromKeys(String[] columns, Object[] values)
	{
		Profile profile = new Profile();
		for (int i = 0; i < columns.length; i++)
		{
			// Any column other than the service name is taken as the profile name, so passing only
			// "iName" sets just the name.
			if (columns[i].equals(getFieldName(0)))
				profile.setServiceName((String) values[i]);
			else
				profile.setName((String) values[i]);
		}
		return profile;
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		return dbRecord.merge(stored, this, Profile.class, iAll);
	}
}
