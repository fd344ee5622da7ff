/*
 * Has no fields, so this call sends no ConnectionID or any other input.
 */
package com.dratetro.dms.broker.rmi;

import java.io.Serializable;

/**
 * Arguments of RemoteBroker.GetBrokerSettings.
 */
public class GetBrokerSettingsRequest implements Serializable
{
	public GetBrokerSettingsRequest()
	{
	}
}
