/*
 * Keys providers by service name and provider name. An unset provider name is "" rather than null,
 * so iProviderNameSet records whether a name was given. isSet reports that flag for criteria, and
 * merge keeps the stored name when an update leaves it empty.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ProviderInfo;

/**
 * A provider (table 3) as criteria, keyed by service name and provider name, or as an update of a stored
 * provider.
 */
public class dbProviderInfo extends ProviderInfo implements dbRecord
{
	private static final long serialVersionUID = 1L;
	private static final String[] kColumns = {"iServiceName TEXT", "iProviderName TEXT"};

	private boolean iAll;
	/** The provider name is never null ("" when unset), so criteria know it is set by setProviderName. */
	private boolean iProviderNameSet;

	public dbProviderInfo()
	{
	}

	/**
	 * @param all true: every field replaces the stored one; false: only the non-null ones
	 */
	public dbProviderInfo(ProviderInfo info, boolean all)
	{
		copy(info);
		iAll = all;
		// A copied provider always counts as naming its provider, even when the copied name is "".
		iProviderNameSet = true;
	}

	@Override
	public void setProviderName(String providerName)
	{
		super.setProviderName(providerName);
		iProviderNameSet = true;
	}

	@Override
	public String[] columns()
	{
		return kColumns;
	}

	@Override
	public Object[] keys(DMSBase doc)
	{
		ProviderInfo info = (ProviderInfo) doc;
		return dbRecord.values(info.getServiceName(), info.getProviderName());
	}

	@Override
	public boolean isSet(int column)
	{
		// Column 0, the service name, always counts. Column 1 counts only once a name was given,
		// either by setProviderName or by the copy constructor.
		return column == 0 || iProviderNameSet;
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		// an update that leaves the name unset ("") keeps the stored one
		if (!iAll && stored != null && getProviderName().isEmpty())
			setProviderName(((ProviderInfo) stored).getProviderName());
		return dbRecord.merge(stored, this, ProviderInfo.class, iAll);
	}
}
