/*
 * Job calls of the broker for both sides: a submitter submits jobs and lists and accepts results,
 * while a provider lists and accepts requests and submits results. Each call takes the caller's
 * ConnectionID first, reports through a DMSResult, and writes answers into the passed JobInfo,
 * parameter lists or vectors.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.NotifyInfo;

import java.util.Vector;

/**
 * Submitting, querying and controlling jobs, and the provider side of processing them.
 */
public interface IJobs
{
	DMSResult GetJobInfo(ConnectionID id, JobID jobID, JobInfo info);

	DMSResult SetJobInfo(ConnectionID id, JobID jobID, JobInfo info);

	DMSResult GetJobParams(ConnectionID id, JobID jobID, JobParameterList params);

	DMSResult SetJobParams(ConnectionID id, JobID jobID, JobParameterList params);

	DMSResult SubmitJob(ConnectionID id, String serviceName, JobInfo info, JobParameterList params, JobID jobID);

	/**
	 * Takes several jobs in one JobStuffList with a single NotifyInfo for the batch, and has a
	 * Vector for the per-job IDs as well as one batchID.
	 */
	DMSResult SubmitBatch(ConnectionID id, String batchName, JobStuffList jobs, NotifyInfo notify, Vector<JobID> jobIDs, JobID batchID);

	DMSResult ListResults(ConnectionID id, Vector<JobID> jobs);

	DMSResult GetJobResults(ConnectionID id, JobID jobID, JobParameterList results);

	DMSResult AcceptResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList results);

	DMSResult ListRequests(ConnectionID id, Vector<JobID> jobs);

	DMSResult AcceptRequests(ConnectionID id, JobID jobID, JobInfo info, JobParameterList params);

	DMSResult SubmitResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList jobResults);

	DMSResult ListJobs(ConnectionID id, JobInfo filter, Vector<JobID> jobs);

	DMSResult PurgeJobs(ConnectionID id, String userName, String serviceName, int map);

	DMSResult DeleteJob(ConnectionID id, JobID jobID);

	DMSResult CancelJob(ConnectionID id, JobID jobID);

	DMSResult RestartJob(ConnectionID id, JobID jobID);

	DMSResult PauseJob(ConnectionID id, JobID jobID);

	DMSResult ResumeJob(ConnectionID id, JobID jobID);

	/**
	 * AllocateJob, AddToJobInfo, AddJobParameters and KickOffJob all work on one JobID. They form
	 * a stepwise path beside SubmitJob, which takes the whole JobInfo and parameters in one call.
	 */
	DMSResult AllocateJob(ConnectionID id, String serviceName, JobInfo info, int updateCount, JobID jobID);

	DMSResult AddToJobInfo(ConnectionID id, JobID jobID, JobInfo info);

	DMSResult AddJobParameters(ConnectionID id, JobID jobID, JobParameterList params);

	DMSResult KickOffJob(ConnectionID id, JobID jobID);
}
