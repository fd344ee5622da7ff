/*
 * Supplies the message table's key values from a message and its recipient. merge copies only
 * non-null and primitive fields over the stored message, since this class has no all flag.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Recipient;

/**
 * A message (table 4) as criteria, keyed by message ID and by addressee (type, service and name).
 */
public class dbMessageInfo extends MessageInfo implements dbRecord
{
	private static final long serialVersionUID = 1L;
	private static final String[] kColumns = {"iID TEXT", "iToType INTEGER", "iToService TEXT", "iToName TEXT"};

	public dbMessageInfo()
	{
	}

	@Override
	public String[] columns()
	{
		return kColumns;
	}

	@Override
	public Object[] keys(DMSBase doc)
	{
		MessageInfo info = (MessageInfo) doc;
		Recipient to = info.getTo();
		// A message without a recipient keys on its ID alone, with the three addressee columns
		// null.
		return to == null ? dbRecord.values(info.getID(), null, null, null)
				: dbRecord.values(info.getID(), to.getType(), to.getService(), to.getName());
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		return dbRecord.merge(stored, this, MessageInfo.class, false);
	}
}
