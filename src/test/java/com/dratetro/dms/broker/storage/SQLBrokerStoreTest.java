/*
 * Exercises SQLBrokerStore directly, once against HSQLDB in a temporary directory and once against
 * PostgreSQL on localhost, selected by the test parameter. One store per database is created on
 * first use and cached statically. StartSession(true) before every test leaves its tables empty,
 * as the last test confirms. Records are addressed by table number: 0 holds jobs, 3 providers, 4
 * messages, 6 users, 10 and 11 job parameter lists, and 12 profiles. The tests cover lookup
 * criteria, full and partial updates, and the sp* calls for purge, delete, listing, batch progress
 * and profile upkeep.
 */
package com.dratetro.dms.broker.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileWithFD;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.SimpleInteger;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The store's rules, on HSQLDB (in a temporary directory) and on PostgreSQL on localhost (as
 * scripts/provision-postgres.sh sets it up).
 */
@RunWith(Parameterized.class)
public class SQLBrokerStoreTest
{
	private static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";
	/**
	 * Keyed by the parameter, so each database is opened once and the same store is reused by
	 * every test method that runs against it.
	 */
	private static final Map<Boolean, SQLBrokerStore> s_stores = new HashMap<Boolean, SQLBrokerStore>();

	/**
	 * The run names read "HSQL true" for HSQLDB and "HSQL false" for PostgreSQL.
	 */
	@Parameters(name = "HSQL {0}")
	public static Object[] databases()
	{
		return new Object[] {true, false};
	}

	private final boolean iHSQL;
	private SQLBrokerStore store;

	public SQLBrokerStoreTest(boolean hsql)
	{
		iHSQL = hsql;
	}

	@Before
	public void cleanStart() throws Exception
	{
		if (!s_stores.containsKey(iHSQL))
		{
			// For PostgreSQL the location is a host name rather than a directory.
			String path = iHSQL ? Files.createTempDirectory("dmsdb").toString() : "localhost";
			// GetBrokerStore returns null when it can't open the database, as the last test shows.
			// A null cached here would fail at the StartSession call below.
			s_stores.put(iHSQL, (SQLBrokerStore) BrokerStore.GetBrokerStore(path, "dms", PASSWORD, null, iHSQL));
		}
		store = s_stores.get(iHSQL);
		// Starting a session with true empties the tables, so no test depends on records left by
		// another.
		store.StartSession(true);
	}

	/**
	 * A null priority leaves the field unset, which is used to check the default of 0, and a null
	 * error stores no JobError. submit is in milliseconds. The method returns the new record's ID
	 * in table 0.
	 */
	private int job(String id, String service, String user, int state, Integer priority, long submit, String error)
	{
		JobInfo2 job = new JobInfo2();
		job.setID(new JobID(id));
		job.setService(service);
		job.setUser(user);
		job.setState(state);
		if (priority != null)
			job.setPriority(priority);
		job.setSubmitTime(new Date(submit));
		if (error != null)
			job.setJobError(new JobError(error));
		return store.AddRecord(0, job);
	}

	/**
	 * Stores one "SubJobID" parameter per given ID under the job's ID in table 10 or 11. With no
	 * IDs the list is empty but still tied to the job.
	 */
	private int params(int table, String jobID, String... subJobIDs)
	{
		JobParameterList list = new JobParameterList(new JobID(jobID));
		for (String subJobID : subJobIDs)
		{
			Parameter p = new Parameter("SubJobID");
			p.setValue(subJobID);
			list.addElement(p);
		}
		return store.AddRecord(table, list);
	}

	/**
	 * Keeps the order the store returned, so assertions built on it also check the ordering.
	 */
	private static List<String> ids(BrokerStoreRecord[] records)
	{
		return Arrays.stream(records).map(r -> ((JobInfo) r.GetXMLDoc()).getID().toString()).collect(Collectors.toList());
	}

	/**
	 * Only the ID is set; every other field stays unset and so does not filter.
	 */
	private static dbJobInfo byID(String id)
	{
		dbJobInfo criteria = new dbJobInfo();
		criteria.setID(new JobID(id));
		return criteria;
	}

	/**
	 * Scans all of table 0 for the record ID and returns null if it is absent.
	 */
	private JobInfo2 stored(int recID)
	{
		for (BrokerStoreRecord r : store.AllRecords(0, null))
			if (r.GetRecID() == recID)
				return (JobInfo2) r.GetXMLDoc();
		return null;
	}

