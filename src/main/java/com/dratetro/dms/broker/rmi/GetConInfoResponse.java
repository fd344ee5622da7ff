/*
 * Returns the DMSResult and a ConnectionInfo as public fields. ConnectionInfo is also the type
 * that ConnectRequest sends.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetConnectionInfo.
 */
public class GetConInfoResponse implements Serializable
{
	public DMSResult dmsresult;
	public ConnectionInfo info;

	GetConInfoResponse(DMSResult dmsresult, ConnectionInfo info)
	{
		this.dmsresult = dmsresult;
		this.info = info;
	}
}
