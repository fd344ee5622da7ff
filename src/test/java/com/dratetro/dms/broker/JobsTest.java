/*
 * Drives the broker's job API from a client's side over RMI. Each test connects as administrator
 * through a fresh BrokerProxy, submits or allocates jobs for kService, then checks the DMSResult
 * codes and the job state that each call leaves behind. Every submitted job is refused at once, so
 * the tests walk the paths open to a job already in error: listing and filtering, renaming and
 * parameters, cancel, restart and pause, purge, provider refusal, result acceptance, and
 * allocation into a batch. The helpers list and info build parameter lists and fetch job info;
 * proxy, connectAdmin, submit, exists, service and provider are inherited from StartedBroker.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.dratetro.dms.utils.ParameterType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

/**
 * Submitting, querying, controlling, processing and allocating jobs through BrokerProxy over RMI, on the
 * started broker, whose licence module refuses every job.
 */
public class JobsTest extends StartedBroker
{
	/**
	 * Expected text of a refused job's error, compared with JobInfo.getJobError().toString().
	 */
	static final String kNotLicensed = Broker.PSE_NOT_LICENSED;

	/**
	 * Builds a parameter list with one string parameter per value, all under the same name, so
	 * list("a", "1", "2") gives two parameters named a; with no values the list is empty.
	 */
	static JobParameterList list(String name, String... values)
	{
		JobParameterList list = new JobParameterList();
		for (String value : values)
			list.addElement(new Parameter(name, value, ParameterType.kString));
		return list;
	}

	/**
	 * Reads a job's info through GetJobInfo and fails the test unless the call returns errNone, so
	 * callers can chain getters on the result.
	 */
	static JobInfo info(BrokerProxy p, ConnectionID cid, JobID jobID)
	{
		JobInfo info = new JobInfo();
		assertEquals(DMSResult.errNone, p.GetJobInfo(cid, jobID, info));
		return info;
	}

	@Test
	public void submitAndQueryJobs() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		p.AddService(cid, kService, service(kService));
		JobStuffList jobs = new JobStuffList();
		for (int i = 0; i < 2; i++)
			jobs.add(new JobStuff(kService, new JobInfo(), i, new JobParameterList()));
		Vector<JobID> ids = new Vector<JobID>();
		JobID batchID = new JobID("none");
		// SubmitBatch fills ids with one JobID per JobStuff, and the broker replaces the initial
		// "none" value of batchID with the new batch's ID, which the filter below relies on.
		assertEquals(DMSResult.errNone, p.SubmitBatch(cid, "nightly", jobs, null, ids, batchID));
		assertEquals(2, ids.size());

		// the licence module refuses each job of the batch
		JobInfo filter = new JobInfo();
		filter.setBatchID(batchID);
		Vector<JobID> listed = new Vector<JobID>();
		assertEquals(DMSResult.errNone, p.ListJobs(cid, filter, listed));
		// Filtering on the batch ID lists exactly the two submitted jobs, in the same order,
		// because Vector equality compares element by element.
		assertEquals(ids, listed);
		Vector<JobInfo> infos = new Vector<JobInfo>();
		assertEquals(DMSResult.errNone, p.ListJobsInfo(cid, filter, infos));
		for (JobInfo info : infos)
		{
			// State 4 is the state each refused job is left in.
			assertEquals(4, info.getState());
			assertEquals(kNotLicensed, info.getJobError().toString());
		}
		Vector<String> count = new Vector<String>();
		infos.clear();
		// With "4" as the first string, count receives "2" and infos receives both jobs; the NoXML
		// call below with "3" matches none.
		assertEquals(DMSResult.errNone, p.ListJobsInfoSmall(cid, filter, "4", "0", "9", count, infos));
		assertEquals(Arrays.asList("2"), count);
		assertEquals(2, infos.size());
		count.clear();
		// With no match, the call returns errNoJobs but still writes "0" into count, so count is
		// cleared beforehand to compare it exactly.
		assertEquals(DMSResult.errNoJobs, p.ListJobsInfoSmallNoXML(cid, filter, "3", "0", "9", count, infos));
		assertEquals(Arrays.asList("0"), count);
		HashMap<String, String> states = new HashMap<String, String>();
		// ListJobStates is keyed by the batch ID string, and a batch of refused jobs reports
		// "Error".
		assertEquals(DMSResult.errNone, p.ListJobStates(cid, new Vector<String>(Arrays.asList(batchID.toString())), states));
		assertEquals("Error", states.get(batchID.toString()));

