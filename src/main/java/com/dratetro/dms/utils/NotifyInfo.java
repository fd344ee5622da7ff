/*
 * Immutable notification settings: every field is final and set once by the constructor, so
 * several job records can share one instance. Neither the type nor the address is checked here.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
 * How to tell the submitter that a job or batch finished: type 0 none, 1 e-mail, 2 pop-up,
 * sent to the address on errors and/or on completion.
 */
public class NotifyInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int iType;
	private final String iAddress;
	private final boolean iOnErrors;
	private final boolean iOnCompletion;

	public NotifyInfo(int type, String address, boolean onErrors, boolean onCompletion)
	{
		iType = type;
		iAddress = address;
		iOnErrors = onErrors;
		iOnCompletion = onCompletion;
	}

	public int getType()
	{
		return iType;
	}

	public String getAddress()
	{
		return iAddress;
	}

	public boolean notifyOnErrors()
	{
		return iOnErrors;
	}

	public boolean notifyOnCompletion()
	{
		return iOnCompletion;
	}
}
