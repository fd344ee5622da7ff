/*
 * Carries only the DMSResult of Broker.UpdateProfile; the changed Profile is read back through
 * GetProfile.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.UpdateProfile.
 */
public class UpdatePrflResponse implements Serializable
{
	public DMSResult dmsresult;

	UpdatePrflResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
