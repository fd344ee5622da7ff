/*
 * Holds a job's error text and fatal flag; equality and hashing use only the text.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * The error of a job: its text and whether it is fatal. An empty text means no error. The
 * broker compares errors with texts (<code>error.equals("User Abort")</code>), so an error
 * equals a String with its text as well as a JobError with the same text.
 */
public class JobError implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String iMessage;
	private boolean iFatal;

	public JobError(String message)
	{
		iMessage = message;
	}

	/**
	 * Used by JobInfo.take so that setFatal on a copy never reaches the source.
	 */
	JobError(JobError src)
	{
		iMessage = src.iMessage;
		iFatal = src.iFatal;
	}

	public void setFatal(boolean fatal)
	{
		iFatal = fatal;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof JobError)
			return Objects.equals(iMessage, ((JobError) o).iMessage);
		// Works as error.equals(text) only; text.equals(error) is false, because String.equals
		// rejects any non-String.
		return o instanceof String && o.equals(iMessage);
	}

	@Override
	public int hashCode()
	{
		// A null text hashes to 0.
		return Objects.hashCode(iMessage);
	}

	@Override
	public String toString()
	{
		return iMessage;
	}
}