	@Test
	public void lookupsMatchExactlyTheFieldsTheCriteriaSet()
	{
		job("X.10", "s1", "u", 1, 0, 3000, null);
		job("X.1", "s1", "u", 3, 0, 1000, null);
		job("Y", "s2", "u", 1, 0, 2000, null);

		// With no criteria and no sort field the test expects the records in insertion order.
		assertEquals(Arrays.asList("X.10", "X.1", "Y"), ids(store.GetRecords(0, null, null)));
		// Matching is exact: "X.1" does not find "X.10", and "X" finds neither.
		assertEquals(Arrays.asList("X.1"), ids(store.GetRecords(0, byID("X.1"), null)));
		assertEquals(0, store.GetRecords(0, byID("X"), null).length);
		assertNull(store.GetRecord(0, byID("X.2")));
		dbJobInfo state1 = new dbJobInfo();
		state1.setState(1);
		// State 1 matches X.10 and Y. Adding service s1 narrows the result to X.10, so the
		// criteria combine as AND.
		assertEquals(Arrays.asList("X.10", "Y"), ids(store.GetRecords(0, state1, null)));
		state1.setService("s1");
		assertEquals(Arrays.asList("X.10"), ids(store.GetRecords(0, state1, null)));
		// a whole JobInfo as filter: its null fields are ignored
		JobInfo filter = new JobInfo();
		filter.setUser("u");
		// getFieldName(13) supplies the sort field. With submit times 1000 for X.1, 2000 for Y and
		// 3000 for X.10, the expected order X.1, Y, X.10 is ascending by it.
		String[] bySubmit = {new dbJobInfo().getFieldName(13)};
		assertEquals(Arrays.asList("X.1", "Y", "X.10"), ids(store.GetRecords(0, new dbJobInfo(filter, false), bySubmit)));
		try
		{
			// A sort field carrying extra SQL text must make GetRecords throw
			// BrokerStoreException. fail raises an AssertionError, which this catch does not take.
			store.GetRecords(0, null, new String[] {"iSubmitTime; DROP TABLE dms_t0"});
			fail();
		}
		catch (BrokerStoreException e)
		{
		}

		// providers: the provider name counts only once set
		ProviderInfo provider = new ProviderInfo();
		provider.setServiceName("s1");
		provider.setProviderName("p1");
		store.AddRecord(3, provider);
		dbProviderInfo byService = new dbProviderInfo();
		byService.setServiceName("s1");
		assertNotNull(store.GetRecord(3, byService));
		// Once a provider name is set it must match as well, so "p2" against the stored "p1" finds
		// nothing.
		byService.setProviderName("p2");
		assertNull(store.GetRecord(3, byService));

		// messages by addressee: type, service and name
		MessageInfo message = new MessageInfo();
		message.setTo(Recipient.createProviderRecipient("s1", "bob"));
		store.AddRecord(4, message);
		dbMessageInfo to = new dbMessageInfo();
		to.setTo(Recipient.createUserRecipient("bob"));
		// A user recipient with the same name does not match a provider recipient, so the
		// recipient's type is part of the match.
		assertEquals(0, store.GetRecords(4, to, null).length);
		to.setTo(Recipient.createProviderRecipient("s1", "bob"));
		assertEquals(1, store.GetRecords(4, to, null).length);

		// profiles: names with a quote, and reading the names only
		for (String name : new String[] {"it's", "b"})
		{
			Profile profile = new Profile();
			profile.setServiceName("s1");
			profile.setName(name);
			store.AddRecord(12, profile);
		}
		dbProfile criteria = new dbProfile();
		criteria.setServiceName("s1");
		criteria.setName("it's");
		assertEquals("it's", ((Profile) store.GetRecord(12, criteria).GetXMLDoc()).getName());
		criteria.setName(null);
		// With the name cleared, all profiles of s1 are read. The no-details read leaves the
		// service name null, so only the requested fields come back filled.
		BrokerStoreRecord[] names = store.GetRecordsNoDetails(12, criteria, new String[] {criteria.getFieldName(1)});
		assertEquals("b", ((Profile) names[1].GetXMLDoc()).getName());
		assertNull(((Profile) names[1].GetXMLDoc()).getServiceName());
	}

