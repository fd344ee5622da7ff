/*
 * A checked exception, so callers of a reading method must handle or declare it. It can carry the
 * underlying cause.
 */
package com.dratetro.dms.utils;

/**
 * Thrown when a DMS XML text cannot be read.
 */
public class BadDMSXMLException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BadDMSXMLException(String message)
	{
		super(message);
	}

	public BadDMSXMLException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
