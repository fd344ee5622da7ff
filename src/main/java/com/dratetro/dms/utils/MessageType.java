/*
 * Holds message type codes as int constants; the private constructor blocks instances.
 */
package com.dratetro.dms.utils;

/**
 * Message types (<code>MessageInfo.setType</code>). CANCEL_JOB asks a provider to stop the job
 * whose ID is the message body.
 */
public final class MessageType
{
	public static final int CANCEL_JOB = 1;

	private MessageType()
	{
	}
}
