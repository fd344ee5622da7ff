/*
 * Declares what the broker does with its store: starting a session, lookups by example,
 * single-record reads, inserts that return a new ID, partial or full updates, and deletion by ID.
 * The table numbers and matching rules in the type comment apply to every method.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

/**
 * The broker's store: numbered tables of value objects, each record with an ID (&gt;= 0) that it keeps until
 * it is deleted. Tables: 0 jobs, 1 connections, 2 services, 3 providers, 4 messages, 6 users, 8 / 9 service
 * input / output parameters, 10 job parameters, 11 job results, 12 profiles.
 * <p>
 * Lookups are query by example: a null criteria object selects the whole table; otherwise a record matches
 * when it equals, exactly, every field that the criteria (a <code>db*</code> object of the table) has set to a
 * non-null value. Records come in the order they were added, or ordered by the field named in
 * <code>fields</code> (one of the <code>db*</code> <code>getFieldName</code> names).
 * Every method throws {@link BrokerStoreException} when the database fails.
 */
public interface IBrokerStore
{
	/** Creates the missing tables; a clean start also empties them all. */
	void StartSession(boolean cleanStart);

	/**
	 * Returns every matching record; when fields is not null, only its first name sets the order.
	 */
	BrokerStoreRecord[] GetRecords(int table, DMSBase criteria, String[] fields);

	/** @return the first record that matches, or null */
	BrokerStoreRecord GetRecord(int table, DMSBase criteria);

	/**
	 * Like GetRecords, but reads only the named fields: each record holds a new value object with just
	 * those fields filled.
	 */
	BrokerStoreRecord[] GetRecordsNoDetails(int table, DMSBase criteria, String[] fields);

	/**
	 * Same as GetRecords with null criteria.
	 */
	BrokerStoreRecord[] AllRecords(int table, String[] fields);

	/** @return the ID of the new record */
	int AddRecord(int table, DMSBase doc);

	/**
	 * Writes <code>rec</code> over the record. A <code>db*</code> object made with <code>all</code> true
	 * replaces every field of its value class; otherwise only its non-null fields (and its primitive ones)
	 * replace the stored ones.
	 */
	void UpdateRecord(int table, int recID, DMSBase rec);

	/**
	 * Removes the record with this ID from the table.
	 */
	void DeleteRecord(int table, int recID);

	/**
	 * Removes each listed record in turn, as DeleteRecord does.
	 */
	void DeleteRecords(int table, int[] recIDs);
}
