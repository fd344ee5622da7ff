/*
 * Carries only the DMSResult of Broker.SubmitResults; the results themselves travel back through
 * other calls.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.SubmitResults.
 */
public class SubmitResultsResponse implements Serializable
{
	public DMSResult dmsresult;

	SubmitResultsResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
