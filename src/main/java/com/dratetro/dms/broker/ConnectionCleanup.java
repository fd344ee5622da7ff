/*
 * Runs a sweep on a daemon Timer that asks the Broker to recheck every listed connection and logs
 * each one reported as timed out.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drops the connections whose heartbeat is older than the broker's time-out. It starts with its
 * constructor and checks every connection every
 * <code>com.dratetro.dms.broker.ConnectionCleanupInterval</code> ms (default one minute); the
 * broker's own validity check disconnects a stale one.
 */
public class ConnectionCleanup
{
	private static final Logger s_logger = Logger.getLogger(ConnectionCleanup.class.getName());

	private final Broker iBroker;

	public ConnectionCleanup(Broker broker)
	{
		iBroker = broker;
		// Used as both the first delay and the period: with ConnectionCleanupInterval=30000 the
		// first sweep runs 30 s after construction, then every 30 s.
		long interval = Long.getLong("com.dratetro.dms.broker.ConnectionCleanupInterval", 60000L);
		new Timer("Connection Cleanup", true).schedule(new TimerTask() {
			@Override
			public void run()
			{
				cleanup();
			}
		}, interval, interval);
	}

	private void cleanup()
	{
		try
		{
			for (ConnectionInfo info : iBroker.ListConnections())
			{
				if (iBroker.IsConnectionStillValid(info.getID(), false).equals(DMSResult.errConnectionTimedOut))
					s_logger.info("Dropped the stale connection " + info.getID());
			}
		}
		catch (Throwable t)
		{
			// Everything is caught because a TimerTask that throws stops its Timer, and with it
			// every later sweep.
			s_logger.log(Level.SEVERE, t.getMessage(), t);
		}
	}
}
