/*
 * Pairs a ConnectionInfo with the client IP the broker observed. The wrapped object is final, so
 * copy refills it in place and never replaces it.
 */
package com.dratetro.dms.utils;

/**
 * The broker's in-memory record of a connection: the client's ConnectionInfo (kept by
 * reference) and the client's IP address as seen by the broker.
 */
public class ConnectionInfo2
{
	private final ConnectionInfo iInfo;
	private String iClientIP;

	public ConnectionInfo2()
	{
		// A fresh record holds an empty ConnectionInfo and a non-null, empty IP string.
		this(new ConnectionInfo(), "");
	}

	public ConnectionInfo2(ConnectionInfo info, String clientIP)
	{
		iInfo = info;
		iClientIP = clientIP;
	}

	public ConnectionInfo getConnectionInfo()
	{
		return iInfo;
	}

	public String getClientIP()
	{
		return iClientIP;
	}

	/**
	 * Fills the wrapped ConnectionInfo (the same object stays wrapped) and the client IP from
	 * <code>other</code>.
	 */
	public void copy(ConnectionInfo2 other)
	{
		iInfo.copy(other.iInfo);
		iClientIP = other.iClientIP;
	}

	@Override
	public String toString()
	{
		return iInfo + ",clientIP=" + iClientIP;
	}
}
