/*
 * Carries the broker's DMSResult back to the caller. The constructor is package-private, so only
 * this package builds these replies.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AddProfile.
 */
public class AddProfileResponse implements Serializable
{
	public DMSResult dmsresult;

	AddProfileResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
