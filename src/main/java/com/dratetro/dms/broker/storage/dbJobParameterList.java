/*
 * Stores a job's parameter or result list under its job ID. merge copies the list over the stored
 * one and then puts back the stored job ID. For a new record it keeps this list's own ID.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobParameterList;

/**
 * The parameters (table 10) or results (table 11) of a job as criteria, keyed by job ID, or as an update of
 * the stored list.
 */
public class dbJobParameterList extends JobParameterList implements dbRecord
{
	private static final long serialVersionUID = 1L;
	private static final String[] kColumns = {"iJobID TEXT"};

	private boolean iAll;

	public dbJobParameterList()
	{
	}

	/**
	 * @param all true: the parameters replace the stored ones; false: only when not null. The stored job ID
	 * is kept, whatever job the list names, so the record stays the job's.
	 */
	public dbJobParameterList(JobParameterList list, boolean all)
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
		return dbRecord.values(((JobParameterList) doc).getJobID());
	}

	@Override
	public DMSBase merge(DMSBase stored)
	{
		// The ID is read before merging because the merge may overwrite it with the ID this list
		// carries.
		JobID jobID = stored != null ? ((JobParameterList) stored).getJobID() : getJobID();
		JobParameterList list = (JobParameterList) dbRecord.merge(stored, this, JobParameterList.class, iAll);
		list.setJobID(jobID);
		return list;
	}
}
