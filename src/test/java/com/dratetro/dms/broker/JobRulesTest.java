/*
 * Builds a Broker inside this JVM on a fresh temporary directory, registers two services and two
 * users, and then calls the broker's methods directly. Each test checks the DMSResult of every
 * call and reads job infos and parameters back through the administrator's connection. All tests
 * share s_broker, the three connections and one database, so jobs left by one test are visible to
 * the next; the control test ends by deleting every job. Submitted jobs settle in state 4 with an
 * error. This lets the tests reach restart, accept, pause and batch rules with no provider
 * running. The static helpers wrap the common calls and assert success where the result matters.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.security.Security;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of submitting, querying, controlling and allocating jobs, on an in-process broker (HSQLDB in a
 * temporary directory) whose licence module refuses every job.
 */
public class JobRulesTest
{
	/**
	 * The service every job is submitted to. AddService registers it, but its jobs are still
	 * refused.
	 */
	static final String kService = "com.dratetro.dms.transcodeservice";
	/**
	 * Set to the temporary directory's path before the broker starts, and cleared again after the
	 * class.
	 */
	static final String kDir = "com.dratetro.dms.broker.db.MachineName";
	/**
	 * The error text a refused job carries. The allocation test compares a waiting job's error
	 * with it.
	 */
	static final String kNotLicensed = Broker.PSE_NOT_LICENSED;
	static File s_dir;
	static Broker s_broker;
	/**
	 * Administrator, alice and bob client connections, made once and used by every test. Ownership
	 * rules are checked by one user acting on the other's jobs.
	 */
	static ConnectionID s_admin, s_alice, s_bob;

