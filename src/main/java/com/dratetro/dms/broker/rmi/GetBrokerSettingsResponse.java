/*
 * Returns a DMSResult plus the broker settings as a map from setting name to string value.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply of RemoteBroker.GetBrokerSettings.
 */
public class GetBrokerSettingsResponse implements Serializable
{
	public DMSResult dmsresult;
	HashMap<String, String> settings;

	GetBrokerSettingsResponse(DMSResult dmsresult, HashMap<String, String> settings)
	{
		this.dmsresult = dmsresult;
		this.settings = settings;
	}

	/**
	 * Hands back the stored HashMap itself, not a copy, so changes the caller makes affect this
	 * reply. It is null if null was stored.
	 */
	public Map<String, String> getBrokerSettingsMap()
	{
		return settings;
	}
}
