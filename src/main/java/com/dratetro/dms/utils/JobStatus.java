/*
 * Holds a job's progress figures as its provider reports them. Every field starts at zero or null.
 * No setter checks ranges, or that the items done stay within the total items.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
 * The progress of a job as its provider reports it.
 */
public class JobStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Public, so it can be read and written without the accessors.
	 */
	public double iPercentDone;
	private long iMillisecondsLeft;
	private int iTotalItems;
	private int iItemsDone;
	private String iStatusDetail;
	private String iStatusName;

	public JobStatus()
	{
	}

	/**
	 * Field-by-field copy used by JobInfo.take, which gives each job record its own status object.
	 */
	JobStatus(JobStatus src)
	{
		iPercentDone = src.iPercentDone;
		iMillisecondsLeft = src.iMillisecondsLeft;
		iTotalItems = src.iTotalItems;
		iItemsDone = src.iItemsDone;
		iStatusDetail = src.iStatusDetail;
		iStatusName = src.iStatusName;
	}

	public double getPercentDone()
	{
		return iPercentDone;
	}

	public void setPercentDone(double percentDone)
	{
		iPercentDone = percentDone;
	}

	public void setMillisecondsLeft(long millisecondsLeft)
	{
		iMillisecondsLeft = millisecondsLeft;
	}

	public void setTotalItems(int totalItems)
	{
		iTotalItems = totalItems;
	}

	public void setItemsDone(int itemsDone)
	{
		iItemsDone = itemsDone;
	}

	public String getStatusDetail()
	{
		return iStatusDetail;
	}

	public void setStatusDetail(String statusDetail)
	{
		iStatusDetail = statusDetail;
	}

	public void setStatusName(String statusName)
	{
		iStatusName = statusName;
	}
}