	@BeforeClass
	public static void startBroker() throws Exception
	{
		s_dir = Files.createTempDirectory("jobrules").toFile();
		// Set before the Broker is built, so its start sees the temporary directory.
		System.setProperty(kDir, s_dir.getPath());
		Security.getInstance();
		s_broker = new Broker(true);
		s_broker.initThreads();
		s_admin = connect("Administrator", null);
		ServiceInfo service = new ServiceInfo();
		service.setVersion("1");
		// Both services get version 1. com.dratetro.dms.unlisted is registered, yet the service
		// check still refuses it, as the first test shows.
		for (String name : new String[] {kService, "com.dratetro.dms.unlisted"})
			assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, name, service));
		for (String user : new String[] {"alice", "bob"})
		{
			Password pw = new Password(user);
			// The stored password is encrypted, while connect passes the plain text in a new
			// Password; each user logs in with their own name as the password.
			pw.encryptPassword();
			assertEquals(DMSResult.errNone, s_broker.AddUser(s_admin, user, pw, new UserInfo()));
		}
		s_alice = connect("alice", "alice");
		s_bob = connect("bob", "bob");
	}

	@AfterClass
	public static void cleanUp()
	{
		System.clearProperty(kDir);
		// Removes the files left in the directory, then the directory itself. A directory can only
		// be deleted once it is empty, so this order is needed.
		for (File f : s_dir.listFiles())
			f.delete();
		s_dir.delete();
	}

	static ConnectionID connect(String user, String password)
	{
		ConnectionInfo info = new ConnectionInfo();
		// Type 1 is a client connection; the providers in the tests use type 0.
		info.setType(1);
		info.setUserName(user);
		// The administrator passes null and so connects with a Password built with no argument.
		info.setPassword(password == null ? new Password() : new Password(password));
		ConnectionID id = new ConnectionID();
		assertEquals(DMSResult.errNone, s_broker.Connect(id, info));
		return id;
	}

	static JobID submit(ConnectionID id)
	{
		JobID jobID = new JobID();
		// The job is stored even though it is refused, and then rests in state 4.
		assertEquals(DMSResult.errNone, s_broker.SubmitJob(id, kService, new JobInfo(), new JobParameterList(), jobID));
		return jobID;
	}

	static JobInfo info(JobID jobID)
	{
		JobInfo info = new JobInfo();
		// Reads through the administrator, so any user's job can be looked up; it also asserts
		// that the job exists.
		assertEquals(DMSResult.errNone, s_broker.GetJobInfo(s_admin, jobID, info));
		return info;
	}

	static JobParameterList params(JobID jobID)
	{
		JobParameterList params = new JobParameterList();
		s_broker.GetJobParams(s_admin, jobID, params);
		return params;
	}

	static JobParameterList list(String... nameValues)
	{
		JobParameterList list = new JobParameterList();
		// Takes name, value pairs, so the count must be even. For example, list("a", "1", "a",
		// "2") gives two parameters both named a, which the allocation tests treat as two values
		// of one name.
		for (int i = 0; i < nameValues.length; i += 2)
			list.addElement(new Parameter(nameValues[i], nameValues[i + 1], ParameterType.kString));
		return list;
	}

	/** The sub jobs of a batch, from its SubJobID parameters. */
	static List<JobID> subJobs(JobID batchID)
	{
		List<JobID> ids = new ArrayList<JobID>();
		JobParameterList params = params(batchID);
		// The i-th SubJobID instance gives the i-th sub job, so the list follows the batch's
		// parameter order.
		for (int i = 0; i < params.CountInstances("SubJobID"); i++)
			ids.add(new JobID(params.GetParameter("SubJobID", i).getValue()));
		return ids;
	}

	/** The values of the parameter names of a job, in order, e.g. "a=1,c=2". */
	static String values(JobID jobID, String... names)
	{
		List<String> values = new ArrayList<String>();
		for (String name : names)
			values.add(name + "=" + params(jobID).GetParameter(name).getValue());
		return String.join(",", values);
	}

	@Test
	public void serviceCheckRefusesUnlicensedServices()
	{
		// A provider connection named p, tried against two services that fail the service check.
		ConnectionInfo provider = new ConnectionInfo();
		provider.setType(0);
		provider.setProvider("p");
		// a service whose licence property is not set, and one that no licence names
		for (String service : new String[] {"com.dratetro.dms.transcode", "com.dratetro.dms.unlisted"})
		{
			provider.setService(service);
			assertEquals(DMSResult.errProviderDongleNotFound, s_broker.Connect(new ConnectionID(), provider));
		}
		// Given a value beforehand, so the check below shows that the refused SubmitJob leaves the
		// ID as it was.
		JobID jobID = new JobID("none");
		assertEquals(DMSResult.errProviderDongleNotFound,
				s_broker.SubmitJob(s_alice, "com.dratetro.dms.unlisted", new JobInfo(), new JobParameterList(), jobID));
		assertEquals("none", jobID.toString());
		JobInfo filter = new JobInfo();
		filter.setService("com.dratetro.dms.unlisted");
		Vector<JobID> jobs = new Vector<JobID>();
		// No job is stored for the refused submit: filtering on that service lists none.
		s_broker.ListJobs(s_admin, filter, jobs);
		assertEquals(0, jobs.size());
	}

	@Test
	public void batchWithAProfileMakesOneJobPerProfileSubJob()
	{
		Profile profile = new Profile();
		ParameterList params = new ParameterList();
		// Each row is name, value, profile sub job ID. Sub job 0 gets A and Priority and sub job 1
		// gets C, so the profile describes two sub jobs.
		String[][] profileParams = {{"A", "a0", "0"}, {"Priority", "7", "0"}, {"C", "c1", "1"}};
		for (String[] p : profileParams)
		{
			Parameter param = new Parameter(p[0], p[1], ParameterType.kString);
			param.setProfileSubJobID(p[2]);
			params.addElement(param);
		}
		profile.setParameters(params);
		assertEquals(DMSResult.errNone, s_broker.AddProfile(s_admin, kService, "prof", profile));

		JobInfo named = new JobInfo();
		named.setName("clip");
		JobStuffList jobs = new JobStuffList();
		// One batch entry named clip, at priority 3, whose own A=mine competes with the profile's
		// a0.
		jobs.add(new JobStuff(kService, named, 3, list("A", "mine")));
		Vector<JobID> ids = new Vector<JobID>();
		JobID batchID = new JobID();
		assertEquals(DMSResult.errNone, s_broker.SubmitBatch(s_alice, "prof", jobs, null, ids, batchID));

		// Sub job IDs are the batch ID without its first character, followed by .1 and .2. For
		// example, a batch ID Xabc gives abc.1 and abc.2.
		String base = batchID.toString().substring(1);
		assertEquals(Arrays.asList(new JobID(base + ".1"), new JobID(base + ".2")), ids);
		assertEquals(ids, subJobs(batchID));
		// the job's own parameters win over the profile's; the profile's priority carries to later sub jobs
		assertEquals("A=mine,display_name=clip", values(ids.get(0), "A", "display_name"));
		// C belongs to profile sub job 1, so the first sub job has none.
		assertNull(params(ids.get(0)).GetParameter("C"));
		assertEquals("A=mine,C=c1", values(ids.get(1), "A", "C"));
		for (JobID id : ids)
		{
			JobInfo sub = info(id);
			// The profile's priority 7 replaces the entry's 3 on both sub jobs, although it sits
			// in profile sub job 0.
			assertEquals(7, sub.getPriority());
			assertEquals(batchID, sub.getBatchID());
			assertEquals("prof", sub.getProfileName());
			assertEquals(4, sub.getState());
		}

		// no such profile: one job per entry, at the entry's priority
		ids.clear();
		jobs.set(0, new JobStuff(kService, named, 3, list()));
		// With no profile named none, the entry keeps its own priority of 3.
		assertEquals(DMSResult.errNone, s_broker.SubmitBatch(s_alice, "none", jobs, null, ids, batchID));
		assertEquals(1, ids.size());
		assertEquals(3, info(ids.get(0)).getPriority());

		// an entry that fails takes back the jobs stored before it
		ids.clear();
		jobs.add(new JobStuff("com.dratetro.dms.nosuchservice", named, 3, list()));
		// The second entry names an unknown service. ids still holds the first entry's ID, but
		// that job has been taken back, as the next line checks.
		assertEquals(DMSResult.errUnknownService, s_broker.SubmitBatch(s_alice, "none", jobs, null, ids, batchID));
		assertEquals(DMSResult.errUnknownJobID, s_broker.GetJobInfo(s_alice, ids.get(0), new JobInfo()));
	}

	@Test
	public void infoParamsAndStateListsFollowTheRules()
	{
		// JOBINFO_ parameters set the job's info
		JobID jobID = new JobID();
		// JOBINFO_NAME and JOBINFO_PRIORITY become the job's name and priority 5.
		s_broker.SubmitJob(s_alice, kService, new JobInfo(), list("JOBINFO_NAME", "given", "JOBINFO_PRIORITY", "5"), jobID);
		assertEquals("given", info(jobID).getName());
		assertEquals(5, info(jobID).getPriority());
		JobID unknown = new JobID("nosuchjob");
		JobInfo name = new JobInfo();
		name.setName("renamed");
		// bob is not the submitter, yet he may rename alice's job, unlike setting its parameters
		// below.
		assertEquals(DMSResult.errNone, s_broker.SetJobInfo(s_bob, jobID, name));
		assertEquals("renamed", info(jobID).getName());
		assertEquals(4, info(jobID).getState());
		assertEquals(DMSResult.errUnknownJobID, s_broker.SetJobInfo(s_alice, unknown, name));
		// parameters: the submitter or an administrator
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.SetJobParams(s_bob, jobID, list("x", "1")));
		assertEquals(DMSResult.errNone, s_broker.SetJobParams(s_alice, jobID, list("x", "2")));
		// SetJobParams replaces the whole list, so only x=2 is left.
		assertEquals("[x=2]", params(jobID).toString());
		// a list read from one job stays with the job it is set on
		JobID copy = new JobID();
		s_broker.SubmitJob(s_alice, kService, new JobInfo(), list("y", "1"), copy);
		assertEquals(DMSResult.errNone, s_broker.SetJobParams(s_alice, copy, params(jobID)));
		// copy's own y=1 is gone, and copy now holds jobID's x=2.
		assertEquals("[x=2]", params(copy).toString());
		assertEquals(DMSResult.errUnknownJobID, s_broker.GetJobParams(s_alice, unknown, new JobParameterList()));

		// several infos: an administrator, and every ID gets an entry
		HashMap<String, JobInfo> infos = new HashMap<String, JobInfo>();
		Vector<String> ids = new Vector<String>(Arrays.asList(jobID.toString(), unknown.toString()));
		// alice is refused even though one of the jobs is her own; only an administrator reads
		// several at once.
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.GetJobsInfo(s_alice, ids, infos));
		assertEquals(DMSResult.errNone, s_broker.GetJobsInfo(s_admin, ids, infos));
		assertEquals(jobID, infos.get(jobID.toString()).getID());
		// The unknown ID still gets an entry, with a null ID.
		assertNull(infos.get(unknown.toString()).getID());

		// an accepted job with an error lists as Error, and under state filter 4 but not 3
		assertEquals(DMSResult.errNone, s_broker.AcceptResults(s_alice, jobID, new JobInfo(), new JobParameterList()));
		// Accepting the refused job's results moves it from state 4 to 1000.
		assertEquals(1000, info(jobID).getState());
		HashMap<String, String> states = new HashMap<String, String>();
		assertEquals(DMSResult.errNone, s_broker.ListJobStates(s_alice, ids, states));
		assertEquals("Error", states.get(jobID.toString()));
		// An unknown ID is listed with ? instead of failing the call.
		assertEquals("?", states.get(unknown.toString()));
		JobInfo filter = new JobInfo();
		filter.setName("renamed");
		String[] stateFilters = {"4", "3", "1"};
		DMSResult[] results = {DMSResult.errNone, DMSResult.errNoJobs, DMSResult.errNone};
		for (int i = 0; i < stateFilters.length; i++)
		{
			Vector<String> count = new Vector<String>();
			Vector<JobInfo> jobs = new Vector<JobInfo>();
			// With the name filter renamed and the arguments 0 and 9, state filters 4 and 1 each
			// find the job with a count of 1. Filter 3 finds nothing and returns errNoJobs with a
			// count of 0.
			assertEquals(results[i], s_broker.ListJobsInfoSmall(s_alice, filter, stateFilters[i], "0", "9", count, jobs));
			assertEquals(Arrays.asList(i == 1 ? "0" : "1"), count);
			assertEquals(i == 1 ? 0 : 1, jobs.size());
		}
	}

	@Test
	public void controlFollowsTheStateAndTheSubmitter()
	{
		JobID jobID = submit(s_alice);
		// bob can neither restart nor delete alice's job.
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.RestartJob(s_bob, jobID));
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.DeleteJob(s_bob, jobID));
		// a refused job (4) can only be restarted
		assertEquals(DMSResult.errCantCancel, s_broker.CancelJob(s_alice, jobID));
		assertEquals(DMSResult.errCantPause, s_broker.PauseJob(s_alice, jobID));
		assertEquals(DMSResult.errCantResume, s_broker.ResumeJob(s_alice, jobID));
		// The administrator restarts it: the state goes to 1 and the error is cleared. A second
		// restart is refused while the job is at 1.
		assertEquals(DMSResult.errNone, s_broker.RestartJob(s_admin, jobID));
		assertEquals(1, info(jobID).getState());
		assertNull(info(jobID).getJobError());
		assertEquals(DMSResult.errCantRestart, s_broker.RestartJob(s_alice, jobID));
		assertEquals(DMSResult.errNone, s_broker.PauseJob(s_alice, jobID));
		// Pause moves 1 to 5 and cannot be repeated. Resume and cancel follow, cancel giving 6,
		// after which a further cancel is refused.
		assertEquals(5, info(jobID).getState());
		assertEquals(DMSResult.errCantPause, s_broker.PauseJob(s_alice, jobID));
		assertEquals(DMSResult.errNone, s_broker.ResumeJob(s_alice, jobID));
		assertEquals(DMSResult.errNone, s_broker.CancelJob(s_alice, jobID));
		assertEquals(6, info(jobID).getState());
		assertEquals(DMSResult.errCantCancel, s_broker.CancelJob(s_alice, jobID));

		// a job stored twice is repaired by deleting one of its records
		s_broker.iStore.AddRecord(0, info(jobID));
		// The cancel reports errJobDuplicateID instead of cancelling, and one record of the job
		// remains, still at state 6.
		assertEquals(DMSResult.errJobDuplicateID, s_broker.CancelJob(s_admin, jobID));
		assertEquals(6, info(jobID).getState());

		// deleting: one's own jobs; "ALL" only for an administrator
		HashMap<String, DMSResult> results = new HashMap<String, DMSResult>();
		Vector<String> ids = new Vector<String>(Arrays.asList(jobID.toString(), "ALL"));
		// DeleteJobs returns errNone overall and puts each ID's own result in the map.
		assertEquals(DMSResult.errNone, s_broker.DeleteJobs(s_alice, ids, results));
		assertEquals(DMSResult.errNone, results.get(jobID.toString()));
		assertEquals(DMSResult.errInsufficientPrivileges, results.get("ALL"));
		assertEquals(DMSResult.errUnknownJobID, s_broker.DeleteJob(s_admin, jobID));
		assertEquals(DMSResult.errUnknownJobID, s_broker.DeleteJob(s_admin, new JobID("")));

		// purging: one's own jobs; every user's only for an administrator
		JobID alices = submit(s_alice);
		JobID bobs = submit(s_bob);
		// A null user means every user, which alice may not ask for. Naming bob is refused too,
		// and naming herself with state 8 finds nothing.
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.PurgeJobs(s_alice, null, null, 4));
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.PurgeJobs(s_alice, "bob", null, 4));
		assertEquals(DMSResult.errNoJobs, s_broker.PurgeJobs(s_alice, "alice", null, 8));
		// Purges alice's kService jobs in state 4; bob's job in the same state stays.
		assertEquals(DMSResult.errNone, s_broker.PurgeJobs(s_alice, "alice", kService, 4));
		assertEquals(DMSResult.errUnknownJobID, s_broker.GetJobInfo(s_admin, alices, new JobInfo()));
		assertEquals(4, info(bobs).getState());
		// For the administrator, ALL deletes every job, leaving the store empty for later tests.
		assertEquals(DMSResult.errNone, s_broker.DeleteJob(s_admin, new JobID("ALL")));
		Vector<JobID> left = new Vector<JobID>();
		s_broker.ListJobs(s_admin, new JobInfo(), left);
		assertEquals(0, left.size());
	}

	@Test
	public void allocatedJobCountsDownThenMultiplexesItsParameters()
	{
		JobInfo template = new JobInfo();
		template.setPreferredProvider("p1");
		JobID jobID = new JobID();
		// Expects 2 additions: the job waits at state -2, with the refusal's error already
		// recorded.
		assertEquals(DMSResult.errNone, s_broker.AllocateJob(s_alice, kService, template, 2, jobID));
		assertEquals(-2, info(jobID).getState());
		assertEquals(kNotLicensed, info(jobID).getJobError().toString());
		JobInfo priority = new JobInfo();
		priority.setPriority(9);
		// While the job is waiting, AddToJobInfo merges the priority in.
		assertEquals(DMSResult.errNone, s_broker.AddToJobInfo(s_alice, jobID, priority));
		assertEquals(9, info(jobID).getPriority());
		assertEquals(DMSResult.errNone, s_broker.AddJobParameters(s_alice, jobID, list("a", "1", "a", "2")));
		// Each addition counts up by one, from -2 to -1. The next addition reaches the expected
		// count and builds the batch.
		assertEquals(-1, info(jobID).getState());
		assertEquals(DMSResult.errNone, s_broker.AddJobParameters(s_alice, jobID, list("c", "1", "c", "2", "c", "3")));

		// the earlier and the last additions are crossed: 2 x 3 sub jobs, each refused by the licence
		JobInfo batch = info(jobID);
		// The allocated job has become a batch at state 1, with its sub jobs in the submitted
		// service.
		assertEquals("com.dratetro.dms.Batch", batch.getService());
		assertEquals(1, batch.getState());
		List<JobID> subs = subJobs(jobID);
		assertEquals(6, subs.size());
		// The counts differ (2 against 3), so the values are crossed with a outer and c inner: the
		// first sub job gets a=1,c=1 and the sixth gets a=2,c=3.
		assertEquals("a=1,c=1", values(subs.get(0), "a", "c"));
		assertEquals("a=2,c=3", values(subs.get(5), "a", "c"));
		for (JobID sub : subs)
		{
			assertEquals(4, info(sub).getState());
			assertEquals("p1", info(sub).getPreferredProvider());
		}
		// Once the batch is built the job is out of limbo. Further info, parameters and kick-off
		// are refused, and the refused parameters are not stored.
		assertEquals(DMSResult.errJobNotInLimbo, s_broker.AddToJobInfo(s_alice, jobID, priority));
		assertEquals(DMSResult.errJobNotInLimbo, s_broker.AddJobParameters(s_alice, jobID, list("d", "1")));
		assertEquals(0, params(jobID).CountInstances("d"));
		assertEquals(DMSResult.errJobNotInLimbo, s_broker.KickOffJob(s_alice, jobID));
		assertEquals(DMSResult.errUnknownJobID, s_broker.AddJobParameters(s_alice, new JobID("nojob"), list()));

		// one addition expected: its parameters make the job
		assertEquals(DMSResult.errNone, s_broker.AllocateJob(s_alice, kService, new JobInfo(), 1, jobID));
		assertEquals(DMSResult.errNone, s_broker.AddJobParameters(s_alice, jobID, list("x", "1")));
		assertEquals("x=1", values(subJobs(jobID).get(0), "x"));

		// -1 starts at once, with no parameters
		assertEquals(DMSResult.errNone, s_broker.AllocateJob(s_alice, kService, new JobInfo(), -1, jobID));
		assertEquals(1, subJobs(jobID).size());

		// 0 waits for KickOffJob, by the submitter; parameters of equal counts are linked, not crossed
		assertEquals(DMSResult.errNone, s_broker.AllocateJob(s_alice, kService, new JobInfo(), 0, jobID));
		assertEquals(DMSResult.errNone, s_broker.AddJobParameters(s_alice, jobID, list("a", "1", "a", "2", "b", "1", "b", "2")));
		// With 0 the job stays at state 0 after additions, waiting for KickOffJob, which only the
		// submitter may call.
		assertEquals(0, info(jobID).getState());
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.KickOffJob(s_bob, jobID));
		assertEquals(DMSResult.errNone, s_broker.KickOffJob(s_alice, jobID));
		subs = subJobs(jobID);
		assertEquals(2, subs.size());
		// a and b both have two values, so they pair by position: the second sub job gets a=2,b=2,
		// giving 2 sub jobs instead of 4.
		assertEquals("a=2,b=2", values(subs.get(1), "a", "b"));
	}

	@Test
	public void batchTakesTheErrorAndProgressOfItsSubJobs()
	{
		JobID batchID = new JobID();
		// Three values of a give three sub jobs once the batch is kicked off.
		assertEquals(DMSResult.errNone, s_broker.AllocateJob(s_alice, kService, new JobInfo(), 0, batchID));
		s_broker.AddJobParameters(s_alice, batchID, list("a", "1", "a", "2", "a", "3"));
		assertEquals(DMSResult.errNone, s_broker.KickOffJob(s_alice, batchID));
		List<JobID> subs = subJobs(batchID);
		assertEquals(1, info(batchID).getState());

		// a missing sub job counts as unfinished; accepting a failed one moves the batch to error
		assertEquals(DMSResult.errNone, s_broker.DeleteJob(s_alice, subs.get(2)));
		assertEquals(DMSResult.errNone, s_broker.AcceptResults(s_alice, subs.get(0), new JobInfo(), new JobParameterList()));
		JobInfo batch = info(batchID);
		// Accepting the refused first sub job puts the batch into state 4.
		assertEquals(4, batch.getState());
		// 200/3, about 66.67, means two of the three sub jobs count as done and the deleted one
		// does not.
		assertEquals(200.0 / 3, batch.getJobStatus().iPercentDone, 1e-9);
		// A complete time is set once the batch reaches error.
		assertTrue(batch.getCompleteTime() != null);
	}
}