	@Test
	public void updatesKeepRecordIDsAndTheFieldsTheyDoNotSet()
	{
		// X starts with state 2 and priority 5; these values show which fields later updates keep.
		int x = job("X", "s1", "u", 2, 5, 1000, null);
		int y = job("Y", "s1", "u", 1, 0, 1000, null);
		JobInfo2 stored = stored(x);
		// The retry count exists only on JobInfo2. This first full update, made from a JobInfo2,
		// stores it as 3.
		stored.setNumOfRetry(new SimpleInteger(3));
		stored.setJobStatus(new JobStatus());
		store.UpdateRecord(0, x, new dbJobInfo(stored, true));

		// full update from a plain JobInfo: nulls are written, the retry count stays
		JobInfo plain = new JobInfo();
		// A plain JobInfo has no retry fields, so the full update below can't touch the stored
		// retry count of 3.
		plain.copy(stored);
		dbJobInfo jb = new dbJobInfo(plain, true);
		jb.setJobStatus(null);
		// The complete time is set by field name as a millisecond string and reads back as a Date
		// of 5000.
		jb.setField("iCompleteTime", "5000");
		jb.setState(3);
		store.UpdateRecord(0, x, jb);
		JobInfo2 after = stored(x);
		assertEquals(3, after.getState());
		assertNull(after.getJobStatus());
		assertEquals(5000, after.getCompleteTime().getTime());
		assertEquals(3, after.getNumOfRetry().intValue());
		// The update rewrote record x in place, so there is still only one job with ID "X".
		assertEquals(Arrays.asList("X"), ids(store.GetRecords(0, byID("X"), null)));

		// partial update: only the set fields change
		JobInfo some = new JobInfo();
		some.setName("n");
		// With false, only the name is written; state 3 and priority 5 from before survive.
		store.UpdateRecord(0, x, new dbJobInfo(some, false));
		after = stored(x);
		assertEquals("n", after.getName());
		assertEquals(3, after.getState());
		assertEquals(5, after.getPriority());
		dbJobInfo completed = new dbJobInfo();
		completed.setState(3);
		// A lookup by state 3 finds x, so the searchable state follows the update too.
		assertEquals(x, store.GetRecord(0, completed).GetRecID());

		// a parameter list without a job ID keeps the record's
		int p = params(10, "X", "a");
		// The replacement list has no job ID and no entries. After the update the record is still
		// found under "X", with the same record ID and zero parameters.
		store.UpdateRecord(10, p, new dbJobParameterList(new JobParameterList(), true));
		dbJobParameterList criteria = new dbJobParameterList();
		criteria.setJobID(new JobID("X"));
		BrokerStoreRecord list = store.GetRecord(10, criteria);
		assertEquals(p, list.GetRecID());
		assertEquals(0, ((JobParameterList) list.GetXMLDoc()).size());

		// an added db* object is stored as its value class
		dbUserInfo admin = new dbUserInfo();
		admin.setUserName("Administrator");
		admin.setIsAdmin(true);
		store.AddRecord(6, admin);
		assertEquals("UserInfo", store.GetRecords(6, null, null)[0].GetXMLDoc().getClass().getSimpleName());

		// DeleteRecords takes an array of record IDs; only y should remain.
		store.DeleteRecords(0, new int[] {x});
		assertEquals(Arrays.asList(y), Arrays.stream(store.AllRecords(0, null)).map(BrokerStoreRecord::GetRecID)
				.collect(Collectors.toList()));
		store.DeleteRecord(0, y);
		assertEquals(0, store.AllRecords(0, null).length);
	}

