/*
 * Carries store failures as an unchecked exception with a message and, when it wraps a JDBC or
 * serialization error, that error as its cause.
 */
package com.dratetro.dms.broker.storage;

/**
 * A failure of the broker's store. Unchecked: the Broker catches it where it can report a database error
 * and lets it pass elsewhere.
 */
public class BrokerStoreException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public BrokerStoreException(String message)
	{
		super(message);
	}

	public BrokerStoreException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
