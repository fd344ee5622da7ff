/*
 * Extends the job record with two retry counters held as SimpleInteger objects, which copy
 * duplicates so each record owns its own.
 */
package com.dratetro.dms.utils;

/**
 * A job info that also carries how many times the job may still be retried after an error,
 * and the priority it gets for a retry. The broker stores every job as a JobInfo2.
 */
public class JobInfo2 extends JobInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both counters start at 0 rather than null.
	 */
	private SimpleInteger iNumOfRetry = new SimpleInteger(0);
	private SimpleInteger iRetryPriority = new SimpleInteger(0);

	public JobInfo2()
	{
	}

	/**
	 * As JobInfo.copy; the retry fields are copied too when <code>src</code> is a JobInfo2.
	 */
	@Override
	public void copy(JobInfo src)
	{
		super.copy(src);
		// A plain JobInfo source leaves the retry fields as they were, and the inherited update
		// never touches them.
		if (src instanceof JobInfo2 && src != this)
		{
			JobInfo2 src2 = (JobInfo2) src;
			// New objects, because the broker decrements the count in place and the source's count
			// must not change with it.
			iNumOfRetry = new SimpleInteger(src2.iNumOfRetry.intValue());
			iRetryPriority = new SimpleInteger(src2.iRetryPriority.intValue());
		}
	}

	/**
	 * @return the retry count itself (the broker decrements it in place)
	 */
	public SimpleInteger getNumOfRetry()
	{
		return iNumOfRetry;
	}

	public void setNumOfRetry(SimpleInteger numOfRetry)
	{
		iNumOfRetry = numOfRetry;
	}

	public SimpleInteger getRetryPriority()
	{
		return iRetryPriority;
	}

	public void setRetryPriority(SimpleInteger retryPriority)
	{
		iRetryPriority = retryPriority;
	}
}