	@Test
	public void purgeSelectsTheFallbacksCategories()
	{
		// Each of the 16 stateMap values is a combination of four category bits. The session is
		// restarted on every pass, so each pass begins with an empty store.
		for (int stateMap = 0; stateMap < 16; stateMap++)
		{
			store.StartSession(true);
			// There are eleven jobs: states 0 to 6, three accepted jobs (1000) with no error, an
			// empty error and "e", and state -1. Even indexes belong to u1 and odd ones to u2.
			int[] states = {0, 1, 2, 3, 4, 5, 6, 1000, 1000, 1000, -1};
			String[] errors = {null, null, null, null, "e", null, null, null, "", "e", null};
			List<JobInfo> jobs = new ArrayList<JobInfo>();
			for (int i = 0; i < states.length; i++)
			{
				String user = i % 2 == 0 ? "u1" : "u2";
				job("J" + i, "s", user, states[i], 0, i, errors[i]);
				// Every job gets an empty list in tables 10 and 11, so the checks can see whether
				// the purge also removes those lists.
				params(10, "J" + i);
				params(11, "J" + i);
				jobs.add((JobInfo) store.GetRecord(0, byID("J" + i)).GetXMLDoc());
			}
			// the mapping of the Broker's non-SQL branch, 0 meaning every job
			int map = stateMap == 0 ? -1 : ((stateMap & 8) != 0 ? 0x40 : 0) | ((stateMap & 1) != 0 ? 2 : 0)
					| ((stateMap & 2) != 0 ? 0x88 : 0) | ((stateMap & 4) != 0 ? 0x110 : 0);
			// For stateMap 0 this selects all six u1 jobs (J0, J2, J4, J6, J8, J10).
			List<String> expected = jobs.stream()
					.filter(j -> (map == -1 || j.testState(map)) && j.getUser().equals("u1"))
					.map(j -> j.getID().toString()).collect(Collectors.toList());
			// spPurgeJobs must return the number of jobs it deleted.
			assertEquals(expected.size(), store.spPurgeJobs(stateMap, "s", "u1"));
			List<String> left = ids(store.AllRecords(0, null));
			assertTrue(expected.stream().noneMatch(left::contains));
			assertEquals(states.length - expected.size(), left.size());
			// The parameter lists left in both tables must belong to exactly the remaining jobs,
			// in the same order.
			for (int table : new int[] {10, 11})
				assertEquals(left, Arrays.stream(store.AllRecords(table, null))
						.map(r -> ((JobParameterList) r.GetXMLDoc()).getJobID().toString()).collect(Collectors.toList()));
		}
		// A service with no jobs purges nothing, and null is accepted for the user.
		assertEquals(0, store.spPurgeJobs(0, "other", null));
		int n = store.AllRecords(0, null).length;
		assertEquals(n, store.spCountJobs());
		// With a second argument one above the job count, nothing is purged. With the count
		// itself, all n jobs go, and spCountJobs then reports 0.
		assertEquals(0, store.spAutoPurgeJobs(0, n + 1));
		assertEquals(n, store.spAutoPurgeJobs(0, n));
		assertEquals(0, store.spCountJobs());
	}

	@Test
	public void deleteJobTakesOnlyThatJobWithItsParametersAndResults()
	{
		job("X.1", "s", "u", 1, 0, 0, null);
		job("X.10", "s", "u", 1, 0, 0, null);
		params(10, "X.1");
		params(11, "X.1");
		params(10, "X.10");
		// Only X.1 goes, even though X.10 shares its prefix. Deleting it again returns 0. X.1's
		// lists in tables 10 and 11 go with it, while X.10's list in table 10 stays.
		assertEquals(1, store.spDeleteJob("X.1"));
		assertEquals(0, store.spDeleteJob("X.1"));
		assertEquals(Arrays.asList("X.10"), ids(store.AllRecords(0, null)));
		assertEquals(1, store.AllRecords(10, null).length);
		assertEquals(0, store.AllRecords(11, null).length);
	}

	@Test
	public void listRequestsAndSmallJobsListGiveTheFallbacksJobsAndOrder()
	{
		job("A", "s", "u", 1, 2, 1000, null);
		job("B", "s", "u", 1, 1, 3000, null);
		job("C", "s", "u", 1, 1, 2000, null);
		job("D", "t", "u", 1, 0, 500, null);
		job("E", "s", "u", 2, 0, 100, null);
		job("F", "s", "u", 1000, 0, 4000, "");
		job("G", "s", "u", 1000, 0, 5000, "failed");
		job("H", "s", "u", 3, 0, 6000, null);
		// no priority set counts as 0, as JobInfo.getPriority() reads it
		job("I", "s", "u", 1, null, 2500, null);

		assertEquals(Arrays.asList("I", "C", "B", "A"), ids(store.spListRequests("s")));
		assertEquals(Arrays.asList("D", "I", "C", "B", "A"), ids(store.spListRequests(null)));

		String[] bySubmit = {new dbJobInfo().getFieldName(13)};
		// All lists are by submit time within service s. Filter state 3 gives H and also F, which
		// is accepted with an empty error. State 4 gives G, which is accepted with an error text.
		// State 1 gives every job of s, E in state 2 and H in state 3 among them.
		String[][] expected = {{"F", "H"}, {"G"}, {"E", "A", "C", "I", "B", "F", "G", "H"}};
		int[] filters = {3, 4, 1};
		for (int i = 0; i < filters.length; i++)
		{
			JobInfo filter = new JobInfo();
			filter.setService("s");
			filter.setState(filters[i]);
			Vector<Integer> count = new Vector<Integer>();
			BrokerStoreRecord[] records = store.spSmallJobsList(0, new dbJobInfo(filter, false), bySubmit, count);
			assertEquals(Arrays.asList(expected[i]), ids(records));
			// The first element of the count vector must equal the number of records returned.
			assertEquals(expected[i].length, count.elementAt(0).intValue());
		}
	}

