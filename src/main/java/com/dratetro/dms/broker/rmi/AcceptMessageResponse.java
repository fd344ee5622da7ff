/*
 * Holds a public DMSResult and the accepted message's MessageInfo; only rmi package code can build
 * one, through the package-private constructor.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.MessageInfo;

import java.io.Serializable;

/**
 * Reply of RemoteBroker.AcceptMessage.
 */
public class AcceptMessageResponse implements Serializable
{
	public DMSResult dmsresult;
	public MessageInfo info;

	AcceptMessageResponse(DMSResult dmsresult, MessageInfo info)
	{
		this.dmsresult = dmsresult;
		this.info = info;
	}
}
