/*
 * Checks that new JobIDs stay unique when two threads create them, that they have the form from
 * which batch and sub-job IDs are built, and that they compare by their ID string.
 */
package com.dratetro.dms.utils;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class JobIDTest
{
	@Test
	public void newIDsAreUniqueAndFitBatchAndSubJobForms() throws Exception
	{
		// Both threads add to this set, hence the synchronized wrapper; 2 × 5000 distinct IDs are
		// expected.
		Set<String> ids = Collections.synchronizedSet(new HashSet<String>());
		Runnable make = () -> {
			for (int i = 0; i < 5000; i++)
				ids.add(new JobID().iID);
		};
		Thread other = new Thread(make);
		other.start();
		make.run();
		other.join();
		assertEquals(10000, ids.size());

		for (String id : ids)
		{
			// Broker: batch = "B" + ID, sub-jobs = ID without the "B" + ".n", parsed after the last dot
			assertFalse(id, id.isEmpty() || id.contains(".") || id.startsWith("B") || id.startsWith("b"));
		}
		String id = ids.iterator().next();
		JobID batch = new JobID("B" + new JobID(id).toString());
		// The sub-job ID strips the "B" and appends ".2". The part before the last dot is the
		// original ID, and the part after it parses as 2.
		JobID sub = new JobID(batch.toString().substring(1) + ".2");
		assertEquals(id, sub.iID.substring(0, sub.iID.lastIndexOf('.')));
		assertEquals(2, Integer.parseInt(sub.iID.substring(sub.iID.lastIndexOf('.') + 1)));

		// equal by ID, as the store and CalculatePercentDone compare them
		assertEquals(new JobID(id), new JobID(id));
		assertEquals(new JobID(id).hashCode(), new JobID(id).hashCode());
		assertEquals(0, new JobID(id).compareTo(new JobID(id)));
		// "id.1" and "id.10" must not be equal, so there is no prefix matching.
		assertNotEquals(new JobID(id + ".1"), new JobID(id + ".10"));
	}
}
