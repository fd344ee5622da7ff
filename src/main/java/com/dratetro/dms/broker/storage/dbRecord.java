/*
 * Defines the contract each db* class fulfils for the SQL store, plus static helpers those classes
 * share. name strips the type from a column definition, and values turns key fields into column
 * values. merge writes one object's fields over a stored document by reflection, so each class's
 * merge is mostly a call to it with its own base class and all flag.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

/**
 * What the SQL store needs of a <code>db*</code> class: the key columns of its table, their values, which
 * of them a criteria object has set, and how the object is written over a stored record.
 */
interface dbRecord
{
	/** The key columns of the table, as "name TYPE". */
	String[] columns();

	/** The values of the key columns for a document of the table (String, Integer or Long, or null). */
	Object[] keys(DMSBase doc);

	/**
	 * Whether this object, as criteria, sets column <code>column</code>; by default every non-null key is
	 * set (the value classes leave their key fields null until set).
	 */
	default boolean isSet(int column)
	{
		// Overridden where a key field cannot show it is unset by being null, as dbProviderInfo
		// does for its provider name.
		return true;
	}

	/** The document to store when this object is written over <code>stored</code> (null for a new record). */
	DMSBase merge(DMSBase stored);

	/** A document with only the named key columns filled, for GetRecordsNoDetails. */
	default DMSBase fromKeys(String[] columns, Object[] values)
	{
		throw new BrokerStoreException("No partial reads from " + getClass().getSimpleName());
	}

	/** The name part of a column. */
	static String name(String column)
	{
		// Example: "iName TEXT" gives "iName". A definition without a space would make indexOf
		// return -1 and substring throw.
		return column.substring(0, column.indexOf(' '));
	}

	/** The values as columns hold them: a Date as its milliseconds, an ID or error as its text. */
	static Object[] values(Object... values)
	{
		// Converts in place: the caller's varargs array itself is changed and returned. Example:
		// values(new Date(5000), 3, true, id) gives {5000L, 3, true, id.toString()}.
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] instanceof Date)
				values[i] = ((Date) values[i]).getTime();
			else if (values[i] != null && !(values[i] instanceof Integer || values[i] instanceof Boolean))
				values[i] = values[i].toString();
		}
		return values;
	}

	/**
	 * Copies the fields that <code>base</code> and its superclasses (below DMSBase) declare from
	 * <code>src</code> onto <code>stored</code> (a new <code>base</code> when null): all of them, or with
	 * <code>all</code> false only the non-null and primitive ones. Fields of a subclass of the stored document
	 * (e.g. a JobInfo2's retry count) are kept.
	 */
	static DMSBase merge(DMSBase stored, Object src, Class<?> base, boolean all)
	{
		try
		{
			if (stored == null)
				stored = (DMSBase) base.getDeclaredConstructor().newInstance();
			Class<?> c = base;
			// Climbs from base until the class fits stored. So when base is JobInfo2 but stored is
			// only a JobInfo, only the fields JobInfo and its superclasses declare are copied.
			while (!c.isInstance(stored))
				c = c.getSuperclass();
			for (; c != DMSBase.class && c != Object.class; c = c.getSuperclass())
			{
				for (Field f : c.getDeclaredFields())
				{
					// Static and transient fields are never copied.
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
						continue;
					f.setAccessible(true);
					Object value = f.get(src);
					// A primitive field reads back as a boxed value, never null, so it is copied
					// even when all is false.
					if (all || value != null)
						f.set(stored, value);
				}
			}
			return stored;
		}
		catch (ReflectiveOperationException e)
		{
			throw new BrokerStoreException("Cannot update a " + base.getSimpleName(), e);
		}
	}
}
