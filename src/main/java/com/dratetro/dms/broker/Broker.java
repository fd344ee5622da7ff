package com.dratetro.dms.broker;

import com.dratetro.dms.broker.storage.BrokerStore;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.SimpleInteger;
import com.dratetro.dms.utils.fd.JXDKResolutionRetrieverInterface;
import com.dratetro.dms.utils.interplayconnection.InterplayConnectionInterface;
import com.dratetro.utils.IniFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages {

	public static final String Parameter_Retry = "Retry";
	public static final String Parameter_RetryPriority = "RetryPriority";
	public static final String Parameter_RequestedProvider = "Requested Provider";
	private static final int VALIDATION_ADMIN = 6;
	private static final int VALIDATION_ADMIN_SELF = 5;
	private static final int VALIDATION_PROVIDER = 4;
	private static final int VALIDATION_SELF = 3;
	private static final int VALIDATION_USER = 2;
	private static final int VALIDATION_ANY = 1;
	private static final int VALIDATION_NONE = 0;
	private static final String kJobIDSeparator = ".";
	private static final boolean kIgnoreRelatives = false;
	private static final boolean kUpdateRelatives = true;
	static final String PSE_NOT_LICENSED = "Production Services Engine is not licensed";
	static final DMSResult errNotLicensed = new DMSResult("Production Services Engine is not licensed");
	private static final String STA = "com.dratetro.dms.sendtoarchive";
	private static final String STB = "com.dratetro.dms.sendtobrowse";
	private static final String DS = "DSRP";
	private static final String TRANSCODE = "com.dratetro.dms.transcode";
	private static final String proEncode = "com.dratetro.dms.dmes";
	private static final String ORCHESTRATION = "com.dratetro.dms.MSAutomation";
	private static final String STP = "com.dratetro.dms.sendtoprotools";
	private static final String ARCHIVE = "com.dratetro.dms.archive";
	private static final String RESTORE = "com.dratetro.dms.restore";
	private static final String MIXDOWN = "com.dratetro.dms.MixDownService";
	private static final String EXPORTTOHARRISSERVICE = "com.dratetro.dms.exporttoharrisservice";
	private static final String DEMOSERVICE = "com.dratetro.dms.demoservice";
	public static final String LOCAL_HOST = "localhost";
	public static final String All_Jobs = "ALL";
	/**
	 * 5 minutes in milliseconds.
	 */
	private static final long kHeartBeatTimeOut = 1000 * 60 * 5;
	static final String CLIENT_IP_PARAMETER = "ClientIP";

	protected static final String BATCH_SERVICE = "com.dratetro.dms.Batch";

	private static final String SUNDANCE_SERVICE = "com.dratetro.dms.exporttosundance";
	private static final String LONGGOPEXPORT = "com.dratetro.dms.longgopexport";
	private static final String INTERPLAYPARK = "com.dratetro.dms.InterplayParkService";
	private static final String INTERPLAYPARKRESTORE = "com.dratetro.dms.ParkRestoreService";


	private static final String MOVEMEDIA = "com.dratetro.dms.MoveMedia";
	private static final String COPYMEDIA = "com.dratetro.dms.CopyMedia";
	private static final String NEARLINEARCHIVE = "com.dratetro.dms.NearlineArchive";
	private static final String NEARLINERESTORE = "com.dratetro.dms.NearlineRestore";
	private static final String PUBLISHING = "com.dratetro.dms.PubService";
	protected static final String PARTAILTRANSFER = "com.dratetro.dms.PTFService";
	private static final String CONSOLIDATE = "com.dratetro.dms.consolidateservice";
	private static final String TMSERVICE = "com.dratetro.dms.TransferService";
	protected static final String TRANSCODESERVICE = "com.dratetro.dms.transcodeservice";
	/**
	 * Same service name as TRANSCODESERVICE, so checks against either constant match the same
	 * service.
	 */
	protected static final String AVIDEDITORTRANSCODESERVICE = "com.dratetro.dms.transcodeservice";


	static String brokerMachineName = "localhost";	

	public static final String BrokerName = "Avid Interplay Production Services Engine";
	protected IBrokerStore iStore;

	private static final int VERSION_MAJOR_REVISION = 2;
	private static final int VERSION_MINOR_REVISION = 0;
	/**
	 * Builds "AVID DMS Broker Version 2.0". The char '.' is appended as text because the left
	 * operand is already a String.
	 */
	static final String VERSION_INFO = "AVID DMS Broker Version " + VERSION_MAJOR_REVISION + '.' + VERSION_MINOR_REVISION;

	private static String EOL = System.getProperty("line.separator");

	private Hashtable<String, String> iServiceNameHash = null;

	private final static short PP_DELETE_PROVIDER = 1;
	private final static short PP_ADD_PROVIDER_CONNECTION = 2;
	private final static short PP_REMOVE_PROVIDER_CONNECTION = 3;

	private BrokerProviderNotificationThread BrokerProviderNotifyThread = null;
	private BrokerInfoUpdateNotificationThread BrokerInfoUpdateNotifyThread = null;


	private IniFile m_IniFile = null;

	/**
	 * Keyed by ConnectionID.getID(). Connections live only in memory, not in the store's
	 * connection table.
	 */
	private ConcurrentHashMap<String, ConnectionInfo2> connectionMap = new ConcurrentHashMap<String, ConnectionInfo2>();

	private static final Logger s_logger = Logger.getLogger(Broker.class.getPackage().getName());

	private static final Level TIMING_LOG_LEVEL = Level.INFO;

	public class LogTimer
	{
		public long startTime = 0;

		public ConnectionID id = null;

		public ConnectionInfo2 ci = null;

		public String listenerName = "";
	}

	private LogTimer LogStartTime(String prefix, ConnectionID id)
	{
		// Unlike the other overloads, this one always returns a timer. When timing is disabled its
		// startTime stays 0, but print drops the message at the same level, so nothing is logged.
		LogTimer timer = new LogTimer();

		if (s_logger.isLoggable(TIMING_LOG_LEVEL))
		{
			try
			{
				timer.startTime = System.currentTimeMillis();

				timer.id = id;

				timer.ci = new ConnectionInfo2();

				if (timer.id != null)
				{			
					// no need to log the results, we just want the connection info
					LookUpConnection(timer.id, timer.ci);
				}
				else
				{
					print("TIMING - " + prefix + ": LogStartTime connection ID is null");
				}
			}
			catch (Throwable t)
			{
				s_logger.log(Level.SEVERE, t.getMessage(), t);
				print("TIMING - " + prefix + ": Caught exception in connection lookup = " + t.getMessage());
			}
		}

		return timer;
	}

	/**
	 * Returns null when timing is disabled. LogElapsedTime ignores a null timer.
	 */
	private LogTimer LogStartTime(String prefix, ConnectionInfo2 ci)
	{
		LogTimer timer = null;

		if (s_logger.isLoggable(TIMING_LOG_LEVEL))
		{
			timer = new LogTimer();

			timer.startTime = System.currentTimeMillis();

			timer.id = ci.getConnectionInfo().iID;

			timer.ci = ci;
		}

		return timer;
	}

	private LogTimer LogStartTime(String prefix, String name)
	{
		LogTimer timer = null;

		if (s_logger.isLoggable(TIMING_LOG_LEVEL))
		{
			timer = new LogTimer();

			timer.startTime = System.currentTimeMillis();

			timer.listenerName = name;
		}

		return timer;
	}

	private LogTimer LogStartTime()
	{
		LogTimer timer = null;

		if (s_logger.isLoggable(TIMING_LOG_LEVEL))
		{
			timer = new LogTimer();

			timer.startTime = System.currentTimeMillis();
		}

		return timer;
	}

	private void LogElapsedTime(String prefix, LogTimer timer)
	{
		if (timer != null)
		{
			try
			{
				long endTime = System.currentTimeMillis();				

				ConnectionInfo2 ciInfo2 = timer.ci;

				if (ciInfo2 != null)
				{
					ConnectionInfo info = ciInfo2.getConnectionInfo();
					// Type 1 is logged as USER and every other type as PROVIDER.
					print("TIMING - " + prefix + ": Connection(" + timer.id + ") RealIP(" + ciInfo2.getClientIP() + ") Machine(" + info.getMachineIP() + "," + timer.ci.getConnectionInfo().getMachine() + ") Type(" + (info.getType() == 1 ? "USER" : "PROVIDER") + ") Elapsed(" + (endTime - timer.startTime) + "ms)");
				}
				else if (timer.listenerName != null && timer.listenerName.length() > 0)
				{
					print("TIMING - " + prefix + ": Listener(" + timer.listenerName + ") Elapsed(" + (endTime - timer.startTime) + "ms)");					
				}
				else
				{			    
					print("TIMING - " + prefix + ": Connection(" + timer.id + ") Machine(Unavailable) Type(Unavailable) Elapsed(" + (endTime - timer.startTime) + "ms)");
				}
			}
			catch (Throwable t) 
			{
				s_logger.log(Level.SEVERE, t.getMessage(), t);
			}
		}
	}

	private void LogOperationElapsedTime(String prefix, LogTimer timer)
	{
		if (timer != null)
		{
			try
			{
				long endTime = System.currentTimeMillis();				
				print("TIMING - " + prefix + ": Connection(NA) Machine(NA) Type(NA) Elapsed(" + (endTime - timer.startTime) + "ms)");
			}
			catch (Throwable t) 
			{
				s_logger.log(Level.SEVERE, t.getMessage(), t);
			}
		}
	}

	private void print(String msg)
	{
		s_logger.log(TIMING_LOG_LEVEL, msg);
	}

	/**
	 * The modal dialog blocks until it is dismissed. The process then exits with status 0 even
	 * though this is a failure.
	 */
	protected void FailToConnectToDBAndExit() {
		Log("Database could not be contacted. Please check your DB configuration and restart Production Services Engine.");
		JOptionPane.showMessageDialog(null, "The Media Services Database could not be contacted. Please check your DB configuration - Production Services Engine cannot continue", "Production Services Engine Critical Startup error", JOptionPane.ERROR_MESSAGE);
		System.exit(0);
	}

	/**
	 * Runs only while iStore is null, so a second call after a successful build does nothing.
	 */
	protected void BuildStore(boolean useHSQL) throws BrokerStoreException
	{
		if(iStore == null)
		{
			try
			{         
				initBrokerStore(useHSQL);

				if (iStore != null)
				{
					//check whether to clean start or not.
					String cs = System.getProperty("com.dratetro.dms.broker.db.CleanStart");
					boolean cleanStart= false;
					// Only the exact, case-sensitive value "Y" requests a clean start.
					if (cs != null && cs.equals("Y")) {
						cleanStart= true;
					}
					
					s_logger.info("Starting Broker Store session...(cleanStart=" + cleanStart + ")" ); 
					iStore.StartSession(cleanStart);

					// clean up Connections Table (table 1)

					BrokerStoreRecord[] d;
					s_logger.info("start deletion of Connection table");
					d = iStore.GetRecords(1, null, null);
					if (d != null && d.length != 0)
					{
						for (int i=0; i < d.length; i++)
						{
							int index = d[i].GetRecID();
							iStore.DeleteRecord(1, index);
						}
					}
					s_logger.info("Finished deletion of Connection table");

					// With the SQL store the profile table is reset by the store itself. Other
					// stores get the per-record reset below.
					if (iStore instanceof SQLBrokerStore)
					{
						((SQLBrokerStore)iStore).initializeProfileTable();
					}
					else
					{
						d = null;
						//clean up conectedProviderNames list in ProfileTables (table 12)
						try {
							d = iStore.GetRecords(12, null, null);
						} catch (Exception e) {
							e.printStackTrace();
							Log("GetProfileTable", e);
						}

						if (d != null && d.length != 0)
						{
							for (int j=0; j < d.length; j++)
							{
								dbProfile lookedUpProfile = new dbProfile((Profile)d[j].GetXMLDoc());
								int index = d[j].GetRecID();
								// clear the CompatibleConnectedProviders, and ConnectedProviderNames

								lookedUpProfile.iCompatibleConnectedProviders = new SimpleInteger(0);
								lookedUpProfile.iConnectedProviderNames = "";

								iStore.UpdateRecord(12, index, new dbProfile(lookedUpProfile, true));
							}
						}
					}
					s_logger.info("Started Broker Store session successfully"); 
				}
				else
				{
					FailToConnectToDBAndExit();
				}
			}
			catch (BrokerStoreException e)
			{ 
				s_logger.log(Level.SEVERE,e.getMessage(),e);
				throw e;
			}
		}    
	}

	protected void initBrokerStore(boolean useHSQL) 
	{
		String path = System.getProperty("com.dratetro.dms.broker.db.MachineName");

		s_logger.info("Creating Broker Store - path = " + path ); 

		String db = path + "/dmsdb";

		// Retries while the store is unavailable, waiting 10, 20, 30, 40, 50 and 60 seconds for
		// the first six attempts and 60 seconds after that, for up to 119 retries. Worst case is
		// 210 s + 113 × 60 s = 6990 s, just under two hours. The method can still return with
		// iStore null, and BuildStore then exits the process.
		iStore = BrokerStore.GetBrokerStore(path, "dms", "DB_PASSWORD_PLACEHOLDER", null, useHSQL);

		s_logger.info("Full path to DB is " + db + " GetBrokerStore return " + iStore);

		for (int i = 1; i < 120 && iStore == null; i++)
		{
			long sleepTime = (i > 6) ? (1000 * 60) : (i * 10 * 1000);

			s_logger.severe("GetBrokerStore failed retry:" + sleepTime);

			try
			{
				Thread.sleep(sleepTime);
				iStore = BrokerStore.GetBrokerStore(path, "dms", "DB_PASSWORD_PLACEHOLDER", null, useHSQL);
			}
			catch(InterruptedException t)
			{
				s_logger.log(Level.SEVERE,t.getMessage(),t);
			}
		}
	}

	private boolean HeartBeatUp2Date(int connectionIndex, ConnectionInfo2 info, boolean updateIt)
	{
		// A connection with no recorded heartbeat counts as "now" (interval 0), so it is never
		// timed out here.
		Date hbTime = info.getConnectionInfo().getLastHeartbeat();
		long nowMSecs = new Date().getTime();
		long hbMSecs = nowMSecs;
		if (hbTime != null)
			hbMSecs = hbTime.getTime();
		long interval = (nowMSecs - hbMSecs);
		boolean result;
		// kHeartBeatTimeOut is 1000 × 60 × 5 = 300000 ms, i.e. 5 minutes. A stale connection is
		// disconnected as a side effect of this check.
		if (interval > kHeartBeatTimeOut) {
			DMSResult dmsresult = this.Disconnect(info.getConnectionInfo().getID());
			s_logger.info( "The heartbeat interval is greater than the heartbeat timeout. Disconnecting with message: " + dmsresult.toString());
			result = false;
		}
		else {
			if (updateIt)
				UpdateHeartBeat(connectionIndex, info);
			result = true;
		}
		return result;
	}

	private DMSResult UpdateHeartBeat(int connectionIndex, ConnectionInfo2 info)
	{
		s_logger.fine("UpdateHearBeat(" + connectionIndex + "," + info + ")");
		DMSResult result = DMSResult.errNone;
		try
		{
			info.getConnectionInfo().setLastHeartbeat(new Date());

			// The map is keyed by the connection ID string, so this replaces the existing entry
			// for the connection.
			connectionMap.put(info.getConnectionInfo().getID().getID(), info);

			result = DMSResult.errNone;
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, e.getMessage(), e);
			result = new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}
		return result;
	}

	private DMSResult ChangeJobState(JobID id, int state, boolean updateAllRelatives)
	{
		s_logger.info("ChangeJobState(" + id + "," + state + "," + updateAllRelatives + ")");
		DMSResult result = DMSResult.errUnknownJobID;
		JobInfo theInfo = new JobInfo();
		int index;
		index = LookUpJobInfo(id, theInfo);
		// LookUpJobInfo returns -1 for an unknown job and -2 when the ID matches more than one
		// record. The duplicate case triggers RepairJob but still reports an error to the caller.
		if (index == -1)
		{
			result = DMSResult.errUnknownJobID;
		}
		else if (index == -2)
		{
			RepairJob(id);
			result = DMSResult.errJobDuplicateID;
		}
		else
		{
			result = ChangeJobState(theInfo, index, state, updateAllRelatives);
		}
		return result;
	}

	private boolean IsProviderConnected(String serviceName, String providerName)
	{
		boolean result = false;
		if (serviceName == null || providerName == null)
			return result;

		Collection<ConnectionInfo2> connections = connectionMap.values();

		for (ConnectionInfo2 info2 : connections)
		{
			ConnectionInfo info = info2.getConnectionInfo();

			// Type 0 is a provider connection. Service and provider names match
			// case-insensitively, and a null argument yields false.
			if (info.getType() == 0
					&& serviceName.equalsIgnoreCase(info.getService())
					&& providerName.equalsIgnoreCase(info.getProvider()))
			{
				result = true;

				break;
			}
		}		
		return result;
	}

	private void RemoveExistingProviderConnections(String providerName)
	{
		Collection<ConnectionInfo2> connections = connectionMap.values();

		// IDs are collected first and removed only after the scan, so every matching provider's
		// listener is removed before the map changes.
		List<ConnectionID> badIDList = new ArrayList<ConnectionID>();

		for (ConnectionInfo2 info2 : connections)
		{
			ConnectionInfo info = info2.getConnectionInfo();

			if (info.getType() == 0
					&& providerName.equalsIgnoreCase(info.getProvider()))
			{
				s_logger.info("RemoveExistingProviderConnections, found rogue provider.  Remove it from provider list and connectionMap.  Name=" + info.getProvider());

				RemoveProviderListener(info.getProvider());

				// get list of connections for the rouge connection to remove from the connection map table further below
				badIDList.add(info.getID());
			}
		}

		for (ConnectionID connectionID : badIDList)
		{
			connectionMap.remove(connectionID.getID());
		}
	}

	DMSResult IsConnectionStillValid(ConnectionID id, boolean updateHB)
	{
		s_logger.finer("IsConnectionStillValid(" + id + "," + updateHB + ")");
		DMSResult result = DMSResult.errBadConnectionID;
		ConnectionInfo2 info = new ConnectionInfo2();

		if (info.getConnectionInfo().getType() == 2) {
			// a connection of type 2 is always treated as valid
			return DMSResult.errNone;
		}

		int connectionIndex = LookUpConnection(id, info);
		// LookUpConnection returns -1 when the ID is not found.
		if (connectionIndex != -1)
		{
			if (HeartBeatUp2Date(connectionIndex, info, updateHB))
				result = DMSResult.errNone;
			else
				result = DMSResult.errConnectionTimedOut;
		}
		else
		{
			s_logger.info("IsConnectionStillValid did not get a valid connection ID. Result: " + result.toString() +" ID: " + id.getID());
		}
		return result;
	}

	private boolean JobIsInErrorState(JobInfo info)
	{
		// State 4, or any non-empty error text, counts as an error, whatever the state.
		boolean result = false;
		if (info.getState() == 4)
			result = true;
		else if (info.getJobError() != null && !info.getJobError().equals(""))
			result = true;
		return result;
	}

	private boolean JobIsInCompleteState(JobInfo info)
	{
		// State 1000 counts as complete only with a null error. State 1000 with an empty error
		// string is neither complete nor in error.
		boolean result = false;
		if (info.getState() == 3)
			result = true;
		else if ((info.getState() == 1000) && (info.getJobError() == null))
			result = true;
		return result;
	}

	private StringBuffer BuildJobDescription(JobInfo info)
	{
		return BuildJobDescription(info, null, 0);
	}

	private void AppendLine(StringBuffer toMe, String text, int indentLevel)
	{
		// Four spaces per indent level, e.g. level 2 gives eight spaces. Lines end with the
		// platform line separator.
		while (indentLevel-- > 0)
			toMe.append("    ");
		toMe.append(text);
		toMe.append(EOL);
	}

	private void UpdateServiceNameHash(String internalName, String humanName)
	{
		// A null internalName, or a hash not yet built, makes the whole hash be rebuilt from the
		// service records, which drops any earlier single-entry additions.
		if (iServiceNameHash != null && internalName != null)
		{
			iServiceNameHash.put(internalName, humanName);
		}
		else
		{
			iServiceNameHash = new Hashtable<String, String>();
			try
			{
				// table 2 holds the service records
				BrokerStoreRecord[] records = iStore.GetRecords(2, null, null);
				if (records != null && records.length > 0)
				{
					for (int i = 0; i < records.length; i++)
					{
						ServiceInfo lookedUpInfo = (ServiceInfo)records[i].GetXMLDoc();
						if (lookedUpInfo != null)
						{
							internalName = lookedUpInfo.getName();
							humanName = lookedUpInfo.getUIName();
							iServiceNameHash.put(internalName, humanName);
						}
					}
				}
			}
			catch (BrokerStoreException e)
			{
				s_logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
	}

	private String TranslateService(String internalName)
	{
		String result = null;      
		if (iServiceNameHash == null)
			UpdateServiceNameHash(null, null);
		if (iServiceNameHash != null)
			result = iServiceNameHash.get(internalName);
		// Unknown services are shown under their internal name.
		if (result == null)
			result = internalName;
		return result;
	}

	private String FormatDate(Date theDate)
	{
		String result = null;
		if (theDate != null)
		{
			// Uses the default locale's date-time format. A null date gives null.
			result = DateFormat.getDateTimeInstance().format(theDate);
		}
		return result;
	}

	private String HandleNA(String checkMe)
	{
		if (checkMe == null)
			checkMe = "N/A";
		return checkMe;
	}

	JXDKResolutionRetrieverInterface retriever = null;
	InterplayConnectionInterface connection = null;

	public void setConnection(InterplayConnectionInterface connection)
	{
		this.connection = connection;
	}

	public void setRetriever(JXDKResolutionRetrieverInterface r)
	{
		retriever = r;
	}

	BrokerEmailNotifier emailNotifier = null;
	public static final DMSResult errResolutionIsNotOnUniversalList = new DMSResult(
			"resolution specified is not on universal list");

	/*
	 * Special value used to request the contents of services that are queued.
	 */
	public static final String strBrokerPendingServiceJobs = "-1";

	/**
	 * Integer form of strBrokerPendingServiceJobs. The two must stay equal.
	 */
	public static final int iBrokerPendingServiceJobs = -1;

	public IBrokerStore getIStore()
	{
		return iStore;
	}

}
