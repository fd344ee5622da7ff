/*
 * Checks JobInfo's copy and update rules, state names and state-map tests, JobError comparison
 * with text, and JobParameterList copying. job() builds a JobInfo2 with every field set, including
 * the retry fields, to serve as a source.
 */
package com.dratetro.dms.utils;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class JobInfoTest
{
	private static JobInfo2 job()
	{
		JobInfo2 info = new JobInfo2();
		info.setID(new JobID("42"));
		info.setName("clip");
		info.setService("com.dratetro.dms.transcodeservice");
		info.setUser("bob");
		info.setPriority(5);
		info.setState(2);
		info.setSubmitTime(new Date(1000));
		info.setBatchID(new JobID("B41"));
		info.setJobError(new JobError("boom"));
		JobStatus status = new JobStatus();
		status.setPercentDone(40.0);
		info.setJobStatus(status);
		info.setNumOfRetry(new SimpleInteger(3));
		info.setRetryPriority(new SimpleInteger(7));
		return info;
	}

	@Test
	public void copyOverwritesInPlaceDeeplyAndKeepsRetryFields()
	{
		JobInfo2 src = job();
		JobInfo target = new JobInfo();
		target.setProvider("p1");
		target.setIgnoreResults(true);
		// copy replaces every field: provider and ignoreResults, set on the target beforehand,
		// take the source's unset values.
		target.copy(src);
		assertEquals("42", target.getID().iID);
		assertEquals("clip", target.getName());
		assertEquals(5, target.getPriority());
		assertEquals(2, target.getState());
		assertEquals("B41", target.getBatchID().toString());
		assertEquals(new Date(1000), target.getSubmitTime());
		assertNull(target.getProvider());	// unset in src, so cleared
		assertFalse(target.getIgnoreResults());

		// the copy owns its nested objects
		src.iStatus.iPercentDone = 90.0;
		src.getID().copy(new JobID("43"));
		assertEquals(40.0, target.getJobStatus().getPercentDone(), 0.0);
		assertEquals("42", target.getID().iID);

		// on itself nothing changes
		target.copy(target);
		assertEquals("clip", target.getName());
		assertEquals("boom", target.getJobError().toString());

		// a JobInfo2 target gets the retry fields of a JobInfo2 source, also as a stored DMSBase
		JobInfo2 again = new JobInfo2();
		// The cast selects the DMSBase overload; the retry fields must still be copied because the
		// runtime source is a JobInfo2.
		again.copy((DMSBase) src);
		assertEquals(3, again.getNumOfRetry().intValue());
		assertEquals(7, again.getRetryPriority().intValue());
		// Decrementing affects only again's counter; the source keeps 3, so the retry fields are
		// copied, not shared.
		again.getNumOfRetry().decrement();	// live object
		assertEquals(2, again.getNumOfRetry().intValue());
		assertEquals(3, src.getNumOfRetry().intValue());
		again.copy(again);
		assertEquals(2, again.getNumOfRetry().intValue());

		// from a plain JobInfo, and by default, the retry fields stay non-null
		JobInfo2 fresh = new JobInfo2();
		// Copying from a plain JobInfo leaves the retry fields at 0 rather than null.
		fresh.copy(target);
		assertEquals(0, fresh.getNumOfRetry().intValue());
		assertEquals(0, fresh.getRetryPriority().intValue());
		assertEquals("clip", fresh.getName());
	}

	@Test
	public void updateTakesOnlyTheFieldsTheSourceSets()
	{
		JobInfo stored = job();
		JobInfo change = new JobInfo();
		assertNull(change.getID());
		change.setName("renamed");
		// Setting the state to 0 still counts as set, so update applies 0, while the unset
		// priority, user and ID stay.
		change.setState(0);
		stored.update(change);
		assertEquals("renamed", stored.getName());
		assertEquals(0, stored.getState());
		assertEquals(5, stored.getPriority());
		assertEquals("bob", stored.getUser());
		assertEquals("42", stored.getID().iID);
	}

	@Test
	public void stateNamesAndStateMapsForAnyState()
	{
		JobInfo info = new JobInfo();
		// Together these bits make 0x1DA. Every listed state except 1000 must fail this test, 7
		// and out-of-range values included.
		int purgeAll = 0x02 | 0x88 | 0x110 | 0x40;	// what PurgeJobs maps stateMap 15 to
		for (int state : new int[] { -3, 0, 2, 5, 7, 99, 1000, Integer.MIN_VALUE })
		{
			info.setState(state);
			// The name is never null, even for -3, 99 or Integer.MIN_VALUE.
			assertNotNull(info.getStateName());
			if (state != 1000)
				assertFalse("state " + state, info.testState(purgeAll));
		}
		info.setState(3);
		assertEquals("Complete", info.getStateName());
		// State 3 matches 0x88 through its 0x08 bit, and state 6 matches 0x40.
		assertTrue(info.testState(0x88));
		assertFalse(info.testState(0x110));
		info.setState(6);
		assertEquals(JobInfo.kStateNames[6], info.getStateName());
		assertTrue(info.testState(0x40));

		// accepted jobs count as complete or error by their error text
		info.setState(1000);
		// An accepted job tests 0x80 when it has no error or an empty error, and 0x100 when it has
		// error text; a map of 0 matches nothing.
		assertTrue(info.testState(0x80));
		assertFalse(info.testState(0x110));
		info.setJobError(new JobError(""));
		assertTrue(info.testState(0x88));
		info.setJobError(new JobError("failed"));
		assertTrue(info.testState(0x110));
		assertFalse(info.testState(0x88));
		assertFalse(info.testState(0));
	}

	@Test
	public void jobErrorEqualsItsText()
	{
		JobError abort = new JobError("User Abort");
		// A JobError equals a String with exactly its text, case included.
		assertTrue(abort.equals("User Abort"));
		assertFalse(abort.equals("user abort"));
		assertFalse(abort.equals(""));
		assertTrue(new JobError("").equals(""));
		assertEquals(abort, new JobError("User Abort"));
		assertEquals(abort.hashCode(), new JobError("User Abort").hashCode());
		assertFalse(abort.equals(null));
		assertEquals("User Abort", abort.toString());
	}

	@Test
	public void jobParameterListCopyTakesIDAndAcceptsNull()
	{
		JobParameterList src = new JobParameterList(new JobID("7"));
		src.addElement(new Parameter("a", "1", ParameterType.kString));
		JobParameterList target = new JobParameterList();
		target.addElement(new Parameter("old"));
		// The target's old entry is replaced, and it takes job ID 7.
		target.copy(src);
		assertEquals("7", target.getJobID().iID);
		assertEquals(1, target.size());
		assertEquals("a", target.elementAt(0).getName());
		target.copy(target);
		assertEquals(1, target.size());
		// Copying from null empties the list and clears the job ID.
		target.copy(null);
		assertEquals(0, target.size());
		assertNull(target.getJobID());
	}
}
