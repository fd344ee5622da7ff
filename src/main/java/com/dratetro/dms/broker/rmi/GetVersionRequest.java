/*
 * Carries only the caller's ConnectionID. No other input is needed to ask for the version.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetVersion.
 */
public class GetVersionRequest implements Serializable
{
	ConnectionID id;

	public GetVersionRequest(ConnectionID id)
	{
		this.id = id;
	}
}
