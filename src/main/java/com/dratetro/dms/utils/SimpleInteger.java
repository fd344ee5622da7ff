/*
 * Wraps an int that decrement lowers in place, so every holder of the same instance sees the new
 * value. There is no setter or increment, so raising it needs a new instance.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
 * A mutable int, changed in place (e.g. the retry count kept in a job's info).
 */
public class SimpleInteger implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int iValue;

	public SimpleInteger(int value)
	{
		iValue = value;
	}

	public int intValue()
	{
		return iValue;
	}

	public void decrement()
	{
		iValue--;
	}

	@Override
	public String toString()
	{
		return Integer.toString(iValue);
	}
}
