/*
 * Returns only the DMSResult of deleting a message. Only classes in this package construct it.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.DeleteMessage.
 */
public class DeleteMsgResponse implements Serializable
{
	public DMSResult dmsresult;

	DeleteMsgResponse(DMSResult dmsresult)
	{
		this.dmsresult = dmsresult;
	}
}
