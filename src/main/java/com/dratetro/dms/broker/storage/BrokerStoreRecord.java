/*
 * Immutable pair of a store record ID and its deserialized value object, in the form the store's
 * lookups hand records back to callers.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

/**
 * One record read from a store table: its record ID and the value object it holds.
 */
public class BrokerStoreRecord
{
	private final int iRecID;
	private final DMSBase iDoc;

	public BrokerStoreRecord(int recID, DMSBase doc)
	{
		iRecID = recID;
		iDoc = doc;
	}

	public int GetRecID()
	{
		return iRecID;
	}

	public DMSBase GetXMLDoc()
	{
		return iDoc;
	}
}
