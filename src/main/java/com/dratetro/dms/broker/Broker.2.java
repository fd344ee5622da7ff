package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.upgrade.ServiceUpgraderBroker;
import com.dratetro.dms.upgrade.ServiceVersionUtil;
import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.DMSPopUpMessage;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.utils.AvMail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages
{
	static String brokerMachineName = "localhost";

	protected IBrokerStore	iStore;
	private static String	EOL = System.getProperty("line.separator");

	private BrokerProviderNotificationThread BrokerProviderNotifyThread = null;
	private BrokerInfoUpdateNotificationThread BrokerInfoUpdateNotifyThread = null;

	// Logging
    private static final Logger s_logger = Logger.getLogger(Broker.class.getPackage().getName());
    
    // Email notifier
    BrokerEmailNotifier emailNotifier = null;

    private StringBuffer BuildJobDescription(JobInfo info, StringBuffer appendTo, int indentLevel)
	{
		if (info != null)
		{
			if (appendTo == null)
				appendTo = new StringBuffer();

			String name = info.getName();
			// A null or empty name shows only "(ID)" followed by the ID.
			if (name != null && !name.equals(""))
			{
				name += " (ID: " + info.getID().toString() + ")";
			}
			else
				name = "(ID)" + info.getID().toString();

			AppendLine(appendTo,"Job:\t\t" + name, indentLevel);
			AppendLine(appendTo,"Service:\t" + HandleNA(TranslateService(info.getService())), indentLevel);
			AppendLine(appendTo,"Submitted By:\t" + HandleNA(info.getUser()), indentLevel);
			AppendLine(appendTo,"Processed By:\t" + HandleNA(info.getProvider()), indentLevel);
			AppendLine(appendTo,"Submitted At:\t" + HandleNA(FormatDate(info.getSubmitTime())), indentLevel);
			AppendLine(appendTo,"Started At:\t" + HandleNA(FormatDate(info.getStartTime())), indentLevel);
			AppendLine(appendTo,"Completed At:\t" + HandleNA(FormatDate(info.getCompleteTime())), indentLevel);

			String stateString;

			// The error and complete checks come before the numeric range check, so those states
			// get their fixed labels and detail lines.
			if (JobIsInErrorState(info))
			{
				stateString = JobInfo.kStateNames[4];
				AppendLine(appendTo,"State:\t\t" + stateString, indentLevel);
				// output error message
				JobError error = info.getJobError();
				if (error != null)
				{
					String msg = error.toString();
					AppendLine(appendTo,"Error Message:\t" + HandleNA(msg), indentLevel);
				}
			}
			else if (JobIsInCompleteState(info))
			{
				stateString = JobInfo.kStateNames[3];
				AppendLine(appendTo,"State:\t" + stateString, indentLevel);
				// output status detail, etc
				JobStatus js = info.getJobStatus();
				if (js != null)
				{
					String jobStatusDetail = js.getStatusDetail();
					if (jobStatusDetail != null && !jobStatusDetail.equals(""))
					{
						AppendLine(appendTo,"Status:\t" + jobStatusDetail, indentLevel);
					}
				}
			}
			else
			{
				int state = info.getState();
				// Only indexes 0 through 6 are read from kStateNames, which keeps the array access
				// in range.
				if (state >= 0 && state <= 6)
					stateString = JobInfo.kStateNames[state];
				else
					stateString = "Unknown";

				AppendLine(appendTo,"State:\t" + stateString, indentLevel);
			}

			// for batches look up sub jobs' info
			if(info.getService().equals("com.dratetro.dms.Batch"))
			{
				JobParameterList params = new JobParameterList();
				int paramIndex = LookUpJobParams(info.getID(), params);
				if (paramIndex != -1)
				{
					int subJobCount = params.CountInstances("SubJobID");
					if (subJobCount > 0)
					{
						AppendLine(appendTo, "", indentLevel);
						AppendLine(appendTo, "This is a batch job with " + subJobCount + " component jobs:", indentLevel);
						AppendLine(appendTo, "", indentLevel);

						for (int i=0; i<subJobCount; i++)
						{
							Parameter jobIDParam = params.GetParameter("SubJobID", i);

							if (jobIDParam != null)
							{
								String subIDString = jobIDParam.getValue();

								if (subIDString != null)
								{
									JobID subID = new JobID(subIDString);
									JobInfo subInfo = new JobInfo();
									int subIndex = LookUpJobInfo(subID, subInfo);

									if (subIndex >= 0)
									{
										// Sub jobs are written into the same buffer one indent
										// level deeper. A sub job that cannot be found is skipped.
										BuildJobDescription(subInfo, appendTo, indentLevel + 1);
									}


								}
							}
						}
					}
				}
			}

			AppendLine(appendTo, "", indentLevel);
		}

		// With null info this returns appendTo unchanged, which may be null.
		return appendTo;
	}

	private static String GetBrokerMachine()
	{
		// The name is cached in a static field after the first successful lookup. If the lookup
		// fails, the name stays "localhost" and the lookup is tried again on the next call.
		if (brokerMachineName.equals("localhost"))
		{
			String result = "";
			InetAddress address;

			try
			{
				address = InetAddress.getLocalHost();
				if (address != null)
				{
					result = address.getHostName();
					// If the host name is empty, the textual IP address is used instead.
					if (result == null || result.equals(""))
						brokerMachineName = address.getHostAddress();
					else
						brokerMachineName = result;
				}
			}
			catch (UnknownHostException e)
			{
				s_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		return brokerMachineName;
	}

	private String BuildNotificationString(boolean isAnError, JobInfo info)
	{
		StringBuffer message  = new StringBuffer();

		StringBuffer jobDescription = BuildJobDescription(info);

		message.append(jobDescription);
		message.append(EOL);

		return message.toString();
	}

	private String getNotifyName(JobInfo info){
		String jobName = info.getName();

		if (jobName == null || jobName.equals("")){
			jobName = "(ID)" + info.getID().toString();
		}
		return jobName ;
	}

	private void SendEMail(String address, String subject, String message)
	{
		s_logger.info("SendEMail(" + address + "," + subject + "," + message + ")");
		String host = System.getProperty("com.dratetro.dms.broker.smtp.server");
		String username = System.getProperty("com.dratetro.dms.broker.smtp.username");
		String password = System.getProperty("com.dratetro.dms.broker.smtp.password");
		String fromAddress = System.getProperty("com.dratetro.dms.broker.from.address");

		// Both the SMTP host and the from address are required. Username and password are passed
		// on even when null.
		if (host == null || host.equals("") || fromAddress == null || fromAddress.equals(""))
		{
			s_logger.info("Cannot send e-mail notification \"" + subject + "\"--please configure the Broker's settings first.");
		}
		else if (address == null || address.equals(""))
		{
			s_logger.info("Cannot send e-mail notificaiton \"" + subject + "\"--the notify address is invalid");
		}
		else
		{
			try
			{
				AvMail mailer = new AvMail(host, username, password);
				if (!mailer.Send(fromAddress, address, subject, message))
				{
					s_logger.info("Cannot send e-mail notification \"" + subject + "\"--error: " + mailer.getError());
				}
			}
			catch(Throwable t)
			{
				s_logger.log(Level.SEVERE, t.getMessage(), t);
				t.printStackTrace();
			}
		}
	}

	private void SendPopUp(String address, String subject, String message)
	{
		DMSPopUpMessage.Send(address, subject, message);
	}

	//Determine if email notifications should be triggered
	boolean isEmailNotificationTriggered(String service, boolean isError) {
		return !service.equalsIgnoreCase("com.dratetro.dms.Batch") && isError;
	}

	private void NotifyStateChange(JobInfo info)
	{
		if(info == null)
		{
			return;
		}

		// jobs that are part of a batch
		JobID batchID = info.getBatchID();
		// The enclosing batch is updated before any notification is sent for this job.
		if (batchID != null)
			NotifyBatchOfJobStateChange(batchID, info);

		// individual jobs
		NotifyInfo notify = info.getNotify();
		// When a broker-wide notifier exists, the job's own notify settings are never used. That
		// notifier sends only for errors, and never for batch jobs.
		if (null != emailNotifier) {
		    String service = info.iService;
			boolean isError = JobIsInErrorState(info);
			if (isEmailNotificationTriggered(service,isError)) {
				String notifyName = getNotifyName(info);

				String stateString = isError ? "Error: " : "Complete: ";
				String subject = "Job " + stateString + notifyName;
				String message = BuildNotificationString(isError, info);

				emailNotifier.execute(subject,message);
			}
		}else if (notify != null){
			boolean isError = JobIsInErrorState(info);
			boolean isComplete = JobIsInCompleteState(info);

			if ((isError && notify.notifyOnErrors()) || (isComplete && notify.notifyOnCompletion()))
			{
				int notifyType = notify.getType();
				// A notify type of 0 sends nothing. Type 1 sends e-mail, type 2 sends a pop-up,
				// and any other type is logged.
				if (notifyType != 0){
					String id = info.getID().toString();
					String notifyName = getNotifyName(info);

					String stateString = isError ? "Error: " : "Complete: ";
					String subject = "Avid Interplay Production Services Notification -- Job " + stateString + notifyName;
					String message = BuildNotificationString(isError, info);
					String address = notify.getAddress();

					switch (notifyType)
					{
					case 1:
						SendEMail(address, subject, message);
						break;
					case 2:
						SendPopUp(address, subject, message);
						break;
					default:
						Log("Failed to send notification about job " + id + " due to unsupported notification type: " + notifyType);
						break;
					}
				}
			}
		}
	}

	private double CalculatePercentDone(JobID batchID, JobInfo subJobInfo)
	{
		// A SQL store computes the percentage itself, so the caller's subJobInfo is not consulted
		// on this path.
		if (iStore instanceof SQLBrokerStore)
		{
			SQLBrokerStore sqlStore = (SQLBrokerStore)iStore;
			double result = sqlStore.spCalculateBatchPercentageDone(batchID.toString(),null);
			return result;
		}

		// batch percent done is the share of sub jobs that are finished;
		// the passed subJobInfo may be newer than what the store holds
		double result = 0.0;			// result percent done

		int subJobCount = 0;			// total subjobs
		int subJobsDone = 0;			// sub jobs done or errored

		JobID subJobID = null;

		if(subJobInfo != null)
		{
			subJobID = subJobInfo.getID();
		}

		JobParameterList params = new JobParameterList();
		int paramIndex = LookUpJobParams(batchID, params);

		if (paramIndex != -1)
		{
			subJobCount = params.CountInstances("SubJobID");
			if (subJobCount > 0)
			{
				for (int i=0; i<subJobCount; i++)
				{
					Parameter jobIDParam = params.GetParameter("SubJobID", i);

					// get the subJob info
					if (jobIDParam != null)
					{
						String jobIDString = jobIDParam.getValue();

						if (jobIDString != null)
						{
							JobID id = new JobID(jobIDString);
							JobInfo jobInfo = new JobInfo();
							paramIndex = LookUpJobInfo(id, jobInfo);

							if (paramIndex >= 0)
							{
								int subJobState = jobInfo.getState();

								// the passed subJobInfo is most probably
								// holding the most up to date "truth" about
								// the subjob state but we can't count on it
								if(subJobID != null && id.compareTo(subJobID) == 0)
								{
									subJobState = subJobInfo.getState();
								}

								// States 3, 4, 6 and 1000 all count as finished. For example, 3
								// finished of 4 sub jobs gives 100.0 * 3 / 4 = 75.0.
								if (subJobState == 3 ||
									subJobState == 4 ||
									subJobState == 6 ||
									subJobState == 1000)
								{
									subJobsDone++;
								}
							}
						}
					}
				}
			}
		}

		// A batch with no sub jobs, or with no parameter record, reports 0.0 rather than dividing
		// by zero.
		if(subJobCount != 0)
		{
			result = (100.0 * (double)subJobsDone)/(double)subJobCount;
		}

		return result;
	}

	private void NotifyBatchOfJobStateChange(JobID batchID, JobInfo jobInfo)
	{
		JobInfo batchInfo = new JobInfo();

		int batchIndex = LookUpJobInfo(batchID, batchInfo);
		if (batchIndex >= 0)
		{
			int jobState = jobInfo.getState();
			int oldBatchState = batchInfo.getState();
			// Zero means the batch state stays as it is; only a nonzero value leads to a write.
			int newBatchState = 0;
			double percentDone = CalculatePercentDone(batchID, jobInfo);

			// the percent done set here is stored by ChangeJobState

			if(batchInfo.iStatus == null)
			{
				// makes sure we don't null ptr when we set % done below
				batchInfo.iStatus = new JobStatus();
			}

			batchInfo.iStatus.iPercentDone = percentDone;

			if (JobIsInCompleteState(jobInfo))
			{
				// The batch completes only when every sub job is finished, so the last sub job to
				// complete moves it to state 3.
				if (percentDone >= 100.0)
					newBatchState = 3;
			}
			else if (JobIsInErrorState(jobInfo))
			{
				// The batch moves to error only once; later sub job errors leave it as it is.
				if (oldBatchState != 4)
					newBatchState = 4;
			}
			else if (jobState == 2 && (oldBatchState == 1))
			{
				newBatchState = 2;
			}

			// Recurse only if the change was a state change
			if (newBatchState != 0)
			{
				// This notifies the batch's own relatives, so a batch that belongs to another
				// batch passes the change up the chain.
				ChangeJobState(batchInfo, batchIndex, newBatchState, true);
			}
		}
	}

	private DMSResult ChangeJobState(JobInfo job, int jobRecID, int state, boolean updateAllRelatives)
	{
		s_logger.info("ChangeJobState(" + job + "," + jobRecID + "," + state + "," + updateAllRelatives + ")");
		DMSResult result = DMSResult.errNone;
		int lastState = job.getState();
		Date now = new Date();
		long nowtime = now.getTime();
		JobInfo jobInfo = job;

		// Build the dbJobInfo record to be stored
		dbJobInfo jb = new dbJobInfo(jobInfo, true);

		// Make any additional changes based on state changed to
		switch (state)
		{
		case 1:
			// Going back to state 1 from a later state clears the start time, completion time,
			// status, error and provider, so a rerun starts from an empty record.
			if (lastState > 1)
			{
				jb.setJobStatus(null);
				jb.setJobError(null);
				jb.setStartTime(null);
				jb.setCompleteTime(null);
				jb.setProvider(null);
			}
			break;

		case 2:
			jb.setField("iStartTime", "" + nowtime);
			break;

		case 3:
			jb.setField("iCompleteTime", "" + nowtime);
			if (jobInfo.iStatus != null)
				jb.setField("iPercentDone", "100.0");

			break;

		case 4:
			// an errored job keeps the error held by its job info
			jb.setField("iCompleteTime", "" + nowtime);
			jb.setJobError(jobInfo.getJobError());
			break;

		case 6:
			if(jobInfo.iStatus != null)
				jb.setField("iPercentDone", "0.0");
			break;

		default:
			break;
		}

		jb.setState(state);
		jb.setStateTime(now);

		try
		{
			// Commit to the database
			result = DMSResult.errNone;
			iStore.UpdateRecord(0, jobRecID, jb);

			if (updateAllRelatives)
			{
				NotifyStateChange(jb);
			}

			// Jobs whose results are ignored get a second write to state 1000 after the
			// notifications, so those notifications still see the finished state 3 or 4.
			if (jobInfo.getIgnoreResults() && (state == 3 || state == 4))
			{
				jb = new dbJobInfo(jobInfo);
				jb.setState(1000);
				iStore.UpdateRecord(0, jobRecID, jb);
			}
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, e.getMessage(), e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}

		// This reloads the stored record and copies it into the caller's job, so the caller sees
		// what was written, including the changes above. It also runs when the store update
		// failed.
		JobInfo newInfo = new JobInfo();
		LookUpJobInfo(jobInfo.getID(), newInfo);
		NotifyAllUIs(newInfo);
		jobInfo.copy(newInfo);

		// Done
		return result;
	}

	private void RepairJob(JobID jobID)
	{
		if (jobID != null)
		{
			boolean sucess = false;
			s_logger.info("RepairJob Invoked to fix: " + jobID.toString());

			dbJobInfo criteria = new dbJobInfo();
			criteria.setID(jobID);

			try
			{
				BrokerStoreRecord[] records = iStore.GetRecords(0, criteria, null);

				// Check for duplicate IDs
				if (records != null && records.length > 1)
				{
					s_logger.info("  This is a Duplicate ID");
					BrokerStoreRecord record1 = records[0];
					BrokerStoreRecord record2 = records[1];

					JobInfo info1 = (JobInfo) record1.GetXMLDoc();
					JobInfo info2 = (JobInfo) record2.GetXMLDoc();

					int state1 = info1.getState();
					int state2 = info2.getState();

					// IF the 1st was in the init state delete the 2nd,
					// If outside of init state delete the 1st
					if(state1 != 1){
						iStore.DeleteRecord(0,record1.GetRecID());
						sucess = true;
					}

					if(state1 == state2 || state2 != 1){
						iStore.DeleteRecord(0,record2.GetRecID());
						sucess = true;
					}
				}
			}
			catch (Exception e)
			{
				s_logger.log(Level.SEVERE, e.getMessage(), e);
			}

			if(sucess){
				s_logger.info("RepairJob believes it has sucessfully fixed the problem!");
			}
		}
	}

	String readSDFData(File sdfFile) {
		String fileData = "";
		BufferedReader inputStream = null;
		FileReader fr = null;
		try {
    		    fr = new FileReader(sdfFile);
    		    inputStream = new BufferedReader(fr);
    			String currentLine="";
    			while( null != (currentLine = inputStream.readLine())) {
    				// Lines are trimmed and joined with no separator. If reading fails partway,
    				// the text read so far is returned; if the file cannot be opened, an empty
    				// string is returned.
    				fileData += currentLine.trim();
    			}
    		} catch (Exception e) {
    			s_logger.log(Level.SEVERE, e.getMessage(), e);
    		} finally {
    			try {
    				if (null != fr) {
    					fr.close();
    				}
    				if (null != inputStream) {
    					inputStream.close();
    				}
    			} catch (Exception e) {
    				s_logger.log(Level.SEVERE, e.getMessage(), e);
    			}
    		}
		return fileData;
	}
	
	private boolean isServiceUpgradeNeeded(ServiceInfo info) {
		if (info != null) {
			ServiceInfo oldInfo = new ServiceInfo();
			if (ServiceExists(info.getName(), oldInfo)) {
				DMSResult result = ServiceVersionUtil.toDMSResult(oldInfo, info);
				if (result.equals(DMSResult.errLowerVersionServiceExists)) {
					return true;
				}
			}
		}
		return false;
	}

	private void autoRegisterServices(){
		File file = new File("./sdf");
		SDFFilenameFilter filter = new SDFFilenameFilter();
		// The directory is relative to the working directory; listFiles returns null when it does
		// not exist.
		File files[] = file.listFiles(filter);
		
		// no directory
		if (files == null) return;
		
		for (int i = 0; i <files.length ;i++ ){
			File f = files[i];
			if(f.isFile()){
				s_logger.info("Auto Registering SDF: " + f.getAbsolutePath());
				String svcXMLString = readSDFData(f);
				ServiceDefinition sd = null;
				ServiceInfo info = null;
				boolean needsUpgrade = false;
				try {
					sd = parseServiceDefFromString(svcXMLString);
					if(null == sd){
						s_logger.log(Level.SEVERE,"Failed to read SDF from " + f.getPath());
					}else {
						info = sd.getInfo();
						// The version check must run before AddServiceHelper, so it compares
						// against the service that was registered before this file.
						needsUpgrade = isServiceUpgradeNeeded(info);
						DMSResult r = AddServiceHelper(BrokerInternalConnectionID.BROKER_INTERNAL_ID, sd);
						if (!r.equals(DMSResult.errNone)) {
							s_logger.fine("Failed to add service, error=" + r);
						}
						if (needsUpgrade) {
							s_logger.info("Auto Upgrading Service: " + info.getName() );
							Log("Auto Upgrading Service: " + info.getName() );
							ServiceUpgraderBroker upgrader = new ServiceUpgraderBroker(this, this, info.getName());
							upgrader.resolveProfiles();
						}
					}
				} catch (BadDMSXMLException e) {
					s_logger.log(Level.SEVERE,"Failed to read SDF from " + f.getPath(),e);
				}
			}
		}
	}
	
	private static class SDFFilenameFilter implements FilenameFilter{

		@Override
		public boolean accept(File dir, String name) {
			// The extension match ignores case, so ".SDF" files are accepted too.
			if(name.toLowerCase().endsWith(".sdf")){
				return true;
			}
			return false;
		}
		
	}
	
	void setupEmailNotification() {
		String toAddr = System.getProperty("com.dratetro.dms.broker.email.to.address");
		s_logger.info("setupEmailNotification, toAddr=" + toAddr);
		// Only the recipient address is required here; missing SMTP settings are passed through as
		// null.
		if (isAddrDefined(toAddr)) {
			String host = System.getProperty("com.dratetro.dms.broker.smtp.server");
			String username = System.getProperty("com.dratetro.dms.broker.smtp.username");
			String password = System.getProperty("com.dratetro.dms.broker.smtp.password");
			String fromAddress = System.getProperty("com.dratetro.dms.broker.from.address");
			emailNotifier = new BrokerEmailNotifier(host,username,password,fromAddress,toAddr);
		}
	}

	protected boolean isAddrDefined(String toAddr) {
		return toAddr != null && !toAddr.isEmpty();
	}
	
	public Broker()
	{
		// If building the store fails, connection cleanup, service auto-registration and e-mail
		// setup are all skipped.
		try
		{
			// creates the corect store type
		    BuildStore(false);

		    kickoffConnectionCleanup();
			
			autoRegisterServices();
			
			setupEmailNotification();
		}
		catch (BrokerStoreException e)
		{
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	protected void kickoffConnectionCleanup(){
		new ConnectionCleanup(this);
	}
	
	/**
	 * This constructor never auto-registers services or sets up the e-mail notifier.
	 */
	public Broker(boolean useHSQL)
	{
		try
		{
		    BuildStore(useHSQL);
		    kickoffConnectionCleanup();
		}
		catch (BrokerStoreException e)
		{
		    s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}


	public void initThreads() throws SecurityException, IllegalThreadStateException{

		BrokerProviderNotifyThread = new BrokerProviderNotificationThread();
		BrokerInfoUpdateNotifyThread = new BrokerInfoUpdateNotificationThread(this);

		BrokerProviderNotifyThread.start();
		BrokerInfoUpdateNotifyThread.start();
	}

}
