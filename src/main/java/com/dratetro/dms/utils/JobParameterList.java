/*
 * Adds a job ID to a ParameterList; copy duplicates that ID, so two lists never share one JobID
 * object.
 */
package com.dratetro.dms.utils;

/**
 * The parameters (or results) of one job, tagged with the job's ID.
 */
public class JobParameterList extends ParameterList
{
	private static final long serialVersionUID = 1L;

	private JobID iJobID;

	public JobParameterList()
	{
	}

	public JobParameterList(JobID jobID)
	{
		iJobID = jobID;
	}

	public JobID getJobID()
	{
		return iJobID;
	}

	public void setJobID(JobID jobID)
	{
		iJobID = jobID;
	}

	/**
	 * Makes this list hold the job ID and parameters of <code>src</code>; a null
	 * <code>src</code> (no list) leaves it empty, without a job ID.
	 */
	public void copy(JobParameterList src)
	{
		// A null source clears both the entries and the ID.
		if (src == null)
		{
			iList.clear();
			iJobID = null;
		}
		else if (src != this)
		{
			// Reached only for another list; copying a list onto itself changes nothing.
			super.copy(src);
			iJobID = src.iJobID == null ? null : new JobID(src.iJobID.iID);
		}
	}
}
