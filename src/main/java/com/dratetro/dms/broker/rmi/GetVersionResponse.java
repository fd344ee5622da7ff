/*
 * Returns the DMSResult and a Version as public fields. version holds whatever the constructor was
 * given, including null.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Version;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.GetVersion.
 */
public class GetVersionResponse implements Serializable
{
	public DMSResult dmsresult;
	public Version version;

	GetVersionResponse(DMSResult dmsresult, Version version)
	{
		this.dmsresult = dmsresult;
		this.version = version;
	}
}
