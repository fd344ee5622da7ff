/*
 * Carries only the DMSResult of Broker.SetServiceParameterList, one result that covers both lists.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SetServiceParameterList.
 */
public class SetSParamResponse implements Serializable
{
	public DMSResult dmsresult;

	SetSParamResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
