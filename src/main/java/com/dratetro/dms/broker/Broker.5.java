package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.SimpleInteger;
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages {
	protected IBrokerStore		iStore;

	private BrokerProviderNotificationThread BrokerProviderNotifyThread = null;

	private BrokerInfoUpdateNotificationThread BrokerInfoUpdateNotifyThread = null;

    private static final Logger s_logger = 
        Logger.getLogger(Broker.class.getPackage().getName());

	public class LogTimer {
		public long startTime = 0;
		public ConnectionID id = null;
		public ConnectionInfo2 ci = null;
		public String listenerName = "";
	}

	/**
	 * Submits one job. The result is errUnknownService if the service is missing,
	 * errProviderDongleNotFound if it fails the validity check, and a database error text if the
	 * store throws. alreadyCheckService skips only the existence lookup.
	 */
	DMSResult SubmitASingleJob(String user, String consumer,
			String serviceName, JobInfo jobInfo, JobParameterList params,
			boolean startInLimbo, JobID jobID, boolean alreadyCheckService) {
		s_logger.info("SubmitASingleJob(" + user+","+consumer+","+serviceName+","+
	jobInfo+","+params+","+startInLimbo+","+jobID+","+alreadyCheckService+")");
		JobInfo2 info = new JobInfo2();
		// The setters below work on this copy, not on jobInfo.
		info.copy(jobInfo);
		DMSResult result = DMSResult.errNone;
		if (alreadyCheckService || ServiceExists(serviceName)) {
			if (CheckIfServiceIsValid(serviceName)) {
				try {
					Date now = new Date();
					info.setService(serviceName);
					info.setID(jobID);
					info.setSubmitTime(now);
					info.setConsumer(consumer);
					// State 0 is the limbo state used for batch sub jobs; MoveBatchJobsToQueued
					// later moves them to 1.
					info.setState(startInLimbo ? 0 : 1);
					info.setStateTime(now);
					info.setUser(user);
					// Without a license the job is still stored, but in an error state.
					if(!this.licenseCheck())
						setJobToErrorStateNoLicense(info);
					if (params != null) {
						// The parameter list takes the job's ID before it is stored, so both
						// records carry the same ID.
						params.setJobID(jobID);
						CheckForJobInfoParams(info, params);
					}
					s_logger.info("adding record for JobInfo2 retry="+info.getNumOfRetry()+",retryPriority="+info.getRetryPriority());
					// The job record is written before its parameters. If the parameter write
					// fails, the job record stays and the result is a database error.
					iStore.AddRecord(0, info);
					if (params != null) {
						iStore.AddRecord(10, params);
					}
					result = DMSResult.errNone;
				} catch (Exception e) {
                    s_logger.log(Level.SEVERE, e.getMessage(), e);
					result = new DMSResult(DMSResult.errDatabaseError.toString()
							+ e.toString());
				}
			} else {
				result = DMSResult.errProviderDongleNotFound;
			}
		}else {
			result = DMSResult.errUnknownService;
		}
		return result;
	}

	/**
	 * @see IJobs#SubmitJob
	 */
	@Override
	public DMSResult SubmitJob(ConnectionID id, String serviceName,
			JobInfo info, JobParameterList params, JobID jobID) {
		s_logger.info("SubmitJob(" + id+","+serviceName+","+info+","+
				info+","+params+","+jobID +")");
		DMSResult result = ValidatePrivileges(id, 1);
		if (result.equals(DMSResult.errNone)) {
			// A new ID is always generated. jobID is only an output and is filled in only on
			// success.
			JobID newJobID = CreateUniqueJobID();
			String [] connectionInfo = new String[3];
			result = GetInfoFromConnectionID(id, connectionInfo);
			if (result.equals(DMSResult.errNone)) {
				String clientIP = connectionInfo[2];
				// params is written to here, so it must not be null, although SubmitASingleJob
				// accepts null.
				params.addElement(new Parameter("ClientIP", clientIP, ParameterType.kString));
				result = SubmitASingleJob(connectionInfo[0],
						connectionInfo[1], serviceName, info, params, false,
						newJobID);
				if (jobID != null &&
						result.equals(DMSResult.errNone)) {
					jobID.copy(newJobID);
				}
			}
		}
		return result;
	}

	/**
	 * Fills cInfo[0] with the user, cInfo[1] with the application and, if there are at least 3
	 * slots, cInfo[2] with the client IP. cInfo needs at least 2 slots.
	 */
	private DMSResult GetInfoFromConnectionID(ConnectionID id, String [] cInfo) {
		s_logger.info("GetInfoFromConnectionID(" + id +","+cInfo+")");
		DMSResult result = DMSResult.errNone;
		if (id == null) {
			result = DMSResult.errBadConnectionID;
            s_logger.log(Level.SEVERE, "The connection ID is invalid. Result is: " + result.toString() + " ID: " + id);
		} else {
			ConnectionInfo2 info2 = new ConnectionInfo2();
			int index = LookUpConnection(id, info2);
			ConnectionInfo info = info2.getConnectionInfo();
			if (index == -1) {
				result = DMSResult.errBadConnectionID;
                s_logger.log(Level.SEVERE, "The connection ID is invalid. Result is: " + result.toString() + " ID: " + id.getID());
			} else {
				String cAdmin = info.getUserName();
				String cStrAdmin = "Administrator";
				// Any capitalisation of "Administrator" is stored in this one spelling.
				if(cAdmin.equalsIgnoreCase(cStrAdmin)) {
					cInfo[0] = cStrAdmin;
				} else {
					cInfo[0] = info.getUserName();
				}
				cInfo[1] = info.getApplication();
				if (cInfo.length > 2) {
					cInfo[2] = info2.getClientIP();
				}
			}
		}
		return result;
	}

	private boolean JobIDExists(JobID id) {
		boolean result = false;
		dbJobInfo criteria = new dbJobInfo();
		criteria.setID(id);
		BrokerStoreRecord[] records;
		try {
			records = iStore.GetRecords(
					0, criteria, null);
		} catch (BrokerStoreException e) {
			records = null;
            s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		if ((records != null) && (records.length > 0)) {
			CheckDupIDs(id, records.length);
			result = true;
		}
		return result;
	}

	private void CheckDupIDs(JobID id, int count) {
		if (count > 1) {
			Log("We have "+count+" jobs with ID of "+id.toString()+".");
		}
	}

	/**
	 * The batch ID is "B" followed by a unique job ID; CorrespondingNormalJobID removes that first
	 * character again.
	 */
	private JobID CreateUniqueBatchID() {
		JobID result = CreateUniqueJobID();
		result = new JobID("B"+result.toString());
		return result;
	}

	private JobID CreateUniqueJobID() {
		return CreateUniqueJobID(null);
	}

	/**
	 * Given a previous ID, the next ID takes its base and the next numeric suffix after the last dot.
	 * Without one, a new ID is made and suffixed until no stored job has it.
	 */
	private JobID CreateUniqueJobID(JobID lastOne) {
		boolean unique = false;
		JobID result = null;
		String idBase = "";
		int suffix = 1;
		if (lastOne != null) {
			String lastString = lastOne.toString();
			int lastDot = lastString.lastIndexOf(".");
			if (lastDot != -1) {
				idBase = lastString.substring(0, lastDot);
				// The text after the last dot must parse as an int, or NumberFormatException
				// escapes to the caller.
				suffix = Integer.parseInt(lastString.substring(lastDot+1));
				suffix++;
			}
			else {
				idBase = lastString;
			}
			result = new JobID(idBase + "." +suffix);
			unique = true;
		}
		else {
			result = new JobID();
			idBase = result.toString();
		}
		while (!unique) {
			unique = !JobIDExists(result);
			if (!unique) {
				result = new JobID(idBase + "." + suffix++);
			}
		}
		return result;
	}

	private JobID CorrespondingNormalJobID(JobID batchJobID) {
		String innards = batchJobID.toString();
		JobID newOne = new JobID(innards.substring(1));
		return newOne;
	}

	/**
	 * The batch is first submitted as a parent job; its sub jobs are submitted in a Limbo state
	 * and are moved to Queued once all of them were submitted.
	 */
	@Override
	public DMSResult SubmitBatch(ConnectionID id, String batchName,
			JobStuffList jsList, NotifyInfo notify, Vector<JobID> jiList,
			JobID batchID) {
		s_logger.info("SubmitBatch(" + id+","+batchName+","+jsList+","+
				notify+","+jiList+","+batchID+")");
		DMSResult result = ValidatePrivileges(id, 1);
		if (result.equals(DMSResult.errNone)) {
			String [] connectionInfo = new String[3];
			result = GetInfoFromConnectionID(id, connectionInfo);
			String clientIP = connectionInfo[2];

			int i;
			JobInfo batchInfo = new JobInfo();
			// The batch ID is copied to the caller before the parent job is submitted, so batchID
			// is filled in even when submission fails.
			JobID batchJobID = CreateUniqueBatchID();

			if (batchID != null) {
				batchID.copy(batchJobID);
			}
			batchInfo.setNotify(notify);
			batchInfo.setName(batchName);
			batchInfo.setProfileName(batchName);
			// The parent job has no parameters and starts in state 1, unlike its sub jobs, which
			// start in state 0.
			result = SubmitASingleJob(connectionInfo[0], connectionInfo[1],
					"com.dratetro.dms.Batch", batchInfo, null,
					false, batchJobID);
			if (result.equals(DMSResult.errNone)) {
				ParameterList pl = new JobParameterList(batchJobID);
				// Sub job IDs come from the batch ID without its leading "B". If the batch is
				// "BX", lastJobID starts as "X" (no dot), so the sub jobs become "X.1", "X.2" and
				// so on.
				JobID lastJobID = CorrespondingNormalJobID(batchJobID);
				JobID jobID = null;
				int subJobCount = 0;
				boolean bIsProfileJob = false;
				Profile profile = new Profile();
				Vector<ParameterList> ProfileSubJobs = null;

				// The profile is looked up by the first entry's service name, with batchName as
				// the profile name. If it is found, every entry expands into one sub job per
				// profile sub job. For example, 2 entries and a profile of 3 sub jobs give 6
				// submissions, "X.1" to "X.6".
				if (jsList.size() > 0) {
					JobStuff js0 = jsList.elementAt(0);
					DMSResult res = GetProfile(id, js0.getServiceName(), batchName, profile);
					if (res != DMSResult.errUnknownProfile) {
						bIsProfileJob = true;
						ProfileSubJobs = profile.buildSubJobs();
						subJobCount = ProfileSubJobs.size();
					}
				}

				boolean alreadyCheckService = false;

				for (i = 0; i < jsList.size(); i++) {
					JobStuff js = jsList.elementAt(i);
					JobInfo2 info2 = new JobInfo2();
					info2.copy(js.getInfo());
					info2.setPriority(js.getPriority());
					info2.setBatchID(batchJobID);
					info2.setProfileName(batchName);
					info2.setNotify(notify);

					boolean breakout = false;
					if (subJobCount > 0) {
						for (int j = 0 ; j < subJobCount; j++ ) {
							jobID = CreateUniqueJobID(lastJobID);
							lastJobID = jobID;
							ParameterList profileParms = ProfileSubJobs.elementAt(j);
							JobParameterList newParms = applyProfileParams(profileParms, js, info2);
							newParms.addElement(new Parameter("ClientIP", clientIP, ParameterType.kString));
							result = SubmitASingleJob(connectionInfo[0],
									connectionInfo[1],
									js.getServiceName(), info2, newParms,
									true, jobID, alreadyCheckService);
							// After the first submission, the existence check is skipped for every
							// later sub job, whatever its service.
							alreadyCheckService = true;
							// A false return ends this inner loop and, through breakout, the outer
							// loop as well, so no further entries are submitted.
							breakout = !(processJobResults(result, jiList, pl, jobID));
							if (breakout) {
								break;
							}
						}
						if (breakout) {
							break; // out of outer loop too
						}
					} else {
						jobID = CreateUniqueJobID(lastJobID);

						lastJobID = jobID;
						JobParameterList newParms = js.getParams();
						newParms.addElement(new Parameter("display_name", info2.getName(), ParameterType.kString));
						newParms.addElement(new Parameter("ClientIP", clientIP, ParameterType.kString));
						result = SubmitASingleJob(connectionInfo[0], connectionInfo[1],
								js.getServiceName(), info2, newParms,
								true, jobID
						);
						alreadyCheckService = true;

						if (!(processJobResults(result, jiList, pl, jobID))) {
							break;
						}
					}
				} /* for */
				// Sub jobs leave state 0 only if every submission succeeded. After a failure, the
				// ones already stored keep state 0.
				if (result.equals(DMSResult.errNone)) {
					result = MoveBatchJobsToQueued(batchInfo, batchJobID);
				}

				try {
					// The parent's list of SubJobID parameters is stored even when a submission or
					// the queue move failed. A store error here replaces the earlier result.
					iStore.AddRecord(10, pl);
				} catch(BrokerStoreException e) {
                    s_logger.log(Level.SEVERE, e.getMessage(), e);
					result = new DMSResult(DMSResult.errDatabaseError.toString()
							+ e.toString());
				}
			}
		} else if (result.equals(DMSResult.errProviderDongleNotFound)) {
			result = DMSResult.errProviderDongleNotFound;
		}
		// Providers are notified whatever the result, including when privileges were refused.
		NotifyProvidersOfSubmitBatch(jsList);

		return result;
	}

	/**
	 * On success, the ID is added to jiList and to pl as a "SubJobID" parameter. Any failure
	 * returns false, which stops the batch.
	 */
	protected boolean processJobResults(DMSResult status, Vector<JobID> jiList, ParameterList pl, JobID jobID) {
		if (status.equals(DMSResult.errNone)) {
			jiList.addElement(jobID);
			Parameter p = new Parameter("SubJobID");
			p.setType(ParameterType.kString);
			p.setValue(jobID.toString());
			pl.addElement(p);
		} else {
			//upon error, roll back the job records

			int count = jiList.size();
			if (count > 0) {
				for (int j=0;j<count;j++) {
					dbJobInfo criteria = new dbJobInfo();
					criteria.setID(jobID);
					try {
						BrokerStoreRecord[] records = iStore.GetRecords(
								0, criteria, null);
						if ((records != null) && (records.length > 0)) {
							iStore.DeleteRecord(0,
									records[0].GetRecID());
						}
					} catch(Exception e) {
                        s_logger.log(Level.SEVERE, e.getMessage(), e);
						return false;
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds the sub job's parameters from the job's own parameters, adding the profile
	 * parameters that the job does not set already. A profile "priority" parameter sets
	 * the job's priority instead. "Requested Provider", "Retry" and "RetryPriority" are
	 * copied into the job info.
	 */
	protected JobParameterList applyProfileParams(ParameterList profileParams , JobStuff jobStuff, JobInfo2 info2) {
		JobParameterList newJobParams;
		ParameterList paramList = jobStuff.getParams();
		Parameter preferredProvider;
		newJobParams = new JobParameterList();
		newJobParams.Append(paramList);
		Parameter p;

		for (int i=0; i<profileParams.size(); i++) {
			p = profileParams.elementAt(i);

			if (p.getName().compareToIgnoreCase("priority") == 0) {
				// A non-integer priority throws NumberFormatException here, which is not caught.
				// Unparsable Retry and RetryPriority values below are only logged.
				Integer priority = new Integer(p.getValue());
				info2.setPriority(priority);
				// info2 and jobStuff are shared by all sub jobs of one entry, so a profile
				// priority carries over to that entry's later sub jobs.
				jobStuff.setPriority(priority);
				continue;
			}

			if (newJobParams.GetParameter(p.getName()) == null) {
				newJobParams.addElement(p);
			}
		}
		if (newJobParams.GetParameter("display_name") == null) {
			newJobParams.addElement(new Parameter("display_name", info2.getName(), ParameterType.kString));
		}

		preferredProvider = newJobParams.GetParameter("Requested Provider");
		if (preferredProvider != null) {
			info2.setPreferredProvider(preferredProvider.getValue());
		}

		Parameter retryParam = newJobParams.GetParameter("Retry");
		if (retryParam!=null) {
			try {
				s_logger.info("setting info2.setNumOfRetry to "+Integer.parseInt(retryParam.getValue()));
				info2.setNumOfRetry(new SimpleInteger(Integer.parseInt(retryParam.getValue())));
			} catch(NumberFormatException nfe){
				s_logger.log(Level.INFO, "Failed to parse Retry parameter which is "+retryParam.getValue());
			}
		}
		Parameter retryPriorityParam = newJobParams.GetParameter("RetryPriority");
		if (retryPriorityParam!=null) {
			try {
				s_logger.info("setting info2.retryPriorityParam to "+Integer.parseInt(retryPriorityParam.getValue()));
				info2.setRetryPriority(new SimpleInteger(Integer.parseInt(retryPriorityParam.getValue())));
			} catch(NumberFormatException nfe) {
				s_logger.log(Level.INFO, "Failed to parse RetryPriority parameter which is "+retryPriorityParam.getValue());
			}
		}
		return newJobParams;
	}

	public void AddProviderListener(Notifiable n, String name, String cid_string)
	{
		BrokerProviderNotifyThread.addProviderListener(n, name, cid_string);
	}

	public void RemoveProviderListener(String name) {
		LogTimer t = LogStartTime("RemoveProviderListener", name);
		BrokerProviderNotifyThread.removeProviderListener(name);
		LogElapsedTime("RemoveProviderListener", t);
	}

	public void AddUIListener(IUIUpdates ui, String cid_string)
	{
		BrokerInfoUpdateNotifyThread.addUiListener(ui, cid_string);
	}

	public void RemoveUIListener(String cid_string) {
		LogTimer t = LogStartTime("RemoveUIListener", cid_string);

		boolean retval = BrokerInfoUpdateNotifyThread.removeUiListener(cid_string);

		if (!retval) {
			s_logger.info("RemoveUIListener failed to remove listener " +cid_string);
		}
		LogElapsedTime("RemoveUIListener", t);
	}


	/**
	 * Each connected provider gets one notification per batch entry whose service matches its own,
	 * so it may be notified several times.
	 */
	public void NotifyProvidersOfSubmitBatch(JobStuffList jsList) {
		try {
			BrokerStoreRecord[] records = iStore.GetRecords(
					3, null, null);
			if ((records != null) && (records.length > 0)) {

				// We're going to tell each provider that a new batch has been
				// added, so let's just do it in a random order
				Vector<Integer> myproviders = new Vector<Integer>();
				for (int i = 0; i < records.length; i++) {
					myproviders.add(new Integer(i));
				}

				// Indices are drawn without replacement, so every provider record is visited
				// exactly once, in random order.
				Random myRandom = new Random(System.currentTimeMillis());
				while (myproviders.size() > 0)
				{
					int r = myRandom.nextInt(myproviders.size());
					Integer providerIndex = myproviders.elementAt(r);
					myproviders.removeElementAt(r);
					ProviderInfo lookedUpInfo = (ProviderInfo) records[providerIndex.intValue()]
							.GetXMLDoc();
					if (lookedUpInfo != null)
					{
						String serviceName = lookedUpInfo
								.getServiceName();
						String providerName = lookedUpInfo .getProviderName();

						if (IsProviderConnected(serviceName, providerName))
						{
							int subJobCount = jsList.size();
							for(int j=0; j<subJobCount; j++) {
								JobStuff js = jsList.elementAt(j);
								if(0 == (js.getServiceName()).compareTo(serviceName)) {
									NotifyProvider(providerName, 1);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
            s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Queues an info update for the UI listeners; batch parent jobs (IDs starting with "B") are skipped.
	 *
	 * @return always true
	 */
	private boolean NotifyAllUIs(Object info) {

		// Only a copy of a JobInfo is queued, and batch parent jobs are never queued.
		if (info instanceof JobInfo) {
			JobInfo jinfo = new JobInfo();
			jinfo.copy((JobInfo) info);
			String jid = jinfo.getID().iID;
			if (jid.substring(0, 1).compareTo("B") == 0) {
				return true;
			}
			if (BrokerInfoUpdateNotifyThread != null) {
				BrokerInfoUpdateNotifyThread.addInfoUpdateToQueue(jinfo);
				return true;
			}
		}
		if (BrokerInfoUpdateNotifyThread != null) {
			BrokerInfoUpdateNotifyThread.addInfoUpdateToQueue(info);
		}
		return true;
	}



	/**
	 * @param sProviderName the provider to notify.
	 * @param nReason the reason code of the notification.
	 * @return always true
	 */
	private boolean NotifyProvider(String sProviderName, int nReason) {
		BrokerProviderNotifyThread.addProviderNotificationToQueue(sProviderName, nReason);
		return true;
	}

	/**
	 * Moves the sub jobs of a batch to the Queued state. With a SQL store this is done by a
	 * stored procedure and the UIs are notified of each sub job; otherwise each sub job's state
	 * is changed one by one.
	 *
	 * @param batchInfo
	 * @param batchJobID
	 * @return the result of the operation
	 */
	private DMSResult MoveBatchJobsToQueued(JobInfo batchInfo, JobID batchJobID) {
		s_logger.info("MoveBatchJobsToQueued JobID = "+batchJobID.toString());
		DMSResult result = DMSResult.errNone;

		try {
			if (iStore instanceof SQLBrokerStore) {
				// In state 4 the stored procedure is skipped, but the UIs are still notified of
				// every sub job.
				if (batchInfo.getState() != 4) {
					SQLBrokerStore sqlStore = (SQLBrokerStore) iStore;
					sqlStore.spMoveBatchJobsToQueued(batchJobID.toString(), new Date().getTime());
				}
				BrokerStoreRecord[] subJobs = LookUpJobsForBatchID(batchJobID);
				if (subJobs != null) {
					JobInfo aJobInfo;
					for (int i = 0; i < subJobs.length && result.equals(DMSResult.errNone); i++) {
						aJobInfo = (JobInfo)subJobs[i].GetXMLDoc();
						NotifyAllUIs(aJobInfo);
						aJobInfo.copy(aJobInfo);
					}
				}
			}
		} catch (BrokerStoreException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
			result = new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}

		try {
			// Outside SQL stores, each sub job's state is changed in turn, stopping at the first
			// failure. Sub jobs already moved stay in state 1.
			if (!(iStore instanceof SQLBrokerStore)) {
				BrokerStoreRecord[] subJobs = LookUpJobsForBatchID(batchJobID);
				if (subJobs != null) {
					JobInfo aJobInfo;
					int aJobIndex;
					for (int i = 0; i < subJobs.length && result.equals(DMSResult.errNone); i++) {
						aJobInfo = (JobInfo)subJobs[i].GetXMLDoc();
						aJobIndex = subJobs[i].GetRecID();
						result = ChangeJobState(aJobInfo, aJobIndex,
								1, false);
					}
				}
			}
		} catch (BrokerStoreException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
			result = new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}

		return result;
	}
}