		JobInfo name = new JobInfo();
		name.setName("renamed");
		// A JobInfo carrying only a name changes just the first job's name, as GetJobInfo then
		// shows.
		assertEquals(DMSResult.errNone, p.SetJobInfo(cid, ids.get(0), name));
		assertEquals("renamed", info(p, cid, ids.get(0)).getName());
		assertEquals(DMSResult.errNone, p.SetJobParams(cid, ids.get(0), list("x", "1")));
		JobParameterList params = new JobParameterList();
		assertEquals(DMSResult.errNone, p.GetJobParams(cid, ids.get(0), params));
		// After SetJobParams the job holds exactly that one parameter, which
		// JobParameterList.toString renders as [x=1].
		assertEquals("[x=1]", params.toString());
		p.Disconnect(cid);
	}

	@Test
	public void controlJobs() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		JobID jobID = submit(p, cid);
		Vector<String> ids = new Vector<String>(Arrays.asList(jobID.toString()));
		HashMap<String, DMSResult> results = new HashMap<String, DMSResult>();
		// CancelJobs returns errNone overall and reports each job's own result in the map, keyed
		// by the job ID string; the refused job can be neither cancelled nor paused.
		assertEquals(DMSResult.errNone, p.CancelJobs(cid, ids, results));
		assertEquals(DMSResult.errCantCancel, results.get(jobID.toString()));
		assertEquals(DMSResult.errCantPause, p.PauseJob(cid, jobID));
		// a restart queues the refused job; it is paused, resumed and cancelled before any provider takes it
		assertEquals(DMSResult.errNone, p.RestartJob(cid, jobID));
		assertEquals(DMSResult.errNone, p.PauseJob(cid, jobID));
		assertEquals(DMSResult.errNone, p.ResumeJob(cid, jobID));
		assertEquals(DMSResult.errNone, p.CancelJob(cid, jobID));
		// State 6 is what the job reports after the restart, pause, resume and cancel.
		assertEquals(6, info(p, cid, jobID).getState());
		// The results map is reused, and the job's entry is overwritten with errNone; after that,
		// a single DeleteJob no longer finds the job.
		assertEquals(DMSResult.errNone, p.DeleteJobs(cid, ids, results));
		assertEquals(DMSResult.errNone, results.get(jobID.toString()));
		assertEquals(DMSResult.errUnknownJobID, p.DeleteJob(cid, jobID));

		jobID = submit(p, cid);
		// Purging the Administrator's kService jobs with 4 as the last argument removes the newly
		// refused job.
		assertEquals(DMSResult.errNone, p.PurgeJobs(cid, "Administrator", kService, 4));
		assertFalse(exists(p, cid, jobID));
		p.Disconnect(cid);
	}

	@Test
	public void providerIsRefusedTheRefusedJob() throws Exception
	{
		BrokerProxy user = proxy();
		ConnectionID cid = connectAdmin(user);
		JobID jobID = submit(user, cid);
		ConnectionInfo pInfo = new ConnectionInfo();
		// These are provider connection settings; with the service "com.dratetro.dms.unlisted" the
		// connect is refused with errProviderDongleNotFound, and the same pid is reused for the
		// successful connect under kService.
		pInfo.setType(0);
		pInfo.setProvider("JobsProvider");
		pInfo.setService("com.dratetro.dms.unlisted");
		ConnectionID pid = new ConnectionID();
		assertEquals(DMSResult.errProviderDongleNotFound, proxy().Connect(pid, pInfo));
		pInfo.setService(kService);
		BrokerProxy provider = proxy();
		assertEquals(DMSResult.errNone, provider.Connect(pid, pInfo));

		Vector<JobID> jobs = new Vector<JobID>();
		// The refused job is never offered, so ListRequests finds nothing, and AcceptRequests
		// returns errJobNotAvailable while still filling info with state 4.
		assertEquals(DMSResult.errNoJobs, provider.ListRequests(pid, jobs));
		JobInfo info = new JobInfo();
		JobParameterList params = new JobParameterList();
		assertEquals(DMSResult.errJobNotAvailable, provider.AcceptRequests(pid, jobID, info, params));
		assertEquals(4, info.getState());
		// Results cannot be submitted for a job the provider never took, so the call returns
		// errJobNotProcessing.
		assertEquals(DMSResult.errJobNotProcessing, provider.SubmitResults(pid, jobID, new JobInfo(), params));

		// the submitter finds it among the finished jobs, without results, and accepts it
		assertEquals(DMSResult.errNone, user.ListResults(cid, jobs));
		assertTrue(jobs.contains(jobID));
		// No results were ever stored, so GetJobResults answers errNoParameters.
		assertEquals(DMSResult.errNoParameters, user.GetJobResults(cid, jobID, params));
		assertEquals(DMSResult.errNone, user.AcceptResults(cid, jobID, info, params));
		// Accepting the results moves the job to state 1000, which is written into info.
		assertEquals(1000, info.getState());
		provider.Disconnect(pid);
		user.Disconnect(cid);
	}

	@Test
	public void allocateAndKickOffJob() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		p.AddService(cid, kService, service(kService));
		BrokerProxy provider = proxy();
		ConnectionID pid = new ConnectionID();
		assertEquals(DMSResult.errNone, provider.Connect(pid, provider(kService, "allocator")));
		JobID jobID = new JobID("none");
		// AllocateJob with 1 creates the job and writes its ID into jobID; the provider connection
		// then extends the job's info and parameters.
		assertEquals(DMSResult.errNone, provider.AllocateJob(pid, kService, new JobInfo(), 1, jobID));
		JobInfo name = new JobInfo();
		name.setName("allocated");
		assertEquals(DMSResult.errNone, provider.AddToJobInfo(pid, jobID, name));
		assertEquals(DMSResult.errNone, provider.AddJobParameters(pid, jobID, list("a", "1", "2")));

		JobInfo batch = info(p, cid, jobID);
		assertEquals("allocated", batch.getName());
		// The allocated job is reported under the Batch service and carries two SubJobID
		// parameters, matching the two values of a added above.
		assertEquals("com.dratetro.dms.Batch", batch.getService());
		JobParameterList subJobs = new JobParameterList();
		assertEquals(DMSResult.errNone, p.GetJobParams(cid, jobID, subJobs));
		assertEquals(2, subJobs.CountInstances("SubJobID"));
		// only the submitting user kicks off a job allocated to wait for it
		JobID waiting = new JobID("none");
		// Allocated with 0 instead, the job waits; the first KickOffJob succeeds, and a second one
		// returns errJobNotInLimbo.
		assertEquals(DMSResult.errNone, p.AllocateJob(cid, kService, new JobInfo(), 0, waiting));
		assertEquals(DMSResult.errNone, p.KickOffJob(cid, waiting));
		assertEquals(DMSResult.errJobNotInLimbo, p.KickOffJob(cid, waiting));
		provider.Disconnect(pid);
		p.Disconnect(cid);
	}
}
