/*
 * Maps a job onto the key columns of its table and onto a stored job. As criteria, keys gives the
 * seventeen column values in kColumns order. As an update, merge copies this object's fields over
 * the stored job, with iAll and iBase deciding which fields count. setField changes a single time
 * or progress field from its column text.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;

import java.util.Date;

/**
 * A job (table 0) as criteria, matching on every field it sets, or as an update of a stored job. Its key
 * columns are named after the JobInfo fields; iJobError holds the error text.
 */
public class dbJobInfo extends JobInfo2 implements dbRecord
{
	private static final long serialVersionUID = 1L;
	/**
	 * Order matters here: keys returns its values in this same order and getFieldName indexes into
	 * this array, so a new column needs its value at the same place in keys.
	 */
	private static final String[] kColumns = {"iID TEXT", "iName TEXT", "iService TEXT", "iProvider TEXT",
			"iUser TEXT", "iConsumer TEXT", "iPreferredProvider TEXT", "iPriority INTEGER", "iIgnoreResults BOOLEAN",
			"iState INTEGER", "iStateTime BIGINT", "iBatchID TEXT", "iProfileName TEXT", "iSubmitTime BIGINT",
			"iStartTime BIGINT", "iCompleteTime BIGINT", "iJobError TEXT"};

	/**
	 * Read only by merge. It stays false for criteria built with the no-argument constructor.
	 */
	private boolean iAll;
	/** JobInfo2 when made from one, whose retry fields then count too; otherwise JobInfo. */
	private Class<? extends JobInfo> iBase = JobInfo.class;

	public dbJobInfo()
	{
	}

	public dbJobInfo(JobInfo info)
	{
		this(info, false);
	}

	/**
	 * @param all true: every field replaces the stored one, null ones included; false: only the non-null ones
	 */
	public dbJobInfo(JobInfo info, boolean all)
	{
		copy(info);
		iAll = all;
		// A JobInfo2 source makes merge copy the retry fields as well, but only when the stored
		// job is also a JobInfo2.
		if (info instanceof JobInfo2)
			iBase = JobInfo2.class;
	}

	/**
	 * Sets a field by its column name: "iStartTime" or "iCompleteTime" (milliseconds), or "iPercentDone" (of
	 * the job status, which must not be null).
	 */
	public void setField(String name, String value)
	{
		switch (name)
		{
		case "iStartTime":
			// Long.parseLong throws NumberFormatException on text that is not a whole number;
			// "5000" becomes a Date five seconds after the epoch.
			setStartTime(new Date(Long.parseLong(value)));
			break;
		case "iCompleteTime":
			setCompleteTime(new Date(Long.parseLong(value)));
			break;
		case "iPercentDone":
			iStatus.iPercentDone = Double.parseDouble(value);
			break;
		default:
			throw new BrokerStoreException("No job field " + name);
		}
	}

	/** @return the name of key column <code>index</code>; 13 is the submit time */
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
		// A plain JobInfo is first copied into a dbJobInfo with all set, so the same field reads
		// serve both kinds of document.
		dbJobInfo j = doc instanceof dbJobInfo ? (dbJobInfo) doc : new dbJobInfo((JobInfo) doc, true);
		return dbRecord.values(j.iID, j.iName, j.iService, j.iProvider, j.iUser, j.iConsumer, j.iPreferredProvider,
				j.iPriority, j.iIgnoreResults, j.iState, j.iStateTime, j.iBatchID, j.iProfileName, j.iSubmitTime,
				j.iStartTime, j.iCompleteTime, j.iJobError);
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		return dbRecord.merge(stored, this, iBase, iAll);
	}
}
