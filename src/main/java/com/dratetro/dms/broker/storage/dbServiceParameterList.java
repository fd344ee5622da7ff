/*
 * Keys a service's input or output parameter list by service name. merge writes the list over the
 * stored one through dbRecord.merge, with iAll choosing whether null fields overwrite too.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ServiceParameterList;

/**
 * The input (table 8) or output (table 9) parameters of a service as criteria, keyed by service name, or as
 * an update of the stored list.
 */
public class dbServiceParameterList extends ServiceParameterList implements dbRecord
{
	private static final long serialVersionUID = 1L;
	private static final String[] kColumns = {"iServiceName TEXT"};

	private boolean iAll;

	public dbServiceParameterList()
	{
	}

	/**
	 * @param all true: every field replaces the stored one; false: only the non-null ones
	 */
	public dbServiceParameterList(ServiceParameterList list, boolean all)
	{
		copy(list);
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
		// Only the service name keys the record, so the input and output lists are told apart by
		// table, not by column.
		return dbRecord.values(((ServiceParameterList) doc).getServiceName());
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		return dbRecord.merge(stored, this, ServiceParameterList.class, iAll);
	}
}
