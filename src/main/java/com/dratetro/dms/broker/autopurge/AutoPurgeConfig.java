/*
 * Holds only the AutoPurgeSetting enum of the three job outcomes a purge can remove.
 */
package com.dratetro.dms.broker.autopurge;

/**
 * Auto-purge configuration names.
 */
public class AutoPurgeConfig
{
	/**
	 * The job categories an auto-purge can remove.
	 */
	public enum AutoPurgeSetting
	{
		COMPLETED, ERROR, CANCELLED
	}
}
