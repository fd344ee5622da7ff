/*
 * Sends a service definition as a single string, fileData, with the caller's ConnectionID. The
 * string is stored exactly as given and is not parsed here.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.ConnectionID;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.AddServiceFromXMLString.
 */
public class AddServiceFromXMLStringRequest implements Serializable
{
	ConnectionID id;
	String fileData;

	public AddServiceFromXMLStringRequest(ConnectionID id, String fileData)
	{
		this.id = id;
		this.fileData = fileData;
	}
}
