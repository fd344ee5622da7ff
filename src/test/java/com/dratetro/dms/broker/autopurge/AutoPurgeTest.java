/*
 * Checks the auto-purge settings. One part is which job categories the interval scheduler purges;
 * these come from system properties that getPurgeMap reads again on every call. The other part is
 * how a start time of day is checked and turned into the next run. Properties are cleared after
 * each test because the scheduler is one shared instance.
 */
package com.dratetro.dms.broker.autopurge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class AutoPurgeTest
{
	static final String kPurge = "com.dratetro.dms.broker.jobs.autopurge.";
	static final long kHour = 3600000L;

	@After
	public void clearProperties()
	{
		for (String c : new String[] { "pending", "completed", "error", "cancelled" })
			System.clearProperty(kPurge + c);
	}

	@Test
	public void intervalCategoryMap()
	{
		AutoPurgeIntervalScheduler s = (AutoPurgeIntervalScheduler) AutoPurgeIntervalScheduler.getInstance();
		assertEquals(0, s.getPurgeMap());
		// Pending jobs are never purged by the interval scheduler; only "true" (any case) selects.
		System.setProperty(kPurge + "pending", "true");
		System.setProperty(kPurge + "completed", "TRUE");
		System.setProperty(kPurge + "error", "yes");
		System.setProperty(kPurge + "cancelled", "true");
		// Completed gives 2 and cancelled gives 8. Pending adds nothing, and "yes" does not select
		// error.
		assertEquals(2 | 8, s.getPurgeMap());
		System.setProperty(kPurge + "error", "true");
		assertEquals(2 | 4 | 8, s.getPurgeMap());
	}

	@Test
	public void startTimes()
	{
		long now = System.currentTimeMillis();
		assertFalse(TimeUtil.isValidStartTime(null));
		assertFalse(TimeUtil.isValidStartTime("25:99 xx"));
		// Surrounding spaces are accepted, and toAutoPurgeStartTime's own output always counts as
		// valid.
		assertTrue(TimeUtil.isValidStartTime(" " + TimeUtil.toAutoPurgeStartTime(now) + " "));
		assertNull(TimeUtil.computeEarliestAutoPurgeTime("later"));

		// A time of day still to come is today, one already past is tomorrow (to the minute).
		long ahead = TimeUtil.computeEarliestAutoPurgeTime(TimeUtil.toAutoPurgeStartTime(now + kHour)).getTimeInMillis() - now;
		assertTrue(ahead > 0 && ahead <= kHour);
		long past = TimeUtil.computeEarliestAutoPurgeTime(TimeUtil.toAutoPurgeStartTime(now - kHour)).getTimeInMillis() - now;
		// One hour ago falls tomorrow: 24 h minus 1 h is 23 h, less the dropped seconds, so the
		// delay lies just under 23 h.
		assertTrue(past > 22 * kHour && past <= 23 * kHour);
	}
}
