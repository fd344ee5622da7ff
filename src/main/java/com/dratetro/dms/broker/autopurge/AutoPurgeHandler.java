/*
 * GlobalBrokerCore calls onConfigurationReady on AutoPurgeScheduler and AutoPurgeIntervalScheduler
 * after binding the broker.
 */
package com.dratetro.dms.broker.autopurge;

import java.util.List;

/**
 * A purge scheduler as its configuration handler drives it: ready once the settings are known,
 * changed whenever they change, and shut down.
 */
public interface AutoPurgeHandler
{
	void onConfigurationReady();

	void onConfigurationShutdown();

	void onConfigurationChange(List<String> changes);
}
