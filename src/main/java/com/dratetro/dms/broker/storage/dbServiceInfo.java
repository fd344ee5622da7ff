/*
 * Keys services by name and merges a new or changed service over the stored one. It keeps the
 * stored UI name when an update without all carries an empty one.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ServiceInfo;

/**
 * A service (table 2) as criteria, keyed by name, or as a new or updated service.
 */
public class dbServiceInfo extends ServiceInfo implements dbRecord
{
	private static final long serialVersionUID = 1L;
	private static final String[] kColumns = {"iName TEXT"};

	private boolean iAll;

	public dbServiceInfo()
	{
	}

	/**
	 * @param all true: every field replaces the stored one; false: only the non-null ones
	 */
	public dbServiceInfo(ServiceInfo info, boolean all)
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
		return dbRecord.values(((ServiceInfo) doc).getName());
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		// an update that leaves the UI name unset ("") keeps the stored one
		if (!iAll && stored != null && getUIName().isEmpty())
			setUIName(((ServiceInfo) stored).getUIName());
		// Without the step above, "" is non-null and would replace the stored UI name even with
		// iAll false.
		return dbRecord.merge(stored, this, ServiceInfo.class, iAll);
	}
}