	@Test
	public void batchPercentageAndMoveToQueued()
	{
		// A batch with no parameter list counts as 0 percent done.
		assertEquals(0.0, store.spCalculateBatchPercentageDone("B1", null), 0.0);
		params(10, "B1", "S.1", "S.2", "S.3", "S.4", "S.5");
		// The sub-jobs in states 3, 1000 and 4 count as finished; S.4 in state 0 and the absent
		// S.5 do not, so 3 of 5 gives 60.
		int[] states = {3, 1000, 4, 0};
		for (int i = 0; i < states.length; i++)
		{
			JobInfo2 sub = new JobInfo2();
			sub.setID(new JobID("S." + (i + 1)));
			sub.setBatchID(new JobID("B1"));
			sub.setState(states[i]);
			store.AddRecord(0, sub);
		}
		// S.5 is missing: it counts as unfinished, as in the fallback
		assertEquals(60.0, store.spCalculateBatchPercentageDone("B1", null), 1e-9);
		// This second S.4 record, in state 4 but with no batch ID, leaves the result at 60.
		job("S.4", "s", "u", 4, 0, 0, null);
		assertEquals(60.0, store.spCalculateBatchPercentageDone("B1", null), 1e-9);

		// Queues the batch's sub-jobs that have not started and stamps their state time with 7000.
		store.spMoveBatchJobsToQueued("B1", 7000);
		dbJobInfo batch = new dbJobInfo();
		batch.setBatchID(new JobID("B1"));
		// only the sub job in limbo is queued; the others, one refused by the licence (4) among them, stay
		BrokerStoreRecord[] subs = store.GetRecords(0, batch, null);
		// The query is by batch ID, so the job added without one is not listed. Only S.4, formerly
		// state 0, moves to state 1.
		assertEquals(Arrays.asList(3, 1000, 4, 1), Arrays.stream(subs).map(r -> ((JobInfo) r.GetXMLDoc()).getState())
				.collect(Collectors.toList()));
		assertEquals(7000, ((JobInfo) subs[3].GetXMLDoc()).getStateTime().getTime());
	}

	@Test
	public void profilesFormatDescriptorsAndCleanStart()
	{
		Profile profile = new Profile();
		profile.setServiceName("s");
		profile.setName("p");
		profile.AddProviderConnection("prov");
		ProfileWithFD pfd = new ProfileWithFD(profile);
		pfd.addFD("0", "{fd}");
		// The profile is stored with one connected provider and one format descriptor under key
		// "0".
		int recID = store.AddRecord(12, pfd);

		// an update through AddProvider keeps the connected providers
		Profile changed = new Profile();
		changed.setServiceName("s");
		changed.setName("p2");
		dbProfile update = new dbProfile();
		// The update goes through AddProvider and renames the profile to p2; "prov" must still be
		// connected afterwards.
		update.AddProvider(changed);
		store.UpdateRecord(12, recID, update);
		Profile after = (Profile) store.GetRecords(12, null, null)[0].GetXMLDoc();
		assertEquals("p2", after.getName());
		assertEquals("prov", after.iConnectedProviderNames);

		// initializeProfileTable clears the connected provider names and the compatible count on
		// every profile, but keeps the format descriptor.
		store.initializeProfileTable();
		after = (Profile) store.GetRecords(12, null, null)[0].GetXMLDoc();
		assertEquals("", after.iConnectedProviderNames);
		assertEquals(0, after.iCompatibleConnectedProviders.intValue());
		assertEquals(1, ((ProfileWithFD) after).getFDMap().size());

		assertEquals(1, count("dms_fd"));
		// Deleting by the profile's record ID removes its row from dms_fd.
		store.spDeleteFormatDescriptor(recID);
		assertEquals(0, count("dms_fd"));

		// A session started with false keeps the stored records; only true empties the tables.
		store.StartSession(false);
		assertEquals(1, store.AllRecords(12, null).length);
		store.StartSession(true);
		assertEquals(0, store.AllRecords(12, null).length);

		// A location where no database can be opened makes GetBrokerStore return null.
		assertNull(BrokerStore.GetBrokerStore(iHSQL ? "/proc/none" : "localhost:1", "dms", PASSWORD, null, iHSQL));
	}

	private int count(String table)
	{
		// The count is read through Number, so the assertion holds whether the driver returns it
		// as an Integer or a Long.
		return ((Number) store.query("SELECT COUNT(*) FROM " + table, new ArrayList<Object>()).get(0)[0]).intValue();
	}
}
