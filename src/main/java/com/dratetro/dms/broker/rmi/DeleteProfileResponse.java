/*
 * Holds only the DMSResult of deleting a profile. Callers read it through the public field.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.DeleteProfile.
 */
public class DeleteProfileResponse implements Serializable
{
	public DMSResult dmsresult;

	DeleteProfileResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
