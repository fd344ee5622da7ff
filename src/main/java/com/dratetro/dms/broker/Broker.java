package com.dratetro.dms.broker;

import com.dratetro.dms.broker.storage.BrokerStore;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.broker.storage.dbJobParameterList;
import com.dratetro.dms.broker.storage.dbMessageInfo;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.broker.storage.dbProviderInfo;
import com.dratetro.dms.broker.storage.dbServiceInfo;
import com.dratetro.dms.broker.storage.dbServiceParameterList;
import com.dratetro.dms.broker.storage.dbUserInfo;
import com.dratetro.dms.upgrade.ServiceUpgraderBroker;
import com.dratetro.dms.upgrade.ServiceVersionUtil;
import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.DMSPopUpMessage;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.MessageType;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileWithFD;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.SimpleInteger;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;
import com.dratetro.dms.utils.XMLParser;
import com.dratetro.dms.utils.fd.JXDKResolutionRetrieverInterface;
import com.dratetro.dms.utils.interplayconnection.InterplayConnectionInterface;
import com.dratetro.security.Security;
import com.dratetro.utils.AvMail;
import com.dratetro.utils.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/** 
 * The <code>Broker</code> class implements the connection, service, profile,
 * provider, user, job and message interfaces of the broker.
 * <p>
 * The Broker supports the concept of recipients which are
 * {@link Recipient Recipient} objects that represent either a provider
 * (a service and provider name) or a particular registered user.
 * <p>
 * The broker orchestrates the connected Services, Users, UIs and Providers to perform the desired tasks.
 */
// Main Broker class implementing the IConnection, IServices, IProfiles, IProviders, IUsers,
// IJobs and IMessages interfaces.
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


	static String brokerMachineName = LOCAL_HOST;	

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
				// a shutdown stops the retries; BuildStore then exits as for a failed store
				Thread.currentThread().interrupt();
				break;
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
		int connectionIndex = LookUpConnection(id, info);

		if (info.getConnectionInfo().getType() == 2) {
			// a connection of type 2 is always treated as valid
			return DMSResult.errNone;
		}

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
			if(info.getService().equals(BATCH_SERVICE))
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
		if (brokerMachineName.equals(LOCAL_HOST))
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
		return !service.equalsIgnoreCase(BATCH_SERVICE) && isError;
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

			// the percent done set here is stored by ChangeJobState, or below when the state stays

			if(batchInfo.iStatus == null)
			{
				// makes sure we don't null ptr when we set % done below
				batchInfo.iStatus = new JobStatus();
			}

			batchInfo.iStatus.iPercentDone = percentDone;

			if (JobIsInCompleteState(jobInfo))
			{
				// The batch completes only when every sub job is finished, so the last sub job to
				// complete moves it to state 3, unless an earlier sub job put it in error.
				if (percentDone >= 100.0 && oldBatchState != 4)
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

			// Recurse only if the change was a state change; otherwise only the percent done is stored
			if (newBatchState != 0)
			{
				// This notifies the batch's own relatives, so a batch that belongs to another
				// batch passes the change up the chain.
				ChangeJobState(batchInfo, batchIndex, newBatchState, kUpdateRelatives);
			}
			else
			{
				iStore.UpdateRecord(0, batchIndex, new dbJobInfo(batchInfo, true));
			}
		}
	}

	private DMSResult ChangeJobState(JobInfo jobInfo, int jobRecID, int state, boolean updateAllRelatives)
	{
		s_logger.info("ChangeJobState(" + jobInfo + "," + jobRecID + "," + state + "," + updateAllRelatives + ")");
		DMSResult result = DMSResult.errNone;
		int lastState = jobInfo.getState();
		Date now = new Date();
		long nowtime = now.getTime();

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
					else{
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



	/**
	 * Looks up the specified user name into the local broker store and 
	 * return the entire user record associated with the user name specified.
	 * <p>
	 * This is an internal method that performs the actual database query
	 * to obtain the user information.
	 * If the database returns an exception then the method
	 * will be unable to find any record and the returned index
	 * from the method will be -1.
	 * If the name specified by the caller is an administrator name then
	 * the name will be changed to Administrator before looking up, and
	 * the Administrator account is created if it does not exist yet. If
	 * the insert of that record returns an exception, the info object will
	 * not be initialized and the returned index from the method will be -1. 
	 * 
	 * @param userName is the name of the user to be looked into the database
	 * @param info is the user information that as a result of a sucessfull database lookup
	 * will be initialized with the information from the database otherwise 
	 * this field will not be set.
	 */
	private int LookUpUser(String userName, UserInfo info) {

		s_logger.fine("LookUpUser(" + userName + "," + info + ")");

		// First check if the user is looking up the Administrator 
		boolean isAdminName = false;
		// All names accepted by IsAdministratorName map to the single "Administrator" record.
		if (UserInfo.IsAdministratorName(userName)) {
			userName = "Administrator";
			isAdminName = true;
		}

		// Look into the database the user account
		dbUserInfo lookUpInfo = new dbUserInfo();
		lookUpInfo.setUserName(userName);
		int index = -1;
		try {
			s_logger.fine("LookUpUserGet user table record");
			BrokerStoreRecord record = iStore.GetRecord(
					6, lookUpInfo);
			if (record != null) {
				UserInfo lookedUpInfo = (UserInfo) record.GetXMLDoc();
				if (lookedUpInfo != null) {
					// The password read from the store is already encrypted
					Password pwd = lookedUpInfo.getPassword();
					if (pwd != null) {
						pwd.setEncrypted(true);
					}
					if (info != null) {
						info.copy(lookedUpInfo);
					}
					// Set only when the record carries a document; a record with a null document
					// is reported as not found (-1).
					index = record.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE,
					"LookUpUser caught exception during record retrieval", e);
		}

		// Runs whenever nothing usable was found, including when the lookup threw. The returned
		// index is the ID from AddRecord, and info is filled from adminInfo, not from a read-back
		// of the stored record.
		if (index == -1 && isAdminName) {
			try {
				// Insert an admin account since it was not found
				// and make the record
				Password adminPassword = new Password();
				// The default admin account gets an encrypted default password
				adminPassword.encryptPassword();

				dbUserInfo adminInfo = new dbUserInfo();
				adminInfo.setUserName("Administrator");
				adminInfo.setPassword(adminPassword);
				adminInfo.setRealName("Example Media Interplay Production Services Administrator");
				adminInfo.setIsAdmin(true);
				index = iStore.AddRecord(6,
						adminInfo);

				if (info != null) {
					info.copy(adminInfo);
				}
			} catch (BrokerStoreException e) {
				s_logger.log(Level.SEVERE,
						"LookUpUser caught exception during record modification", e);
			}
		}

		return index;
	}

	/**
	 * This is a wrapper function that exposes the provider
	 * lookup to subclasses.
	 */
	protected int LookUpProvider2(String serviceName, String providerName,
			ProviderInfo info) {
		return LookUpProvider(serviceName, providerName, info);
	}

	/**
	 * Looks up the specified provider information inside the broker store.
	 * If the database returns an exception then the method
	 * will be unable to find any record and the returned recID
	 * from the method will be -1.
	 * 
	 * @param serviceName is the name of the service of the provider.
	 * @param providerName is the name of the provider; when null only the
	 * service name is used as the search key.
	 * @param info is the provider information that as a result of a sucessfull database lookup
	 * will be initialized with the information from the database otherwise 
	 * this field will not be set.
	 */
	private int LookUpProvider(String serviceName, String providerName,
			ProviderInfo info) {
		
		// Look into the database the provider
		dbProviderInfo lookUpInfo = new dbProviderInfo();
		lookUpInfo.setServiceName(serviceName);
		if (providerName != null) {
			lookUpInfo.setProviderName( providerName );
		}
		
		int index = -1;
		try {

			BrokerStoreRecord record = iStore.GetRecord(
						3, lookUpInfo);
			if (record != null) {
				ProviderInfo lookedUpInfo = (ProviderInfo) record.GetXMLDoc();
				if (lookedUpInfo != null) {
					if (info != null) {
						info.copy(lookedUpInfo);
					}
					index = record.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}
		return index;
	}

	/**
	 * Looks up in the database the service name 
	 * passed as parameter and if the service in exists in the database
	 * will set the info object to the correct information and return
	 * the internal id associated with the record. If the database returns
	 * an exception then the method
	 * will be unable to find any record and the returned index
	 * from the method will be -1.
	 */
	private int LookUpService(String serviceName, ServiceInfo info) {

		// Look into the database the service
		dbServiceInfo lookUpInfo = new dbServiceInfo();
		lookUpInfo.setName(serviceName);
		int index = -1;

		try {

			BrokerStoreRecord record = iStore.GetRecord(
					2, lookUpInfo);
			if (record != null) {
				ServiceInfo lookedUpInfo = (ServiceInfo) record.GetXMLDoc();
				if (lookedUpInfo != null) {
					if (info != null) {
						info.copy(lookedUpInfo);
					}
					index = record.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}

		// If this it the internal batch job system we make sure that it is created
		if (index == -1 && serviceName.equals(BATCH_SERVICE)) {
			try {
				dbServiceInfo batchInfo = new dbServiceInfo();
				batchInfo.setName(BATCH_SERVICE);
				batchInfo.setUIName("Batch Processor");
				batchInfo.setUIDescription("The batch job processor built into the DMS Broker");
				batchInfo.setVersion("1.0");
				batchInfo.setManufacturer("Example Media Corp.");
				index = iStore.AddRecord(2, batchInfo);

				if (info != null) {
					info.copy(batchInfo);
				}

			} catch (BrokerStoreException e) {
				s_logger.log(Level.SEVERE, e.getMessage(), e );
			}
		}
		return index;
	}

	/**
	 * Return, based on interaction with the database 
	 * whether or not the serviceName passed as parameter exist.
	 */
	private boolean ServiceExists(String serviceName) {
		int index = LookUpService(serviceName, null);
		// LookUpService yields only -1 or a record ID, so any other value means the service
		// exists.
		boolean result = (index != -1) ? true : false;
		return result;
	}

	/**
	 * Returns whether the service name passed as parameter exists and
	 * allow at the same time to retrieves the information associated with
	 * a given service. 
	 */
	private boolean ServiceExists(String serviceName, ServiceInfo info) {
		int index = LookUpService(serviceName, info);
		boolean result = (index != -1) ? true : false;
		return result;
	}

	/**
	 * Looks up the specified message and information.
	 * If the database returns an exception then the method
	 * will be unable to find any record and the returned recID
	 * from the method will be -1.
	 * 
	 * @param id is the id object of the message to look up.
	 * @param info is the message information that as a result of a 
	 * sucessfull database lookup will be initialized with the 
	 * information from the database otherwise this field will not be set. 
	 */
	private int LookUpMessage(MessageID id, MessageInfo info) {

		// Look into the database the message
		dbMessageInfo lookUpInfo = new dbMessageInfo();
		lookUpInfo.setID(id);
		int index = -1;

		try {
			BrokerStoreRecord record = iStore
					.GetRecord(4,
							lookUpInfo);
			if (record != null) {
				MessageInfo lookedUpInfo = (MessageInfo) record.GetXMLDoc();
				if (lookedUpInfo != null) {
					if (info != null) {
						info.copy(lookedUpInfo);
					}
					index = record.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}
		
		return index;
	}

	public ConnectionInfo2 removeConnection( String id )
	{
		return connectionMap.remove( id );
	}
	/**
	 * Looks up the specified connection information and if the connection ID 
	 * is found in the connection map, this method will set back to the caller 
	 * the connection information and returns 1 to 
	 * indicate success otherwise it will return the value -1 to indicate
	 * that the connection ID does not exist.
	 * <p>
	 * For the internal broker connection ID the broker connection information
	 * is set and -1 is returned.
	 * @params id is the connection ID that this method should be looking for.
	 * @params info is the connection information initialized only if the
	 * method successful in finding the ID looked up. 
	 * @return 1 if the method does find the connection ID in the connection map,
	 * -1 otherwise.
	 */
	public int LookUpConnection(ConnectionID id, ConnectionInfo2 info) {
		// Handle the internal connection ID
		
		if (id.equals(BrokerInternalConnectionID.BROKER_INTERNAL_ID)) {
			ConnectionInfo brokerInfo = new ConnectionInfo();
			brokerInfo.setType(2);
			brokerInfo.setApplication("Broker");
			brokerInfo.setID(id);
			brokerInfo.setMachine(GetBrokerMachine());
			ConnectionInfo2 brokerInfo2 = new ConnectionInfo2(brokerInfo, "");
			info.copy(brokerInfo2);			
			return -1;  // index has no meaning for this special internal connection
		}

		int index = -1;

		try {			
				// now look the value in our hash table
				ConnectionInfo2 lookedUpInfo = connectionMap.get( id.getID() );
				// The map is keyed by the ID string, the same key removeConnection uses.
				if( lookedUpInfo != null )
				{
					if (info != null) {
						info.copy(lookedUpInfo);
					}
					// 1 is only a found flag, not a record ID.
					index = 1;
				}
			
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}

		return index;
	}

	/**
	 * Looks up the specified profile record.
	 * The database will return the profile based on the Service Name and Profile Name
	 * given in the profile that is passed in to the method.
	 * If the database returns an exception then the method
	 * will be unable to find any record and the returned recID
	 * from the method will be -1.
	 */
	private int LookUpProfile(String serviceName, String profileName,
			Profile profile) {

		// Set up the query.
		dbProfile lookUpProfile = new dbProfile();
		
		lookUpProfile.setServiceName(serviceName);
		lookUpProfile.setName(profileName);
		
		int index = -1;

		try {
			// The store binds the names as query parameters, so they are passed as given: a name
			// with a quote, e.g. it's, needs no escaping.
			BrokerStoreRecord record = iStore.GetRecord(
					12, lookUpProfile);
			if (record != null) {
				Profile lookedUpProfile = (Profile) record.GetXMLDoc();
				if (lookedUpProfile != null) {
					if (profile != null) {
						profile.copy(lookedUpProfile);
					}
					index = record.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}
		return index;
	}

	/**
	 * Looks up the batch jobs specified by the batch id.
	 * 
	 * @return an array of BrokerStoreRecords or null if nothing was found
	 * or something is amiss
	 */

	private BrokerStoreRecord[] LookUpJobsForBatchID(JobID batchID) {
		// Look into the database for the jobs of the batch
		dbJobInfo lookUpInfo = new dbJobInfo();
		lookUpInfo.setBatchID(batchID);
		BrokerStoreRecord[] records = null;
		try {
			records = iStore.GetRecords(0, lookUpInfo, null);

			// An empty result is turned into null so callers have only one "nothing found" case to
			// test.
			if (records != null && records.length == 0)
				records = null;

		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}
		return records;
	}

	/**
	 * Looks up the specified Job information.
	 * Returns -2 if more than one record has the same job ID.
	 */
	private int LookUpJobInfo(JobID id, JobInfo info) {

		// Look into the database for the job ID
		dbJobInfo lookUpInfo = new dbJobInfo();
		lookUpInfo.setID(id);
		int index = -1;

		try {
			BrokerStoreRecord[] records = iStore.GetRecords(0, lookUpInfo, null);

			if (records != null) {
				// Results: exactly one record gives its ID (or -1 without a document), none gives
				// -1, and several give -2 with info left untouched. Callers that compare only
				// against -1 treat -2 as found.
				CheckDupIDs(id, records.length);
				if (records.length == 1) {
					JobInfo lookedUpInfo = (JobInfo) records[0].GetXMLDoc();
					if (lookedUpInfo != null) {
						if (info != null) {
							info.copy(lookedUpInfo);
						}
						index = records[0].GetRecID();
					}
				} else if (records.length > 1) {
					// uh oh - duplicate ID error
					index = -2;
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}

		return index;
	}

	/**
	 * Looks up the specified job parameters in the database. Go into the database and 
	 * return the parameters for the job parameters.
	 * 
	 * @param id is the JobID for which the parameters are looked up in the database.
	 * @param params this parameter list is a pointer to a parameter list object that will 
	 * be initialized if found to contains all the parameters associated with the job 
	 * specified by @param id.
	 */
	private int LookUpJobParams(JobID id, JobParameterList params) {
		int index = -1;
		try {
			dbJobParameterList lookUpParams = new dbJobParameterList();
			lookUpParams.setJobID(id);

			BrokerStoreRecord record = iStore.GetRecord(
					10, lookUpParams);
			if (record != null) {
				index = record.GetRecID();

				// Unlike the other lookups, the index is set even when the document is null, and
				// params.copy then receives that null. Any exception, not only store errors,
				// resets the index to -1.
				if (params != null) {
					JobParameterList lookedUpParams = (JobParameterList) record
							.GetXMLDoc();

					params.copy(lookedUpParams);
				}
			}
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
			index = -1;
		}
		return index;
	}

	/**
	 * Looks up the input (inOrOut == 0) or output parameter list
	 * registered for the specified service.
	 */
	private int LookUpServiceParams(String serviceName, int inOrOut,
			ServiceParameterList params) {

		// Set up the query.
		dbServiceParameterList lookUpParams = new dbServiceParameterList();
		BrokerStoreRecord record = null;
		int index = -1;
		lookUpParams.setServiceName(serviceName);

		try {
			// Any value other than 0 selects the output parameter list.
			if (inOrOut == 0)
				// Lookup the input parameter list
				record = iStore
						.GetRecord(
								8,
								lookUpParams);
			else
				// Lookup the output parameter list
				record = iStore
						.GetRecord(
								9, lookUpParams);

			if (record != null) {
				ServiceParameterList foundParams = (ServiceParameterList) record
						.GetXMLDoc();

				if (foundParams != null) {
					if (params != null) {
						params.copy(foundParams);
					}
					index = record.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}

		return index;
	}

	/**
	 * Looks up and get information about a particular job parameter
	 * list specified by the job id from the database.
	 * <p> 
	 * The Broker Server will actually store the job results in a 
	 * separate database table from the job parameters.
	 * 
	 * @return the record ID if the look up was successful and the results parameters list was
	 * initialized, -1 if the database did not have any records with the specified
	 * id.
	 */
	private int LookUpJobResults(JobID id, JobParameterList results) {

		dbJobParameterList lookUpResults = new dbJobParameterList();
		lookUpResults.setJobID(id);

		int index = -1;

		try {
			BrokerStoreRecord record = iStore.GetRecord(
					11, lookUpResults);

			if (record != null) {
				JobParameterList lookedUpResults = (JobParameterList) record
						.GetXMLDoc();
				if (lookedUpResults != null) {
					if (results != null) {
						results.copy(lookedUpResults);
					}
					index = record.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e );
		}

		return index;
	}


	/**
	 * Get the result parameters for a job based on its JobID.
	 * The results are read from the database storage of the broker.
	 * 
	 * @param id specifies the connection id of the caller and is used
	 * to verify that the callers has sufficients privileges to get the
	 * results for the job specified by the next parameter.
	 * @param jobID specifies the job ID for which we want to have the 
	 * results parameters.
	 * @param results is a job parameter list that will be initialized 
	 * with the actual values of the job results.
	 */
	@Override
	public DMSResult GetJobResults(ConnectionID id, JobID jobID,
			JobParameterList results) {


		s_logger.info("ChangeJobState(" + id + "," + jobID + "," + results + ")");
		
		DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);

		if (result.equals(DMSResult.errNone)) {			
			int index = LookUpJobResults(jobID, results);
			// When no results are stored, the job lookup decides between an unknown job, a
			// finished job without results, and a job still running.
			if (index == -1) {
				JobInfo jInfo = new JobInfo();
				// Ok maybe this is not a valid job ID
				int jobIndex = LookUpJobInfo(jobID, jInfo);
				if (jobIndex == -1) {
					result = DMSResult.errUnknownJobID;
				} else if (jobIndex == -2) {
					result = DMSResult.errJobDuplicateID;
				} else {
					// Check to see if the job is really finished
					int state = jInfo.getState();
					// States 3, 4 and 1000 are treated as finished; any other state reports
					// errJobNotFinished.
					if (state == 3
							|| state == 4
							|| state == 1000) {
						result = DMSResult.errNoParameters;
					} else {
						result = DMSResult.errJobNotFinished;
					}
				}
			}
		}
		
		return result;
	}

	// Special implementation to make forwarding easier
	private DMSResult ValidatePrivileges(ConnectionID id, int operation) {
		return ValidatePrivileges(id, operation, null, null, null);
	}

	/**
	 * A null recipient returns errInsufficientPrivileges without looking at the connection, even
	 * for operation VALIDATION_NONE. Recipient type 0 is checked as a user name, type 1 as a provider and
	 * service, and any other type with no names, which only non-name rules or the administrator
	 * test can pass.
	 */
	private DMSResult ValidatePrivileges(ConnectionID id, int operation,
			Recipient recipient) {
		s_logger.fine("ValidatePrivileges(" + id + "," + operation + "," + recipient + ")");

		DMSResult result = DMSResult.errInsufficientPrivileges;
		int type = -1;
		if (recipient != null) {
			type = recipient.getType();
			switch (type) {
			case 0:
				result = ValidatePrivileges(id, operation, recipient.getName(),
						null, null);
				break;
			case 1:
				result = ValidatePrivileges(id, operation, null, recipient
						.getName(), recipient.getService());
				break;
			default:
				result = ValidatePrivileges(id, operation, null, null, null);
				break;
			}
		}
		return result;
	}

	/**
	 * Special implementation for operation that only require the user name
	 */
	private DMSResult ValidatePrivileges(ConnectionID id, int operation,
			String userName) {
		return ValidatePrivileges(id, operation, userName, null, null);
	}

	/**
	 * Special implementation for operation that only require the provider and
	 * service name
	 */
	private DMSResult ValidatePrivileges(ConnectionID id, int operation,
			String providerName, String serviceName) {
		return ValidatePrivileges(id, operation, null, providerName,
				serviceName);
	}

	/**
	 * Checks whether the operation may be invoked for the given connection,
	 * based on the type of the connection. This is the central method that is
	 * called in order to validate if the privileges exist for the received
	 * operation.
	 * <p>
	 * If the connection ID is internal the invoked methods will always have
	 * the right to be invoked. Operation VALIDATION_NONE is always granted; any other
	 * operation requires a valid connection ID.
	 */
	private DMSResult ValidatePrivileges(ConnectionID id, int operation,
			String userName, String providerName, String serviceName) {

		s_logger.fine("ValidatePrivileges(" + id + "," + operation + "," + userName + "," + providerName + ","
				+ serviceName + ")");

		DMSResult result = DMSResult.errInsufficientPrivileges;

		if( id != null ) {
			if (id.equals(BrokerInternalConnectionID.BROKER_INTERNAL_ID))
				return DMSResult.errNone;
		}

		// check that the connection is still valid
		if( id != null ) {
			// This result is kept only when it is not errNone and the operation is not 0; the
			// connection's own error is then returned unchanged instead of
			// errInsufficientPrivileges.
			result = IsConnectionStillValid(id, true);
		}
		
		// Operation VALIDATION_NONE overrides whatever IsConnectionStillValid returned, so it is granted even
		// for a null, unknown or expired connection ID. Every other operation needs a non-null ID
		// whose connection check gave errNone.
		if (operation == VALIDATION_NONE) {
			result = DMSResult.errNone;
		} else if ( id == null ) {
			result = DMSResult.errInsufficientPrivileges;
		} else if (result.equals(DMSResult.errNone)) {
			// First look at the caller information in order
			// to verify if the methods it trying to access
			// is the right one.
			ConnectionInfo2 info2 = new ConnectionInfo2();
			LookUpConnection( id, info2 );
			ConnectionInfo info = info2.getConnectionInfo();
			int connectionType = info.getType();

			// Automatically give fullaccess to the broker connection
			if (connectionType == 2) {
				result = DMSResult.errNone;
				return result;
			}

			// check the protection (dongle) status of the provider's service
			if (connectionType == 0
					) {
				String srvName = info.getService();
				if( CheckIfServiceIsValid( srvName ) == false )
				{
					s_logger.info( "ValidatePrivileges: CheckIfServiceIsValid returned false " );
					result = DMSResult.errProviderDongleNotFound;
					return result;
				}
			}


			// Reset so that an operation number not handled by the switch ends as
			// errInsufficientPrivileges.
			result = DMSResult.errInsufficientPrivileges;
			switch (operation) {
			case VALIDATION_ANY: {
				result = DMSResult.errNone;
			}
				break;
			case VALIDATION_USER:
				// Only user connections may manipulate
				if (connectionType == 1) {
					result = DMSResult.errNone;
				}
				break;

			// For type 0 the provider and service names are compared ignoring case, and the break
			// keeps it from reaching the user test. Type 1 user names are compared
			// case-sensitively. Type 3 connections are never granted this operation.
			case VALIDATION_SELF:
				// A provider may only access its own service and provider,
				// a user only its own user name
				if (connectionType == 0) {
					if (providerName != null && serviceName != null
							&& providerName.equalsIgnoreCase(info.getProvider())
							&& serviceName.equalsIgnoreCase(info.getService())) {
						result = DMSResult.errNone;
					}
					break;
				}
				if (connectionType == 1 && userName != null && userName.equals(info.getUserName())) {
					result = DMSResult.errNone;
				}
				break;

			case VALIDATION_PROVIDER:
				// Allow a provider
				if (connectionType == 0) {
					result = DMSResult.errNone;
				}
				break;

			// Operation VALIDATION_ADMIN is granted only to administrators. Operation VALIDATION_ADMIN_SELF also lets a type 0
			// connection act on its own provider and service, and a type 1 or 3 connection act on
			// its own user name. Unlike operation VALIDATION_SELF, the provider comparison here is
			// case-sensitive.
			case VALIDATION_ADMIN_SELF:
			case VALIDATION_ADMIN:
				// The administrator is always granted
				if (IsAdministrator(info)) {
					result = DMSResult.errNone;
				} else {
					if (operation == VALIDATION_ADMIN_SELF) {
						if (connectionType == 0) {
							// special handlig for providers
							if (providerName != null && serviceName != null) {
								String connectedProvider = info.getProvider();
								String connectedService = info.getService();
								if ((providerName.equals(connectedProvider))
										&& serviceName.equals(connectedService)) {
									result = DMSResult.errNone;
								}
							}

						} else if ((connectionType == 1 || connectionType == 3)
								&& userName != null ) {
							String connectedUser = info.getUserName();
							if (userName.equals(connectedUser)) {
								result = DMSResult.errNone;
							}
						}
					}
				}

				break;
			default:
				;
			}
		}

		return result;
	}

	/**
	 * @param info is the connection information for which the check is being
	 * performed.
	 * @return True if the info parameter corresponds to a user connection with
	 * administrative rights.
	 */
	private boolean IsAdministrator(ConnectionInfo info) {
		boolean result = false;
		if (info != null
				&& info.getType() == 1) {
			String userName = info.getUserName();
			if (userName != null) {
				UserInfo userInfo = new UserInfo();
				if (LookUpUser(userName, userInfo) != -1) {
					// Lookup return a value other than -1 if the user
					// name was found in the database
					result = userInfo.isAdmin();
				}
			}
		}
		return result;
	}

	/**
	 * Just a utility function that will return a recipient from a connection ID.
	 * All the caller needs to do is to check if the resulting recipient is not 
	 * null.
	 * @param id is the connection ID that will be looked up for this function.
	 * @return null if the connection ID could not be looked up, a valid recipient otherwise.
	 */
	private Recipient ConnectionIDToRecipient(ConnectionID id) {
		Recipient result = null;
		ConnectionInfo2 info2 = new ConnectionInfo2();
		int index = LookUpConnection(id, info2);

		ConnectionInfo info = info2.getConnectionInfo();

		// info is read before the index test but used only when found. Every type other than 0,
		// including 2 and 3, becomes a user recipient.
		if (index != -1) {
			int type = info.getType();
			if (type == 0 )
			{
				result = Recipient.createProviderRecipient(info.getService(),
						info.getProvider());
			} else {
				result = Recipient.createUserRecipient(info.getUserName());
			}
		}
		return result;
	}

	
	public DMSResult GetVersion(ConnectionID id, Version version) {
		s_logger.info("ValidatePrivileges(" + id + "," + version + ")");
		
		// Operation VALIDATION_NONE always gives errNone here, and version is filled regardless of the result.
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);

		version.setRevision(VERSION_MAJOR_REVISION, VERSION_MINOR_REVISION);
		version.setInfo("Example Media DMS Broker Version 2.0");
		
		return result;
	}

	// Returns copies of the information
	// about all the connections.
	Vector<ConnectionInfo> ListConnections() {

		Vector<ConnectionInfo> copyOfConnections = new Vector<ConnectionInfo>();
		try {
			// make a copy to prevent synchronization problems
			Collection<ConnectionInfo2> connections = connectionMap.values();
			for (ConnectionInfo2 info : connections) {
				ConnectionInfo2 newinfo = new ConnectionInfo2();
				newinfo.copy(info);
				copyOfConnections.addElement(newinfo.getConnectionInfo());
			}
		}
		catch (Throwable what) {
			s_logger.log( Level.SEVERE, what.getMessage(), what );
			// On any failure an empty list is returned rather than a partial one.
			copyOfConnections.removeAllElements();
 		}

		return copyOfConnections;
	}

	/**
	 * Checks the map passed in, not the connectionMap field. Only type 1 connections are
	 * considered; user name and password must both be equal, and entries with a null name or
	 * password never match.
	 */
	boolean isUserAlreadyLogon( String logonUser, Password logonPassword, Map<String, ConnectionInfo2> connectionMap ) {
		boolean r = false;
		String u;
		Password p;
		Collection<ConnectionInfo2> connections = connectionMap.values();
		for (ConnectionInfo2 info2 : connections) {
			ConnectionInfo info = info2.getConnectionInfo();
			if (info.getType() != 1)
				continue;				 

			u = info.getUserName();
			p = info.getPassword();
			if (u == null ||
                p == null ||				
				!u.equals(logonUser) ||
				!p.equals(logonPassword))
				continue;

			r = true;
			break;
		}
		return r;
	}

	/**
	 * Only type 3 connections are considered, and their stored user name is compared with the
	 * token.
	 */
	boolean isUserAlreadyLogon( String token, Map<String, ConnectionInfo2> connectionMap ) {
		boolean r = false;
		Collection<ConnectionInfo2> connections = connectionMap.values();
		for (ConnectionInfo2 info2 : connections) {
			ConnectionInfo info = info2.getConnectionInfo();
			if (info.getType() != 3)
				continue;				 

			String username = info.getUserName();
			if (username != null && username.toString().equals(token) ) {
				r = true;
				break;				
			}
		}
		return r;
	}



    
    /**
     * Helper method to check if user login is valid via Workgroup server; if it is valid, then Workgroup server will return a UserInfo object containing infomation similar to that contained is local user table.
     */
    protected boolean checkWithInterplayEngineIfNeeded(String username, String encryptedPwd, UserInfo uInfo, boolean isToken) 
    {
        // The host is read from the system property on every call. A missing or empty value, or no
        // Interplay connection, fails without contacting any server.
        String strWGServer = System.getProperty( "com.dratetro.dms.broker.WorkgroupServerName" );   
        s_logger.info("InterplayEngineHost=" + strWGServer);
        DMSResult result = DMSResult.errBadUserOrPassword;
        if( connection != null && strWGServer != null)
        {
            if( strWGServer.length() > 0 )
            {
            	result = BrokerHelper.AuthenticateWithWGServer(connection, strWGServer, username, encryptedPwd, uInfo, isToken);

            	// Only errNone from the Workgroup server counts as success. Every other outcome
            	// returns false, and the result code is not passed back.
            	if(result == DMSResult.errNone)
            		return true;
            }
            else
            {
            	result = DMSResult.errBadMachineName;
            }
        }
        else
        {
        	result = DMSResult.errBadMachineName;
        }
        return false;
    }
    /**
     * Handle for connect when additional parameters are in the ConnectionInfo and
     * this is a user connecting. (Older code may not supply additional params
     * so be sure to use any new fields carefully so as to provide backward compatibility.)
     * This code is different from the HandleTokenConnect logic in a few ways. For instance, we look up the user first. 
     * 
     * @param info ConnectionInfo passed in from Connect(ConnectionID id, ConnectionInfo info, String clientIP).
     * @return DMSResult error or over values passed back to the UI.
     */
    DMSResult HandleUserConnect(ConnectionInfo info) 
    {
    	DMSResult result = DMSResult.errUnknownUser;
        
        // user connect
        String username = info.getUserName();
        Password password = info.getPassword();
        s_logger.info("HandleUserConnect(" + username + ")");
        if(username == null || password == null)
        {
            result = DMSResult.errBadConnectionInfo;
            return result;
        }
        
        // This is the same object as the caller's password, so encrypting here changes the
        // password held by info. The comparison below needs the encrypted form on both sides.
        Password encryptPwd = password;
        if( !encryptPwd.isEncrypted())
        {
        	encryptPwd.encryptPassword();
        }
        
        UserInfo uInfo = new UserInfo();

        // The map is passed as an unmodifiable view, so the logon check cannot alter live
        // connections.
        if( isUserAlreadyLogon( username, encryptPwd, Collections.unmodifiableMap(connectionMap) ))
        {
        	result = DMSResult.errNone;
        }
        else
        {
        	s_logger.info("user DMS authentication, username="+username);
            // Because of the short-circuit, the stored password is compared only when the local
            // lookup found the user. A local mismatch still falls through to the Interplay Engine.
            if( LookUpUser( username, uInfo ) != -1 && uInfo.getPassword().equals(encryptPwd) )
            {
            	result = DMSResult.errNone;
            }
            else
            {
                //Before the user is rejected, check now to see if its possible to gain access via the WORKGROUP server.
                s_logger.info("user Interplay Engine authentication, username="+username);
                // The Workgroup server is only asked after the local user table fails. A success
                // is cached locally so the next connect can be answered from the table.
                if( checkWithInterplayEngineIfNeeded( username, encryptPwd.getEncryptedPassword(), uInfo, false ))
                {
                	//The user has been sucessfully authenticated by the workgroup server.  Cache the user info, so we don't have to call the workgroup server for the next connect.
                	AddOrUpdateUserInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, username, uInfo);
                	result = DMSResult.errNone;
                }
                else
                   result = DMSResult.errBadUserOrPassword;
           }
        }
        
            
        return result;

    }
    /**
     * Handle for connect when additional parameters are in the ConnectionInfo and
     * this is a user connecting with a token. (Older UI should NOT supply additional params
     * so be sure to use any new fields carefully so as to provide backward compatibility!)
     * This code is different from the HandleUserConnect logic in a few ways. For instance, we DO NOT look up the user unless we need to. 
     * 
     * @param info ConnectionInfo passed in from Connect(ConnectionID id, ConnectionInfo info, String clientIP).
     * @return DMSResult error or over values passed back to the UI.
     */
    DMSResult HandleTokenConnect(ConnectionInfo info) 
    {
    	DMSResult result = DMSResult.errUnknownUser;
        
        String token = info.getUserName();
        s_logger.info("HandleTokenConnect()");
        //verify the username (i.e. the token) is valid
        if(token == null)
        {
            result = DMSResult.errBadConnectionInfo;
            return result;
        }
        UserInfo uInfo = new UserInfo();

        // A token already held by a live connection is accepted without contacting the Workgroup
        // server.
        if( isUserAlreadyLogon( token, Collections.unmodifiableMap(connectionMap) ))
        {
        	result = DMSResult.errNone;
        }
        else
        {
            //check now to see if its possible to gain access via the WORKGROUP server.
            s_logger.info("user Interplay Engine authentication with token");
            // A token login has no user name yet. The token goes in the password slot with isToken
            // set, and the real name is only known from uInfo afterwards.
            if( checkWithInterplayEngineIfNeeded( "", token, uInfo, true ))
            {
            	//The user has been sucessfully authenticated by the workgroup server.  Cache the user info, so we don't have to call the workgroup server for the next connect.
            	//Now update the ConnectionInfo to hold the real username rather than the token. If we were using a token, then we do not know the username until after the Workgroup call has been made.
            	String username = uInfo.getUserName();
            	// This changes the caller's ConnectionInfo, so from here on it carries the user
            	// name rather than the token.
            	info.setUserName(username);
            	UserInfo known = new UserInfo();
            	if (LookUpUser(username, known) != -1)
            		uInfo.setPassword(known.getPassword());
            	AddOrUpdateUserInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, username, uInfo);
            	result = DMSResult.errNone;
            }
            else
               result = DMSResult.errBadUserOrPassword;
        }
        return result;

    }

    public DMSResult Connect(ConnectionID id, ConnectionInfo info, String clientIP)
    {
    	s_logger.info("Connect "+id + "," + info + "," + clientIP + ")");

        DMSResult result = DMSResult.errNone;
                
        ConnectionID newID = new ConnectionID();
        id.copy(newID);
        info.setID(id);
        
        ConnectionInfo2 info2 = new ConnectionInfo2(info, clientIP);

        LogTimer t = LogStartTime("Connect", info2);
        
        //figure out what type of connection we have
        int type = info.getType() ;
        
        // Encrypting before dispatch means HandleUserConnect and the stored connection see the
        // encrypted form. A null password is left as is.
        Password pwd = info.getPassword();
        if( null != pwd ) {
        	if( !pwd.isEncrypted() )
        	{
        		pwd.encryptPassword();
        	}
        }

        if (type == 0) 
        {
            ProviderInfo pInfo;
            DMSResult addProviderResult;
            //provider connect
            result = DMSResult.errUnknownProvider;
            String provider = info.getProvider();
            String service = info.getService();
            if(provider == null || service == null)
            {
                result = DMSResult.errBadConnectionInfo;
            } 
            else 
            {
            	if( CheckIfServiceIsValid(service))
            	{
	                pInfo = new ProviderInfo();
	                result = DMSResult.errUnknownProvider;
	                pInfo.setMachineIP(info.getMachineIP());
	                addProviderResult = AddProvider( BrokerInternalConnectionID.BROKER_INTERNAL_ID, service, provider, info.iMachine, info.iApplication, pInfo);
	                // errProviderExists is treated like success, so a provider reconnecting under
	                // the same service and name is accepted again.
	                if( addProviderResult.equals(DMSResult.errNone) || addProviderResult.equals(DMSResult.errProviderExists) )
	                {
	                    //There might be some provider connection objects that we weren't able to yank from 
	                    //their listener objects.  And since we are adding a new provider connection, 
	                    //we clear all of them.
	                	RemoveExistingProviderConnections(provider);
	                	MarkProfilesWithProviderCore(service, provider, PP_ADD_PROVIDER_CONNECTION);
	
	                    result = DMSResult.errNone;
	
	                    //Ping all the user with the new provider information
	                    NotifyAllUIs(pInfo);
	                } 
	                else 
	                {
	                	result = addProviderResult;
	                    s_logger.severe("Failed to add provider, service="+service+", provider="+provider+",result="+addProviderResult );
	                }
            	}
            	else
            	{
                    s_logger.log(Level.SEVERE, "Connect() - Returned Provider dongle not found for service "+ service);
            		result =  DMSResult.errProviderDongleNotFound;
            	}
            }
        }
        else if(type == 1)
        {
        	result = HandleUserConnect(info);
        }
        else if(type == 3 )
        {
        	result = HandleTokenConnect(info);
        }
        else
        {
        	// any other type, the broker's own internal type 2 among them, is refused
        	result = DMSResult.errBadConnectionInfo;
        }
        
        // The connection is registered only after authentication succeeds. A failure in the
        // heartbeat update turns success into errDatabaseError with the exception text.
        if (result == DMSResult.errNone)
        {
            try {            	
            	//now update the heartbeat, which will implicitly add the connection
                UpdateHeartBeat(1,  info2); 
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

        s_logger.info("Connect returns: " + result.toString());
        
        LogElapsedTime("Connect", t);
        
        Log("Number of current connections: " + connectionMap.size());
       return result;
    }
    
    @Override
    public DMSResult Connect(ConnectionID id, ConnectionInfo info)
    {
        return Connect( id, info, "" );        
    }

    @Override
    public DMSResult Disconnect(ConnectionID id)
    {
    	s_logger.fine("Broker: Disconnect("+id+")");
        DMSResult result = DMSResult.errBadConnectionID;
        ConnectionInfo2 info2 = new ConnectionInfo2();
        int connectionIndex;
        boolean bIsProvider = false;
        String providerName = "";
        String serviceName = "";
        // The timer starts with only the ID. Its connection info is attached once the lookup
        // succeeds.
        LogTimer timer = LogStartTime("Disconnect", id);

        try {
            // get connection info
            connectionIndex = LookUpConnection(id, info2);
            ConnectionInfo info = info2.getConnectionInfo();
            if (connectionIndex != -1) {
                timer.ci = info2;
                //We've got a valid info...now let's remove something form the connection database
                int type = info.getType() ;
                if( type == 0)
                {
                    providerName = info.getProvider();
                    serviceName = info.getService();
                    result = DMSResult.errNone;
                    bIsProvider = true;
                }

                try {
                    // connectionMap is keyed by the connection ID string, so this removal matches
                    // the lookup key.
                    connectionMap.remove( id.getID() );
                } catch (Exception e) {
                    s_logger.log(Level.SEVERE, e.getMessage(), e);
                    result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            } 
            else 
            {
            	s_logger.info("Disconnect did not get a valid connection ID. Result: " + result.toString() + " ID: " + id.getID());
            }


            // For a provider, the provider record is read after the connection is removed. UIs are
            // only notified when that record still has a name, and the provider's listener is
            // always dropped.
            if (true == bIsProvider) {
                ProviderInfo pInfo = new ProviderInfo();
                LookUpProvider(serviceName, providerName, pInfo);
                if(pInfo.getProviderName().length() > 0)
                {
                    //Now we want to ping all the UIs about the change in the provider table
                    NotifyAllUIs(pInfo);
                }
                MarkProfilesWithProviderCore(serviceName, providerName, PP_REMOVE_PROVIDER_CONNECTION);
                //Now we also want to ping our provider listen object that is going away
                RemoveProviderListener(info.getProvider());
            }
            else
            { 
            	s_logger.info("Disconnect("+info.getUserName()+")");
            	RemoveUIListener(id.getID());
            }
        }
        catch(Throwable t)
        {
        	s_logger.log(Level.SEVERE, "#### ERROR: caught during disconnect of " + id.getID() + ": " + t.getLocalizedMessage(), t);
        }
        
        LogElapsedTime("Disconnect", timer);
        
        result = DMSResult.errNone;
        return result;

    }

    @Override
    public DMSResult Heartbeat(ConnectionID id)
    {
    	s_logger.fine("Heartbeat "+id+")");
        DMSResult result = DMSResult.errBadConnectionID;
        ConnectionInfo2 info2 = new ConnectionInfo2();
        int connectionIndex;
        
        // get connection info (make sure that the ID is valid)
        connectionIndex = LookUpConnection(id, info2);
       
        if (connectionIndex != -1) 
        {
           //update the heart beat now..
           result = UpdateHeartBeat(connectionIndex, info2);
        } 
        else
        {
            Log("Heartbeat did not get a valid connection ID. Result: " + result.toString()+" ID: "+ id.getID());	
        }
        return result;
    }


    @Override
    public DMSResult GetConnectionInfo(ConnectionID  cid, ConnectionID tcid, ConnectionInfo info)
    {
    	s_logger.info("GetConnectionInfo "+cid + "," + tcid + "," + info + ")");
        DMSResult cidResult = ValidatePrivileges( cid, VALIDATION_ADMIN_SELF);
        
        if( cidResult.equals(DMSResult.errNone))
        {
        	// A null target means the caller is asking about its own connection.
        	if( null == tcid )
        		tcid = cid;
        	
        	if( LookUpConnection(tcid, new ConnectionInfo2(info,"")) != -1)
        		cidResult = DMSResult.errNone;
        	else
        		cidResult = DMSResult.errBadConnectionID;
        	// The password is cleared before returning, even when the target connection was not
        	// found.
        	info.setPassword(null);
        }
        
        return cidResult;
    }

	private DMSResult DeleteProviderFromProfiles(String serviceName, String providerName)
	{
		return MarkProfilesWithProviderCore(serviceName, providerName, PP_DELETE_PROVIDER);
	}
	
	private DMSResult MarkProfilesWithProviderCore(String serviceName, String providerName, int updateType)
	{
		s_logger.info("MarkProfilesWithProviderCore "+serviceName + "," + providerName + "," + updateType + ")");
		DMSResult result = DMSResult.errNone;
		int index;
		ProviderInfo info = new ProviderInfo();
		index = LookUpProvider(serviceName, providerName, info);
		
		if( index != -1 )
		{
			// the provider's private info holds its profile names separated by '|'
			String profileList = info.getPrivateInfo();
			// The provider's list is consumed one name per pass. For example, "A|B" looks up "A"
			// and then "B", and a value with no '|' is a single name. The loop stops at the first
			// store error, leaving later profiles unchanged.
			while( profileList != null && result.equals(DMSResult.errNone))
			{
				String profileName;
				int seperatorIndex = profileList.indexOf( '|' );
				if( seperatorIndex != -1 )
				{
					profileName = profileList.substring(0, seperatorIndex);
					profileList = profileList.substring( seperatorIndex + 1 );
				}
				else
				{
					profileName = profileList;
					profileList = null;
				}
				Profile profile = new Profile();
				index = LookUpProfile(serviceName, profileName, profile);
				if( index != -1)
				{
					// Update type 1 removes the provider, 2 adds a provider connection and 3
					// removes one. Any other value still rewrites the profile record unchanged.
					switch(updateType)
					{
					case PP_DELETE_PROVIDER:
						profile.RemoveProvider(providerName);
						break;
					case PP_ADD_PROVIDER_CONNECTION:
						profile.AddProviderConnection(providerName);
						break;
					case PP_REMOVE_PROVIDER_CONNECTION:
						profile.RemoveProviderConnection(providerName);
					}
		        	try {
						iStore.UpdateRecord(12, index, new dbProfile(profile,true) );
					} catch (BrokerStoreException e) {
                        s_logger.log(Level.SEVERE, e.getMessage(), e);
						result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
					}
				}
			}
		}
		
		return result;
	}

	public DMSResult GetJobsInfo(ConnectionID cid, Vector<String> jobIDs, HashMap<String,JobInfo> jobInfoMap)
    {
        //For each jobID, add it to the map with the jobInfo as the value
		s_logger.info("GetJobsInfo "+cid + "," + jobIDs + "," + jobInfoMap + ")");
        DMSResult result = ValidatePrivileges(cid, VALIDATION_ADMIN_SELF);
        // Privilege level 5 is tried first, and level 4 is accepted when 5 fails.
        if (!result.equals(DMSResult.errNone)) {
            result = ValidatePrivileges(cid, VALIDATION_PROVIDER);
        }
        if (result.equals(DMSResult.errNone)) {

            for (int i = 0; i < jobIDs.size(); i++) {
                String jobID = jobIDs.get(i);
                JobInfo info = new JobInfo();
                DMSResult status= GetJobInfo(cid, new JobID(jobID), info);

                // Both branches store the JobInfo, so every requested ID gets an entry, filled or
                // not.
                if (!status.equals(DMSResult.errNone)) {

                    /*To keep the behavior when job id does not exist minimal (make the
                    user deal with things), I return the JobInfo in the hash map
                    instead of putting in the status for InvalidID.*/
                    jobInfoMap.put(jobID, info);
                } else {
                    jobInfoMap.put(jobID, info);
                }
            }
        }
        return result;
    }

    @Override
    public DMSResult GetJobInfo(ConnectionID id, JobID jobID, JobInfo info)
    {
    	s_logger.info("GetJobsInfo "+id + "," + jobID + "," + info + ")");        // Validate Privileges
        DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);
        if (result.equals(DMSResult.errNone)) 
        {
            if( LookUpJobInfo(jobID, info) != -1 )
            {
            	result = DMSResult.errNone;
            }
            else
            {
                result = DMSResult.errUnknownJobID;
            }
        }
        return result;
    }

    @Override
    public DMSResult SetJobInfo(ConnectionID id, JobID jobID, JobInfo info)
    {
    	s_logger.info("SetJobInfo "+id + "," + jobID + "," + info + ")");
        
        DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);
        if (result.equals(DMSResult.errNone)) {
        	
        	JobInfo lookedUpInfo = new JobInfo();
            int index = LookUpJobInfo(jobID, lookedUpInfo);
            if (index != -1)
            {
            	// The stored copy is merged with the caller's fields and its ID is reset to jobID,
            	// so the record keeps its key whatever info carries.
            	lookedUpInfo.update(info);
            	lookedUpInfo.setID(jobID);
            	try {
    				iStore.UpdateRecord(0, index, new dbJobInfo( lookedUpInfo, false ));
    			} catch (BrokerStoreException bse) {
                    s_logger.log(Level.SEVERE, bse.getMessage(), bse);
                    result = new DMSResult(DMSResult.errDatabaseError.toString() + bse.toString());
    			}
            	//Broadcast the job info to all interested parties
            	NotifyAllUIs(lookedUpInfo);
            }
            else
            	result = DMSResult.errUnknownJobID;
        }
        
        return result;
     }

    @Override
    public DMSResult GetJobParams(ConnectionID id, JobID jobID, JobParameterList params)
    {
    	s_logger.info("GetJobParams "+id + "," + jobID + "," + params + ")");
        DMSResult result;

        // Validate Privileges
        result = ValidatePrivileges(id, VALIDATION_ANY);
        if (result.equals(DMSResult.errNone)) 
        {
            if( JobIDExists(jobID) )
            {
                if( LookUpJobParams(jobID, params) == -1)
                {
            		result = DMSResult.errNoParameters;
                }	
            } 
            else 
            {
            	result = DMSResult.errUnknownJobID;
            }
        }
        return result;
    }

    @Override
    public DMSResult SetJobParams(ConnectionID id, JobID jobID, JobParameterList params)
    {
    	s_logger.info("SetJobParams "+id + "," + jobID + "," + params + ")");

        DMSResult result;
        // The submitter is looked up before the privilege check so that it can take part in that
        // check, even when the job ID does not exist.
        String jobSubmitter = GetJobSubmitter(jobID);

        // Validate Privileges
        result = ValidatePrivileges( id, VALIDATION_ADMIN_SELF, jobSubmitter);
        if (result.equals(DMSResult.errNone)) 
        {
            if (JobIDExists(jobID)) 
            {
            	JobParameterList oldParams = new JobParameterList();

            	int paramsIndex = LookUpJobParams(jobID, oldParams );
            	// This replaces the whole stored parameter list at its existing index. A job
            	// without a parameter record gets errNoParameters, and no record is created.
            	if( paramsIndex != -1)
            	{
		        	try {
						iStore.UpdateRecord(10, paramsIndex, new dbJobParameterList(params, true) );
					} catch (BrokerStoreException e) {
                        s_logger.log(Level.SEVERE, e.getMessage(), e);
						result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
					}
            	}
            	else
            		result = DMSResult.errNoParameters;

            } 
            else 
            {
                result = DMSResult.errUnknownJobID;
            }
        }
        return result;
    }
    
    private void CheckForJobInfoParams(JobInfo info, JobParameterList params)
    {
        // A null job info or parameter list makes this a no-op. Null entries in the list are
        // logged and skipped.
        if(    info == null
        	|| params == null)
        {
        	return;
        }
    	

        Parameter p;
        String pName, pValue;
        /*
         * Ok, there are certain job info parameters which
         * we need to update
         * These begin with JOBINFO_
         */
        int paramCount = params.size();
        for (int i = 0; i < paramCount; i++) 
        {
        	p = params.elementAt( i );
        	
        	if( p == null )
        		s_logger.log(Level.SEVERE,"Broker: CheckForJobInfoParams: What the heck. Why did some body pass NULL param to me ");
        	else
        	{
	            pName = p.getName();
	            pValue = p.getValue();
	
	            // Only exact JOBINFO_ names are applied. Other names with that prefix, and all
	            // names without it, leave the job info untouched.
	            if (pName.startsWith("JOBINFO_")) 
	            {
	                if (pName.equals("JOBINFO_NAME")) 
	                {
	                    info.setName(pValue);
	                } 
	                else if (pName.equals( "JOBINFO_PRIORITY")) 
	                {
	                	int newPriority = 0;
	                    try{
	                    	// A value that does not parse is logged and the existing priority is
	                    	// kept.
	                    	newPriority = Integer.parseInt(pValue);
	                    	info.setPriority(newPriority);
	                    }catch(NumberFormatException e){
	                        s_logger.log(Level.SEVERE, e.getMessage(), e);
	                    }
	                } 
	                else if (pName.equals("JOBINFO_PREF_PROVIDER")) 
	                {
						info.setPreferredProvider(pValue);
	                } 
	                else if (pName.equals( "JOBINFO_CONSUMER" )) 
	                {
						info.setConsumer(pValue);
	                } 
	                else if (pName.equals("JOBINFO_USER")) 
	                {
						info.setUser(pValue);
	                } 
	                else if (pName.equals( "JOBINFO_IGNORE_RESULTS" )) 
	                {
	                	boolean irValue = false;
	                	// True when the value starts with 'T' or 't' or parses to a non-zero
	                	// integer. For example, "true" and "1" give true, while "0" and "false"
	                	// give false, and "false" also logs a NumberFormatException.
	                	char initialChar = pValue.charAt(0);
	                	int intValue = 0;
	                	try{
	                		intValue = Integer.parseInt(pValue);
	                	}catch(NumberFormatException e){
	                        s_logger.log(Level.SEVERE, e.getMessage(), e);
	                	}
	                	if( initialChar == 'T' || initialChar == 't'
	                		|| intValue != 0)
	                		irValue = true;
						info.setIgnoreResults(irValue);
	                } 
	                else if (pName.equals("JOBINFO_NOTIFY")) 
	                {
	                    Log("Warning: Trying to specify notification via JOBINFO_NOTIFY parameter--not yet supported.");
	                }
	            }
        	}
        }
    }

    /*
     * This method will NOT validate the user, 
     * that has to be done in the Connect area!
     */
    private DMSResult SubmitASingleJob(String user, String consumer, String serviceName, JobInfo jobInfo, JobParameterList params, boolean startInLimbo, JobID jobID)
    {
    	// This overload always passes false for the final flag.
    	return SubmitASingleJob(user, consumer, serviceName, jobInfo, params, startInLimbo, jobID, false);
    }
    
    
    
    Security getSecurityInstance()
    {
    	// getInstanceNoCreate is used so that this check never creates a Security instance.
    	return Security.getInstanceNoCreate();
    }
    
	/**
	 * With no Security instance the check passes. Only an existing instance that reports an
	 * invalid broker makes it fail.
	 */
	boolean licenseCheck()
	{
		boolean ret = true;
		Security iSecurity = getSecurityInstance();
		if(iSecurity != null) {
			if(!iSecurity.IsValidBroker())
			{
                s_logger.severe("Broker License check return false");			
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * This marks the job as failed with a fatal error, 0 of 1 items done and state 4. The status
	 * detail repeats the error text.
	 */
	void setJobToErrorStateNoLicense(JobInfo info)
    {
    	
		// Job will be placed in ERROR state.
		JobError err = new JobError("Production Services Engine is not licensed");
		JobStatus status = new JobStatus();
	
		err.setFatal(true);
		
		status.setPercentDone(0.0); 
		status.setMillisecondsLeft(0L);
		status.setTotalItems(1);
		
		String errorString = err.toString();
		status.setStatusDetail(errorString);
		status.setStatusName("Error");
		status.setItemsDone(0);
		
		info.setJobError(err);
		info.setJobStatus(status);
		info.setState(4);  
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
		DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);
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
				params.addElement(new Parameter(CLIENT_IP_PARAMETER, clientIP, ParameterType.kString));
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
				String connectedUser = info.getUserName();
				String cStrAdmin = "Administrator";
				// Any capitalisation of "Administrator" is stored in this one spelling.
				if(cStrAdmin.equalsIgnoreCase(connectedUser)) {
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
			int lastDot = lastString.lastIndexOf(kJobIDSeparator);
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
			result = new JobID(idBase + kJobIDSeparator +suffix);
			unique = true;
		}
		else {
			result = new JobID();
			idBase = result.toString();
		}
		while (!unique) {
			unique = !JobIDExists(result);
			if (!unique) {
				result = new JobID(idBase + kJobIDSeparator + suffix++);
			}
		}
		return result;
	}

	private JobID CorrespondingNormalJobID(JobID batchJobID) {
		String innards = batchJobID.toString();
		return new JobID(innards.substring(1));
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
		DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);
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
					BATCH_SERVICE, batchInfo, null,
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
							newParms.addElement(new Parameter(CLIENT_IP_PARAMETER, clientIP, ParameterType.kString));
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
						newParms.addElement(new Parameter(CLIENT_IP_PARAMETER, clientIP, ParameterType.kString));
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
				// ones already stored are deleted again (processJobResults).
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
					criteria.setID(jiList.elementAt(j));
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

		preferredProvider = newJobParams.GetParameter(Parameter_RequestedProvider);
		if (preferredProvider != null) {
			info2.setPreferredProvider(preferredProvider.getValue());
		}

		Parameter retryParam = newJobParams.GetParameter(Parameter_Retry);
		if (retryParam!=null) {
			try {
				s_logger.info("setting info2.setNumOfRetry to "+Integer.parseInt(retryParam.getValue()));
				info2.setNumOfRetry(new SimpleInteger(Integer.parseInt(retryParam.getValue())));
			} catch(NumberFormatException nfe){
				s_logger.log(Level.INFO, "Failed to parse Retry parameter which is "+retryParam.getValue());
			}
		}
		Parameter retryPriorityParam = newJobParams.GetParameter(Parameter_RetryPriority);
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
								1, kIgnoreRelatives);
					}
				}
			}
		} catch (BrokerStoreException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
			result = new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}

		return result;
	}


	/*--------------------------------------------------------
	 * IJobs methods
	 *------------------------------------------------------*/

	@Override
	public DMSResult AllocateJob(ConnectionID id,String serviceName,JobInfo info,int updateCount,JobID jobID)
	{
		s_logger.info("AllocateJob(" + id + "," + serviceName + "," +
                info + "," + updateCount + "," + jobID + ")" );
		
		DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);
		if (result.equals(DMSResult.errNone))
		{
			String[] connectionInfo = new String[2];
			result = GetInfoFromConnectionID(id, connectionInfo);
			if (result.equals(DMSResult.errNone))
			{
				JobID batchID = CreateUniqueBatchID();
				// The new batch ID is written into the caller's jobID, which serves as an out
				// parameter.
				jobID.copy(batchID);

				result = SubmitASingleJob(connectionInfo[0], connectionInfo[1],
						serviceName, info, null, true, batchID);

				if (result.equals(DMSResult.errNone))
				{
					// -1 means start at once, with no later parameter additions expected.
					if (updateCount == -1)
					{
						JobInfo actualInfo = new JobInfo();
    					int jobIndex = LookUpJobInfo(jobID, actualInfo);
    					result = ReallyKickOffJob(actualInfo, jobIndex);
					}
					else if (updateCount != -1)
					{
						// A nonzero updateCount leaves the job suspended at state -updateCount.
						// Each AddJobParameters call raises the state by one, and the call that
						// reaches 0 builds and starts the sub-jobs. For example, updateCount 2
						// gives state -2, so the second AddJobParameters starts the job. An
						// updateCount of 0 gives state 0, which only KickOffJob will start.
						int mockState = -updateCount;
						result = ChangeJobState(jobID, mockState, kIgnoreRelatives);
					}
				}
			}
		}

		return result;
	}
	
	@Override
	public DMSResult AddToJobInfo(ConnectionID id,JobID jobID,JobInfo jobInfo)
	{
		s_logger.info("AddToJobInfo(" + id + "," + jobID + "," +
                jobInfo + ")" );
		
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		if (result.equals(DMSResult.errNone))
		{
			JobInfo info = new JobInfo();
			int jobIndex = LookUpJobInfo(jobID, info);
			// LookUpJobInfo returns the record index, -1 when the ID is unknown, and -2 when the
			// ID is duplicated.
			if (jobIndex >= 0)
			{

				try
                {
				int state = info.getState();

				if (state < 0)		// only update for suspended jobs
					iStore.UpdateRecord(0,jobIndex,new dbJobInfo(jobInfo,false));
				else
					result = DMSResult.errJobNotInLimbo;
			}	
			catch (BrokerStoreException e)
			{
                // Store failures are logged and turned into a database-error result rather than
                // thrown.
                s_logger.log(Level.SEVERE,e.getMessage(),e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());

			}
		}
		else if (jobIndex == -1)
			result = DMSResult.errUnknownJobID;
		
		else if (jobIndex == -2)
			result = DMSResult.errJobDuplicateID;
		}
		
		return result;
	}

	/*
	 * Adds a JOBINFO_LINK parameter that links the job's parameters together
	 * when they all occur the same number of times and none can be an array.
	 */
	private boolean CheckForAutoLinking(JobParameterList params)
	{
		boolean		didIt = false;		//	optimism!
		int			count = params.size();
		int			i;
		int			instances = 0;		//	instances at the base parameter count level
		String[]	pNames = new String[count];		//	the param names we're linking
		int			pNamesIndex = 0;
		String		pNamesList = "";	//	pNames, but in a single string to stuff into JOBINFO_LINK
		int			thisInstances;

		// Nothing is done if the list already has a JOBINFO_LINK. Linking needs every parameter to
		// occur the same number of times. A parameter with a different count, or one after the
		// first that can be an array, cancels linking by resetting instances to 0. Example: a, a,
		// b, b gives a JOBINFO_LINK of "a,b".
		if (params.CountInstances("JOBINFO_LINK") == 0)
		{
			for (i=0;i<count;i++)
			{
				Parameter	p = params.elementAt(i);
				String pName = p.getName();
				thisInstances = params.CountInstances(pName);

				if (instances == 0)
					instances = thisInstances;		//	 initialize
				else
				{
					if ((instances != thisInstances) || p.getCanBeArray())
					{
						instances = 0;
						break;
					}

					if (StringInArray(pName,pNames) == -1)
						pNames[pNamesIndex++] = pName;
				}

			}

			//	If instances is 0 or 1, we don't need to add this parameter
			//	because we can just let the multiplexor do its stuff.  If it's
			//	greater than that, we build the parameter and add it to the
			//	list.
			if (instances > 1)
			{
				for (i=0;i<count;i++)
				{
					if (pNames[i] != null)
					{
						if (i != 0)
							pNamesList += ",";
						pNamesList += pNames[i];
					}
				}

				if (pNamesList.length() > 0)
				{
					Parameter	linkParam = new Parameter();
					linkParam.setName("JOBINFO_LINK");
					linkParam.setType(ParameterType.kString);
					linkParam.setValue(pNamesList);
					params.addElement(linkParam);
					didIt = true;
				}
			}
		}

		return didIt;
	}

	@Override
	public DMSResult AddJobParameters(ConnectionID id,JobID jobID,JobParameterList params)
	{
		s_logger.info( "AddJobParameters(" + id + "," + jobID + "," +
                params + ")" );

		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		if (result.equals(DMSResult.errNone))
		{
			JobInfo info = new JobInfo();
			int jobIndex = LookUpJobInfo(jobID, info);
			if (jobIndex >= 0)
			{
				//	Add a JOBINFO_LINK entry if appropriate
				CheckForAutoLinking(params);

				try
				{
					int state = info.getState();
					
					JobParameterList oldParams = new JobParameterList();
					int paramsIndex = LookUpJobParams(jobID, oldParams);
					// savedParams keeps the stored list as it was before the merge below, because
					// Append changes oldParams. BuildSubJobsAndStart needs the earlier parameters
					// and the new ones kept apart.
					JobParameterList savedParams = new JobParameterList();
					LookUpJobParams(jobID, savedParams);
					
					// params may already have gained a JOBINFO_LINK entry above. The merged list
					// replaces the old record by a delete followed by an add, so later code must
					// look the record up again. A non-suspended job's parameters are not touched.
					if (state > 0)					//	a non-suspended job
						result = DMSResult.errJobNotInLimbo;
					else if (paramsIndex != -1)
					{
						oldParams.Append(params);
						iStore.DeleteRecord(10, paramsIndex);
						iStore.AddRecord(10, oldParams);
					}
					else
					{
						if (params != null)
						{
							params.setJobID(jobID);
							iStore.AddRecord(10, params);
						}
					}

					if (state < 0)					//	a suspended job
					{
						// Reaching 0 means this was the last expected addition; otherwise only the
						// countdown is saved. A job already at state 0 gets its parameters stored
						// with no state change and no error.
						if (++state == 0)
							result = BuildSubJobsAndStart(info, jobIndex, savedParams, params);
						else
							result = ChangeJobState(info,jobIndex,state,kIgnoreRelatives);
					}
				}
				catch (BrokerStoreException e)
				{
                    s_logger.log(Level.SEVERE,e.getMessage(),e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
			else if (jobIndex == -1)
				result = DMSResult.errUnknownJobID;
			
			else if (jobIndex == -2)
				result = DMSResult.errJobDuplicateID;
	
		}
		return result;
	}

	@Override
	public DMSResult KickOffJob(ConnectionID id,JobID jobID)
	{
        s_logger.info("KickOffJob(" + id + "," + jobID + ")");
		DMSResult result = ValidatePrivileges(id, VALIDATION_SELF, GetJobSubmitter(jobID));
		if (result.equals(DMSResult.errNone))
		{
			JobInfo info = new JobInfo();
			int jobIndex = LookUpJobInfo(jobID, info);
			if (jobIndex >= 0)
			{

				int oldState = info.getState();
				// A state of 0 or below is accepted, so a suspended job can be started before its
				// countdown ends.
				if (oldState <= 0)
				{
					result = ReallyKickOffJob(info,jobIndex);
				}
				else
				{
					result = DMSResult.errJobNotInLimbo;
				}
			}
			else if (jobIndex == -1)
				result = DMSResult.errUnknownJobID;
			
			else if (jobIndex == -2)
				result = DMSResult.errJobDuplicateID;
	
		}

		return result;
	}

	
	private int CheckForLinkParams(	JobParameterList originalParams,
									int[] paramIndices,
									int[] paramInstances,
									String[] paramNames,
									int paramsToSplit)
	{
		//	replaces the params named in JOBINFO_LINK by one linked entry
		//	and returns the updated paramsToSplit

		int numParams = originalParams.size();

		// Each JOBINFO_LINK parameter counts toward the array length but never takes a slot of its
		// own in the callers, so there is always room for the combined entries written here.
		for (int i = 0; i < numParams; i++)
		{
			Parameter	p = originalParams.elementAt(i);
			String pName = p.getName();
			if (pName.equals("JOBINFO_LINK"))
			{
				String		linkedParams = p.getValue();
				StringTokenizer	tok = new StringTokenizer(linkedParams, ",");
				int	instances = 0;
				while (tok.hasMoreTokens())
				{
					String	oneParam = tok.nextToken();
					int paramIndex = StringInArray(oneParam, paramNames);
					if (paramIndex != -1)
					{
						instances = paramInstances[paramIndex];
						paramNames[paramIndex] = null;
						paramIndices[paramIndex] = 0;
						paramInstances[paramIndex] = 0;
					}
				}

				// If none of the listed names occurs more than once, no combined entry is added.
				if (instances != 0)
				{
					// The combined entry is wrapped in commas, as in "JOBINFO_LINK,a,b,", so
					// StringInArray can match any member by searching for ",a,". Its count comes
					// from the last listed name that was being split. Example: a and b each
					// occurring twice and linked give names [null, null, "JOBINFO_LINK,a,b,"] and
					// instances [0, 0, 2], and the method returns 3.
					paramNames[paramsToSplit] = pName+","+linkedParams+",";
					paramIndices[paramsToSplit] = 0;
					paramInstances[paramsToSplit] = instances;
					paramsToSplit++;
				}
			}
		}

		return paramsToSplit;
	}

	
	/**
	 * Moves the non-null names and their counts to the front, keeping their order, and returns how
	 * many remain. The index arrays are not moved; callers still have every index at 0 here.
	 */
	private int CompactArrays(int[] paramInstances,String[] paramNames)
	{
		int len = paramInstances.length;
		int count=0;

		for (int i=0;i<len;i++)
		{
			if (paramNames[i] != null)
			{
				if (count !=i)
				{
					paramNames[count] = paramNames[i];
					paramInstances[count] = paramInstances[i];
					paramNames[i] = null;
					paramInstances[i] = 0;
				}

				count++;
			}
		}

		return count;
	}

	
	private DMSResult ReallyKickOffJob(JobInfo info,int jobIndex)
	{
        s_logger.info("ReallyKickOffJob(" + info + "," + jobIndex + ")");

		JobID batchID = info.getID();
		JobParameterList originalParams = new JobParameterList();
		int paramsIndex = LookUpJobParams(batchID, originalParams);
		JobID lastJobID = CorrespondingNormalJobID(batchID);
		JobID jobID = null;
		String service = info.getService();
		String user = info.getUser();
		String consumer = info.getConsumer();
		String prefProvider = info.getPreferredProvider();
		boolean ignoreResults = info.getIgnoreResults();
		DMSResult result = DMSResult.errNone;
		Vector <JobParameterList> newPLs = new Vector<JobParameterList>();
		int i;


		if (paramsIndex == -1)
		{
			// With no stored parameters, one sub-job is still created, with a null parameter list.
			newPLs.addElement(null);
		}
		else
		{
			int originalSize = originalParams.size();
			int paramsToSplit = 0;
			int paramIndices[] = new int[originalSize];
			int paramInstances[] = new int[originalSize];
			String paramNames[] = new String[originalSize];
			int totalJobs;

			for (i=0;i<originalSize;i++)
			{
				Parameter p = originalParams.elementAt(i);
				String pName = p.getName();
				if (!pName.equals("JOBINFO_LINK"))
				{
					if (StringInArray(pName, paramNames) == -1)
					{
					//	If this parameter can contain an array we won't multiplex
					//	on it.
					if (!p.getCanBeArray())
					{
							int count = originalParams.CountInstances(pName);
							if (count > 1)
							{
								paramIndices[paramsToSplit] = 0;
								paramInstances[paramsToSplit] = count;							
								paramNames[paramsToSplit] = pName;
								paramsToSplit++;
							}
						}
					}
				}
			}
			
			// Then, check for the JOBINFO_LINK param and fix arrays up if needed
			paramsToSplit = CheckForLinkParams(originalParams,paramIndices,paramInstances,paramNames,paramsToSplit);

			totalJobs = 1;
			
			// Go through paramInstances to see how many actual jobs there'll be
			for (i=0;i<paramsToSplit;i++)
			{
				if (paramNames[i] != null)
                {
					totalJobs *= paramInstances[i];
                }
            }

			/*
			 * If totalJobs == 1 then there's only one job,
			 * so we can just pass the original JobParameterList through.
			 */
			if (totalJobs == 1)
			{
				// With nothing to split, the single sub-job gets the original list unchanged.
				newPLs.addElement(originalParams);
			}
			else
			{
				/*
				 * Strip out null array entries (from vars that didn't actually
				 * have multiple params after all).
				 */
				int realCount = CompactArrays(paramInstances,paramNames);

				// Call recursive field multiplexor	
				RecurseMultiplex(0, realCount, paramInstances, paramIndices, paramNames, originalParams, newPLs);
			}
		}

		/*
		 * At this point, newPLs holds a set of JobParameterList objects that
		 * need to get turned into jobs.
		 */
		JobParameterList batchParams = new JobParameterList();
		batchParams.setJobID(batchID);
		for (i=0;i<newPLs.size();i++)
		{
			JobParameterList aPL = newPLs.elementAt(i);
			// Each sub-job ID is made from the previous one, starting from the normal ID that
			// corresponds to the batch ID.
			jobID = CreateUniqueJobID(lastJobID);
			lastJobID = jobID;
					JobInfo subInfo = new JobInfo();
					subInfo.setConsumer(consumer);
					subInfo.setUser(user);
					subInfo.setIgnoreResults(ignoreResults);
					subInfo.setPreferredProvider(prefProvider);
					subInfo.setBatchID(batchID);
			if (aPL != null)
				aPL.setJobID(jobID);
			result = SubmitASingleJob(user, consumer, service, subInfo, aPL, true, jobID);
			// Only sub-jobs that were submitted get a SubJobID entry in the batch's new parameter
			// list.
			if (result.equals(DMSResult.errNone))
			{
				//	get it into the parmlist
				Parameter p = new Parameter("SubJobID");
				p.setType(ParameterType.kString);
				p.setValue(jobID.toString());
				batchParams.addElement(p);
			}

		}							

		//	update it to contain the parameter list and fix up service info
		info.setService(BATCH_SERVICE);
		info.setPreferredProvider(null);
		info.setPriority(0);
		info.setIgnoreResults(false);
		result = ChangeJobState(info, jobIndex, 1, kIgnoreRelatives);

		// if necessary, delete old parameter list
        if (paramsIndex != -1)
        {
            try
            {
                iStore.DeleteRecord(10, paramsIndex);
            }
            catch (BrokerStoreException e)
            {
                s_logger.log(Level.SEVERE,e.getMessage(),e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

		// add new params
		if (result.equals(DMSResult.errNone) && batchParams.size()>0)
		{
			try
			{
				iStore.AddRecord(10,batchParams);
			}
			catch (BrokerStoreException e)
			{
				s_logger.log(Level.SEVERE,e.getMessage(),e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// move the batch's jobs to queued
		if (result.equals(DMSResult.errNone))
			result = MoveBatchJobsToQueued(info,batchID);

		return result;
	}
	
	/**
	 * Returns the first index whose entry equals test, or whose combined JOBINFO_LINK entry holds
	 * test between commas. Returns -1 if there is none. Null slots are skipped.
	 */
	private int StringInArray(String test, String[] array)
	{
		int result = -1;
		for (int i=0;i<array.length;i++)
		{
			if (array[i] != null)
			{
				if (test.equals(array[i])) {
					result = i;
					break;
				} else if (array[i].startsWith("JOBINFO_LINK"))
				{
					if (array[i].indexOf(","+test+",") != -1) {
						result = i;
						break;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * batchParms holds the parameters stored before this last addition, and subParms the ones just
	 * added. The two sides are crossed: batch a three times and sub b twice give 3 * 2 = 6
	 * sub-jobs.
	 */
	private DMSResult BuildSubJobsAndStart(JobInfo info,int jobIndex,JobParameterList batchParms,JobParameterList subParms)
	{

		JobID batchID = info.getID();
		JobParameterList originalParams = new JobParameterList();
		// This picks up the merged record that AddJobParameters just wrote. It is deleted below
		// and replaced by the SubJobID list.
		int paramsIndex = LookUpJobParams(batchID, originalParams);
		JobID lastJobID = CorrespondingNormalJobID(batchID);
		JobID jobID = null;
		String service = info.getService();
		String user = info.getUser();
		String consumer = info.getConsumer();
		String prefProvider = info.getPreferredProvider();
		boolean ignoreResults = info.getIgnoreResults();
		DMSResult result = DMSResult.errNone;
		Vector <JobParameterList> newPLs = new Vector<JobParameterList>();
		int i;
		
		if (batchParms.size()<=0 && subParms.size()<=0)
		{
			newPLs.addElement(null);
		}
		else
		{
			int batchSize = batchParms.size();
			int[] batchParamIndices = new int[batchSize];
			int[] batchParamInstances = new int[batchSize];
			String[] batchParamNames = new String[batchSize];
			int[] subParamIndices;
			int[] subParamInstances;
			String[] subParamNames;
			
			int count1 = BuildBaseParamLists(batchParms,batchParamIndices,batchParamInstances,batchParamNames);

			int subSize = subParms.size();
			subParamIndices = new int[subSize];
			subParamInstances = new int[subSize];
			subParamNames = new String[subSize];

			int count2 = BuildBaseParamLists(subParms,subParamIndices,subParamInstances,subParamNames);
			
			JobParameterList masterList = new JobParameterList();
			masterList.Append(batchParms);
			masterList.Append(subParms);			
			if ((count1 == 1) && (count2 == 1))
				newPLs.addElement(masterList);
			else
			{
				/*
				 * Strip out null array entries (from vars that didn't actually
				 * have multiple params after all).
				 */
				int realCount1 = CompactArrays(batchParamInstances,batchParamNames);
				int realCount2 = CompactArrays(subParamInstances,subParamNames);

				CreateSubJobParams(count1,realCount1,batchParamInstances,batchParamIndices,batchParamNames,count2,realCount2,subParamInstances,subParamIndices,subParamNames,masterList,newPLs);
			}
		}
		
		//	At this point, newPLs holds a set of JobParameterList objects that
		//	need to get turned into jobs.
		
		JobParameterList batchParams = new JobParameterList();
		batchParams.setJobID(batchID);
		for (i=0;i<newPLs.size();i++)
		{
			JobParameterList aPL = newPLs.elementAt(i);
			jobID = CreateUniqueJobID(lastJobID);
			lastJobID = jobID;
				JobInfo subInfo = new JobInfo();
				subInfo.setConsumer(consumer);
				subInfo.setUser(user);
				subInfo.setIgnoreResults(ignoreResults);
				subInfo.setPreferredProvider(prefProvider);
				subInfo.setNotify(info.getNotify());
				subInfo.setBatchID(batchID);
			if (aPL != null)
				aPL.setJobID(jobID);
			result = SubmitASingleJob(user, consumer, service, subInfo, aPL, true, jobID);
			if (result.equals(DMSResult.errNone))
			{
					Parameter p = new Parameter("SubJobID");
					p.setType(ParameterType.kString);
					p.setValue(jobID.toString());
					batchParams.addElement(p);
				}
		}			
		//	update it to contain the parameter list and fix up service info
		info.setService(BATCH_SERVICE);
		info.setPreferredProvider(null);
		info.setPriority(0);
		info.setIgnoreResults(false);
		result = ChangeJobState(info, jobIndex, 1, kIgnoreRelatives);
		
		// if necessary, delete old parameter list
        if (paramsIndex != -1)
        {
            try
            {
                iStore.DeleteRecord(10, paramsIndex);
            }
            catch (BrokerStoreException e)
            {
                s_logger.log(Level.SEVERE,e.getMessage(),e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

		// add new params
		if (result.equals(DMSResult.errNone) && batchParams.size()>0)
		{
			try
			{
				iStore.AddRecord(10,batchParams);
			}
			catch (BrokerStoreException e)
			{
				s_logger.log(Level.SEVERE,e.getMessage(),e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// move the batch's jobs to queued
		if (result.equals(DMSResult.errNone))
			result = MoveBatchJobsToQueued(info,batchID);

		return result;
	}
	
	/**
	 * Fills the split arrays for one list and returns the largest instance count rather than the
	 * product, because all split parameters of one list advance together. A list with nothing to
	 * split returns 1.
	 */
	private int BuildBaseParamLists(	JobParameterList paramList,
									int[] indices,
									int[] instances,
									String[] names)
	{
		int size = paramList.size();
		int paramsToSplit = 0;

		// get basic param multiplicity counts
		for (int i=0;i<size;i++)
		{
			Parameter p = paramList.elementAt(i);
			String pName = p.getName();
			if (!pName.equals("JOBINFO_LINK"))
			{
				if (StringInArray(pName, names) == -1)
				{
					if (!p.getCanBeArray())
					{
						int count = paramList.CountInstances(pName);
						if (count > 1)
						{
							indices[paramsToSplit] = 0;
							instances[paramsToSplit] = count;							
							names[paramsToSplit] = pName;
							paramsToSplit++;
						}
					}
				}
			}
		}
		
		// Then, check for the JOBINFO_LINK param and fix arrays up if needed
		paramsToSplit = CheckForLinkParams(paramList,indices,instances,names,paramsToSplit);
		
		// Find number of jobs
		int jobcount = 1;
		
		for (int i=0;i<paramsToSplit;i++)
			if (names[i] != null)
				jobcount = instances[i] > jobcount ? instances[i] : jobcount;
		
		return jobcount;
	}		
	
	private void CreateSubJobParams(	int jobcount1,
										int realLength1,
											int[] totals1,
											int[] indices1,
											String[] names1,
										int jobcount2,
										int realLength2,
											int[] totals2,
											int[] indices2,
											String[] names2,
										JobParameterList masterList,
										Vector<JobParameterList> newLists)
	{
		for (int i = 0; i < jobcount1; i++)
		{
			// Every split parameter of the first list takes its i-th occurrence, so within one
			// list the parameters are paired in step rather than crossed.
			for (int j=0;j<realLength1;j++)
				indices1[j] = i;
				
			for (int k = 0; k < jobcount2; k++)
			{
				for (int n=0;n<realLength2;n++)
					indices2[n] = k;
	
                        MultiplexOnce(names1, indices1, names2, indices2, masterList, newLists);
			}
		}
                }
                
	private void MultiplexOnce(
                                String[]	names1,
                                int[]		indices1,
                                String[]	names2,
                                int[]		indices2,
                                JobParameterList	masterList,
                                Vector<JobParameterList>	newLists
			)
	{
		JobParameterList newList = new JobParameterList();
		String[] namesToDo1 = new String[names1.length];
		int i;
		for (i=0;i<names1.length;i++)
			namesToDo1[i] = names1[i];

		String[] namesToDo2 = new String[names2.length];		
		for (i=0;i<names2.length;i++)
			namesToDo2[i] = names2[i];
		
		// A name found in both lists is taken from the first list. Parameters that are not split
		// go into every new list.
		for (i=0;i<masterList.size();i++)
		{
			Parameter p = masterList.elementAt(i);
			String pName = p.getName();
			int firstIndex = StringInArray(pName, names1);
			int secondIndex = -1;
			if (firstIndex == -1)
				secondIndex = StringInArray(pName, names2);

			if (firstIndex >= 0)
				AddParam(pName, firstIndex, namesToDo1, indices1, masterList, newList);
			else if (secondIndex >= 0)
				AddParam(pName, secondIndex, namesToDo2, indices2, masterList, newList);
			else
				newList.addElement(p);
		}
		
		newLists.addElement(newList);
}

	


    /**
     * Adds the instance chosen by indices for namesToDo[whichElement], then nulls that entry. A
     * null entry means the name was already handled and nothing is added.
     */
    private void AddParam(String pName, int whichElement, String [] namesToDo, int [] indices,
            JobParameterList origList, JobParameterList newList) {
        if (namesToDo[whichElement] == null) {
            return;
        }
        // A JOBINFO_LINK entry is a comma-separated group; each member name is added at the same
        // instance index, so linked parameters stay in step.
        if (namesToDo[whichElement].startsWith("JOBINFO_LINK")) {
            StringTokenizer tok = new StringTokenizer(namesToDo[whichElement], ",");
            while (tok.hasMoreTokens()) {
                String aName = tok.nextToken();
                if (aName != null && aName.length() != 0 && !aName.equals("JOBINFO_LINK")) {
                    Parameter ourInstance = origList.GetParameter(aName, indices[whichElement]);
                    if (ourInstance == null) { // fall back to the lookup without an instance index
                        ourInstance = origList.GetParameter(aName);
                    }
                    if (ourInstance != null) {
                        newList.addElement(ourInstance);
                    }
                }
            }
        } else {
            Parameter ourInstance = origList.GetParameter(pName, indices[whichElement]);
            newList.addElement(ourInstance);
        }
        //this one is done.
        namesToDo[whichElement] = null;
    }

    /**
     * Each level picks one instance index in 0..totals[level]-1, and every full combination
     * becomes one list. For example, totals {2,3} with realLength 2 gives six lists, for indices
     * (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). Any total of zero yields no lists at all.
     */
    private void RecurseMultiplex(int startLevel, int realLength, int[] totals, 
            int[] indices, String[] names, JobParameterList origList, Vector<JobParameterList> newLists) {
        if (startLevel == realLength) { 
            MultiplexOnce(names, indices, origList, newLists);
        } else {
            for (int i=0; i < totals[startLevel]; i++) {
                // indices is shared across the recursion and overwritten in place; MultiplexOnce
                // reads it only when every level has been set.
                indices[startLevel] = i; // store the count for the current level
                RecurseMultiplex(startLevel + 1, realLength, totals, indices,
                        names, origList, newLists);
            }
        }
    } 

    /*
     * Builds one new parameter list for the current combination of instance
     * indices: parameters whose name is not in names are copied as they are,
     * for each name in names only the instance selected by indices is added.
     */
    private void MultiplexOnce(String [] names, int [] indices, JobParameterList origList, Vector<JobParameterList> newLists) {
        int i;
        JobParameterList newList = new JobParameterList();
        // Work on a copy, because names is reused for every combination and entries are nulled
        // here once handled.
        String[] namesToDo = new String[names.length];
        for (i = 0; i < names.length; i++)
            namesToDo[i] = names[i];

        for (i = 0; i < origList.size(); i++) {
            Parameter p = origList.elementAt(i);
            String pName = p.getName();

            int whichElement = StringInArray(pName, names);
            if (whichElement == -1) { // thats not an element we want to add
                newList.addElement(p);
            } else {// we have an element we might want to add
                //check the array
                if (namesToDo[whichElement] != null) { // a name match
                    if (namesToDo[whichElement].startsWith("JOBINFO_LINK")) {
                        StringTokenizer tok = new StringTokenizer(
                                namesToDo[whichElement], ",");
                        // Clear the entry before expanding, so the whole link group is added once,
                        // at the first parameter whose name matches, and later matches are
                        // skipped.
                        namesToDo[whichElement] = null;

                        while (tok.hasMoreTokens()) {
                            String aName = tok.nextToken();
                            //watch out for links of other types
                            if (aName != null && aName.length() != 0
                                    && !aName.equals("JOBINFO_LINK")) {
                                Parameter ourInstance = origList
                                        .GetParameter(aName, indices[whichElement]);
                                if (ourInstance == null) { // fall back to the lookup without an instance index
                                    ourInstance = origList.GetParameter(aName);
                                }
                                if (ourInstance != null) {
                                    newList.addElement(ourInstance);
                                }
                            }
                        }
                    } else {
                        Parameter ourInstance = origList.GetParameter(pName,
                                indices[whichElement]);
                        newList.addElement(ourInstance);
                        // Marking the name done means only the first parameter with this name
                        // yields an instance; later ones with the same name are dropped from this
                        // list.
                        namesToDo[whichElement] = null;
                    }
                }
            }// whichElement != -1
        } // for

        newLists.addElement(newList);

    }
    /**************** End Multiplex helpers **************************/

    private String GetJobSubmitter(JobID jobID) {
        String result = null;
        JobInfo info = new JobInfo();
        if (LookUpJobInfo(jobID, info) != -1)
            result = info.getUser();
        return result;
    }

    private String GetJobProcessingProvider(JobID jobID) {
        String result = null;
        JobInfo info = new JobInfo();
        if (LookUpJobInfo(jobID, info) != -1)
            result = info.getProvider();
        return result;
    }

    private String GetJobService(JobID jobID) {
        String result = null;
        JobInfo info = new JobInfo();
        if (LookUpJobInfo(jobID, info) != -1)
            result = info.getService();
        return result;
    }

    private String GetProviderNameFromConnectionID(ConnectionID id) {
        ConnectionInfo2 info2 = new ConnectionInfo2();
        LookUpConnection(id, info2);

        return info2.getConnectionInfo().getProvider();
    }

    /**
     * Exchange sort over the inclusive range startIndex..endIndex, after clamping it to the
     * vector. A lower priority value comes first, and ties go to the earlier submit time. For
     * example, priorities 3,1,2 end up as 1,2,3. An empty or reversed range is left untouched.
     */
    private void PriorityDateSort(Vector<JobInfo> infoList, int startIndex, int endIndex) {
        JobInfo info1;
        JobInfo info2;
        int i1, i2;
        int numItems = infoList.size();

        if (numItems > 0 && endIndex > startIndex) {
            if (startIndex < 0)
                startIndex = 0;
            if (endIndex >= infoList.size())
                endIndex = infoList.size() - 1;

            for (i1 = startIndex; i1 < endIndex; i1++) {
                for (i2 = i1 + 1; i2 <= endIndex; i2++) {
                    info1 = infoList.elementAt(i1);
                    info2 = infoList.elementAt(i2);

                    int p1 = info1.getPriority();
                    int p2 = info2.getPriority();
                    Date t1 = info1.getSubmitTime();
                    Date t2 = info2.getSubmitTime();

                    if (p2 < p1 || (p1 == p2 && t2.before(t1))) {
                        infoList.setElementAt(info2, i1);
                        infoList.setElementAt(info1, i2);
                    }
                }
            }
        }
    }

    @Override
    public DMSResult ListRequests(ConnectionID id, Vector<JobID> jobs) {
        // "-1" asks for no limit on the number of jobs.
        return ListRequests(id, jobs, strBrokerPendingServiceJobs);
    }

    private boolean handleWildcardProvider( String desiredProvider, String callingProvider) {
        // Only "*" is turned into a regex wildcard, and matches() must cover the whole name. For
        // example, "render*" becomes "render.*", which matches "render-2" but not "xrender". Other
        // characters keep their regex meaning.
        String desiredPattern = desiredProvider.replace("*", ".*");
        boolean r = callingProvider.matches(desiredPattern);
        s_logger.info("handleWildcardProvider - desiredProvider=" + desiredProvider + ","
                + "desiredPattern" + desiredPattern + ","
                + "callingprovider=" + callingProvider + ",r=" + r);
        return r;
    }

    public DMSResult ListRequests(ConnectionID id, Vector<JobID> jobs, String requestedNumJobs) {
        s_logger.fine("ListRequests("+id+ "," + jobs + "," + requestedNumJobs +")");
        DMSResult result = ValidatePrivileges(id, VALIDATION_PROVIDER);

        if (result.equals(DMSResult.errNone)) {
            try {
                if (this.iStore != null) {
                    
                    int reqNumOfJobs = -1;
                    if (requestedNumJobs != null && requestedNumJobs.length() > 0) {
                        reqNumOfJobs = Integer.parseInt(requestedNumJobs);
                    }

                    ConnectionInfo2 myInfo2 = new ConnectionInfo2();
                    int connectionIndex = LookUpConnection(id, myInfo2);
                    ConnectionInfo myInfo = myInfo2.getConnectionInfo();

                    if (connectionIndex != -1) {
                        String callingProviderName = myInfo.getProvider();
                        String serviceName = null;
                        
                        dbJobInfo criteria = new dbJobInfo();
                        // Only state 1 jobs are listed, the same state AcceptRequests requires
                        // before moving a job to state 2.
                        criteria.setState(1);
                        
                        // Type 0 connections see only their own service; for other types
                        // serviceName stays null and no service filter is set.
                        if (myInfo.getType() == 0) {
                            serviceName = myInfo.getService();
                            criteria.setService(serviceName);
                        }

                        BrokerStoreRecord[] records;
                        if (this.iStore instanceof SQLBrokerStore) {
                            SQLBrokerStore sqlStore = (SQLBrokerStore) this.iStore;
                            // The SQL store takes only the service name, and its rows come back
                            // already ordered.
                            records = sqlStore.spListRequests(serviceName);
                        } else {
                            records = this.iStore.GetRecords(0, criteria, null);
                        }
                        
                        if (records != null) {
                            int count = records.length;
                            Vector<JobInfo> ji = new Vector<JobInfo>(count);
                            
                            int lastProviderSpecified = 0;
                            int index;
                            for (index=0; index < count; index++) {
                                // A negative limit means no limit. The check runs before every
                                // record, so a limit of 0 lists nothing and yields errNoJobs.
                                if (reqNumOfJobs >= 0 && ji.size() >= reqNumOfJobs) {
                                    break;
                                }
                                JobInfo info = (JobInfo)records[index].GetXMLDoc();
                                if (info != null) {
                                    String providerName = info.getPreferredProvider();

                                    boolean matches = false;
                                    boolean specificProvider = false;

                                    // A job with no preferred provider matches every caller but is
                                    // not placed in the front group.
                                    if (providerName == null || providerName.equals("")) {
                                        // we have no provider requirement - this job matches
                                        matches = true;
                                    } else {
                                        if (providerName.equals(callingProviderName) || 
                                                handleWildcardProvider(providerName, callingProviderName)) {
                                            matches = true;
                                            specificProvider = true;
                                        }
                                    }

                                    if (matches) {
                                        if (specificProvider) {
                                            // this job specifically wants THIS provider
                                            // so put it at the 'top' of the list
                                            ji.insertElementAt(info, lastProviderSpecified++);
                                        } else {
                                            ji.addElement(info);
                                        }
                                    } // else this job is not 'allowed' any more because of the provider requirement
                                } // else this job record no longer exists in the IStore
                            }

                            int numJobs = ji.size();
                            if (numJobs > 0) {
                                // The SQL store returns the jobs already ordered, so only sort for other stores
                                if ( !(this.iStore instanceof SQLBrokerStore) ) {
                                    // Sort the providers first, and then the normal jobs - to make sure that
                                    // the providers jobs will be processed first.
                                    PriorityDateSort(ji, 0, lastProviderSpecified-1);
                                    PriorityDateSort(ji, lastProviderSpecified, numJobs-1);
                                }
                                for (index = 0; index < numJobs; index++) {
                                    JobInfo info = ji.elementAt(index);
                                    jobs.addElement(info.getID());
                                }
                                result = DMSResult.errNone;
                            } else {
                                result = DMSResult.errNoJobs;
                            }
                        } else {
                            result = DMSResult.errNoJobs;
                        }
                    } else {
                        result = DMSResult.errNoJobs;
                    }
                }
            } catch (BrokerStoreException e) {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
                
                // Store failures are returned as errDatabaseError text followed by the exception
                // text.
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            } catch (Exception ex) {
                s_logger.log(Level.SEVERE, ex.getMessage(), ex);
                result = DMSResult.errUnknown;
            }
        }

        return result;
    }

    @Override
    public synchronized DMSResult AcceptRequests(ConnectionID id, JobID jobID, JobInfo info, JobParameterList params) {
        s_logger.info("AcceptRequests(" + id+ "," + jobID + "," + info + "," + params + ")");

        // Check for bogus input
        if (info == null)
            return DMSResult.errUnknownJobID;

        DMSResult result = ValidatePrivileges(id, VALIDATION_PROVIDER);

        if (result.equals(DMSResult.errNone)) {
            int jobIndex = this.LookUpJobInfo(jobID, info);
            this.LookUpJobParams(jobID, params);

            // -1 means no such job, and -2 is handled as a duplicate ID, which is repaired before
            // reporting.
            if (jobIndex == -1)
                result = DMSResult.errUnknownJobID;
            else if (jobIndex == -2) {
                this.RepairJob(jobID);
                result = DMSResult.errJobDuplicateID;
            } else if (info.getState() == 1) {
                // The accepting connection's provider is recorded on the job as it moves from
                // state 1 to 2.
                String providerName = GetProviderNameFromConnectionID(id);
                info.setProvider(providerName);
                result = ChangeJobState(info, jobIndex, 2, kUpdateRelatives);
            } else {
                result = DMSResult.errJobNotAvailable;
            }
        }

        return result;
    }

    /**
     * Returns -1 unless the store is the SQL store.
     */
    public int CountJobs() {
        int result = -1;

        if (this.iStore instanceof SQLBrokerStore) {
            SQLBrokerStore sqlStore = (SQLBrokerStore) this.iStore;
            result = sqlStore.spCountJobs();
        }

        return result;
    }

    /**
     * Returns -1 for other stores or when the purge fails. UIs are told only when at least one job
     * was deleted, and elapsed time is logged in every case.
     */
    public int PurgeJobs(int stateMap, int jobCount) {
        int numberOfJobsDeleted = -1;
        LogTimer t = LogStartTime();

        if (this.iStore instanceof SQLBrokerStore) {
            // Only the SQL store supports automatic purging
            try {
                SQLBrokerStore sqlStore = (SQLBrokerStore) this.iStore;
                numberOfJobsDeleted = sqlStore.spAutoPurgeJobs(stateMap, jobCount);

                if (numberOfJobsDeleted > 0) {
                    String s = "JobListChanged";
                    NotifyAllUIs(s);
                }

            } catch (BrokerStoreException e) {
                Log("Broker.PurgeJobs ERROR: ", e);
            }
        }

        LogOperationElapsedTime("PurgeJobs(" + numberOfJobsDeleted+ ")", t);

        return numberOfJobsDeleted;
    }

    /**
     * Replaces the job's results: any existing record of type 11 is deleted first, and the new one
     * is then added even if the delete failed.
     */
    private DMSResult UpdateJobResults(JobID id, JobParameterList results) {
        DMSResult result = DMSResult.errNone;
        int index = LookUpJobResults(id, null);

        if (index != -1) {
            try {
                this.iStore.DeleteRecord(11, index);
            } catch (BrokerStoreException e) {
                Log("UpdateJobResults", e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

        try {
            // The job ID is stamped on the list so LookUpJobResults can find the record later.
            results.setJobID(id);
            this.iStore.AddRecord(11, results);
        } catch (BrokerStoreException e) {
            Log("UpdateJobResults", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        return result;
    }

    /**
     * Only a JobInfo2 carries a retry count, so a plain JobInfo is never retried. When the count
     * is above zero it is lowered by one and the priority is replaced by the retry priority. For
     * example, count 2 becomes 1 and returns true, while count 0 returns false.
     */
    boolean decrementNumOfRetry(JobInfo info) {
        boolean retVal = false;
        s_logger.info("decrementNumOfRetry(" + info + ")");
        if (info instanceof JobInfo2) {
            s_logger.info("decrementNumOfRetry info is JobInfo2");
            JobInfo2 info2 = (JobInfo2) info;
            SimpleInteger num = info2.getNumOfRetry();
                if ((num.intValue()) > 0) {
                    num.decrement();
                    SimpleInteger retryPriority = info2.getRetryPriority();
                    s_logger.info("decrementNumOfRetry returning true, "
                            + "num=" + num + ", setting priority to " + retryPriority.intValue());
                    info2.setPriority(retryPriority.intValue());
                    retVal = true;
                }
            }
        s_logger.info("decrementNumOfRetry returning " + retVal);
        return retVal;
    }

    @Override
    public DMSResult SubmitResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList results) {
        s_logger.info("SubmitResults(" + id+ "," + jobID + "," + info + ")");
        DMSResult result = null;

        if (info == null) {
            result = DMSResult.errBadJobParameters;
        } else {

            // The caller is checked against the provider processing the job and the job's service.
            result = ValidatePrivileges(id, VALIDATION_PROVIDER,
                    GetJobProcessingProvider(jobID), GetJobService(jobID));

            if (result.equals(DMSResult.errNone)) {
                // A missing ID is taken from jobID so the stored job keeps its identity.
                if (info.getID() == null)
                    info.setID(jobID);

                try {
                    dbJobInfo criteria = new dbJobInfo();
                    criteria.setID(jobID);
                    BrokerStoreRecord[] records = iStore.GetRecords(0, criteria, null);
                    if (records != null) {
                        result = submitResultsHelper(jobID, info, results, records);
                    } else {
                        result = DMSResult.errUnknownJobID;
                    }
                } catch (Exception e) {
                    Log("SubmitResults", e);
                    result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            }
        }

        return result;
    }

    /**
     * Exactly one record is expected for the ID; any other count, zero included, repairs the job
     * and reports a duplicate ID. Results are stored only while the job is in state 2.
     */
    protected DMSResult submitResultsHelper(JobID jobID, JobInfo info, JobParameterList results, BrokerStoreRecord[] records) {
        DMSResult result;
        if (records.length == 1) {
            DMSBase doc = records[0].GetXMLDoc();
            s_logger.info("getXMLDoc returned " + doc.getClass().getSimpleName());
            JobInfo resultInfo = (JobInfo) records[0].GetXMLDoc();

            if (resultInfo.getState() == 2) {
                // Results that could not be stored leave the job processing.
                result = UpdateJobResults(jobID, results);
                if (!result.equals(DMSResult.errNone))
                    return result;
                if (info.getJobError() != null && !info.getJobError().equals("")) {
                    // A user abort returns the job to state 1 with the provider cleared, without
                    // using up a retry.
                    if (info.getJobError().equals("User Abort")) { // Do not retry in case of user abort
                        resultInfo.setProvider(null);
                        result = ChangeJobState(resultInfo, records[0].GetRecID(), 1, kUpdateRelatives);
                    } else {

                        // Other errors send the job back to state 1 while retries remain; once
                        // they run out, the submitted error and status are copied and the job goes
                        // to state 4.
                        if (decrementNumOfRetry(resultInfo)) {
                            resultInfo.setProvider(null);
                            result = ChangeJobState(resultInfo, records[0].GetRecID(), 1, kUpdateRelatives);
                        } else {
                            resultInfo.setJobError(info.getJobError());
                            resultInfo.setJobStatus(info.getJobStatus());
                            result = ChangeJobState(resultInfo, records[0].GetRecID(), 4, kUpdateRelatives);
                        }
                    }
                } else {
                    // No job error means success, state 3.
                    result = ChangeJobState(resultInfo, records[0].GetRecID(), 3, kUpdateRelatives);
                }
            } else {
                result = DMSResult.errJobNotProcessing;
            }
        } else {
            this.RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
        }
        return result;
    }

    /**
     * Lists jobs in state 3 first, then state 4. jobs is appended to, not cleared, so errNoJobs
     * reflects its total size.
     */
    @Override
    public DMSResult ListResults(ConnectionID id, Vector<JobID> jobs) {
        s_logger.info("ListResults(" + id + "," + jobs + ")");
        DMSResult result = ValidatePrivileges(id, VALIDATION_USER);
        if (result.equals(DMSResult.errNone)) {
            try {
                dbJobInfo criteria = new dbJobInfo();

                criteria.setState(3);
                BrokerStoreRecord[] records = this.iStore.GetRecords(0, criteria, null);
                if (records != null) {
                    int count = records.length;

                    for (int index = 0; index < count; index++) {
                        JobInfo info = (JobInfo) records[index].GetXMLDoc();
                        if (info != null)
                            jobs.addElement(info.getID());
                    }
                }

                criteria = new dbJobInfo();
                criteria.setState(4);
                records = this.iStore.GetRecords(0, criteria, null);
                if (records != null) {
                    int count = records.length;
                    for (int index = 0; index < count; index++) {
                        JobInfo info = (JobInfo) records[index].GetXMLDoc();
                        if (info != null)
                            jobs.addElement(info.getID());
                    }
                }

                if (jobs.size() == 0)
                    result = DMSResult.errNoJobs;
            } catch (BrokerStoreException e) {
                Log("ListResults", e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

        return result;
    }

    /**
     * Returns errUnknownJobID when info or id is null or the job does not exist. The privilege
     * check uses the job's submitter.
     */
    @Override
    public DMSResult AcceptResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList results) {
        s_logger.info("AcceptResults("+id+","+jobID+","+info+","+results+")");
        DMSResult result = DMSResult.errUnknownJobID;

        if (!(info == null || id == null)) {

            if (this.JobIDExists(jobID)) {
                // The line below tries to find the job to get the submitter,
                // but if the job no longer exists that should be reported.
                result = ValidatePrivileges(id, VALIDATION_SELF, GetJobSubmitter(jobID));
                if (result.equals(DMSResult.errNone)) {
                    ConnectionInfo2 myInfo2 = new ConnectionInfo2();
                    int connectionIndex = LookUpConnection(id, myInfo2);

                    if (connectionIndex != -1) {
                        // find the job in the Job record db and read it
                        int jobIndex = LookUpJobInfo(jobID, info);

                        if (jobIndex == -1) {
                            result = DMSResult.errUnknownJobID;
                        } else if (jobIndex == -2) {
                            this.RepairJob(jobID);
                            result = DMSResult.errJobDuplicateID;
                        } else {
                            // Fills results from the stored results for this job before the state
                            // change.
                            LookUpJobResults(jobID, results);

                            int state = info.getState();
                            // Finished jobs in states 3 or 4, and jobs already in 1000, move to
                            // 1000, so accepting twice is allowed.
                            if (state == 1000 || state == 3
                                    || state == 4) {
                                result = ChangeJobState(info, jobIndex, 1000, kUpdateRelatives);
                            } else {
                                result = DMSResult.errJobNotFinished;
                            }
                        }
                    } else {
                        result = DMSResult.errBadConnectionID;
                        Log("Accept results did not get a valid connection ID. Result: "
                                        + result.toString() + " ID: " +
                                id.getID());
                    }
                }
            }

        }

        return result;
    }

    /**
     * Always returns errNone; a job whose info cannot be read is reported as "?".
     */
    public DMSResult ListJobStates(ConnectionID cid, Vector<String> jobIDs,
                                   HashMap<String, String> jobStateMap) {
        s_logger.fine("ListJobStates(" + cid + "," + jobIDs + "," + jobStateMap + ")");

        // loop through all jobs and retrieve the state
        for (int i = 0; i < jobIDs.size(); i++) {
            String jobID = jobIDs.get(i);
            JobInfo jobInfo = new JobInfo();
            DMSResult result = this.GetJobInfo(cid, new JobID(jobID), jobInfo);
            if (result.equals(DMSResult.errNone)) {
                // if the job was accepted, report whether it finished or failed
                if (jobInfo.getState() == 1000) {
                    JobError jobError = jobInfo.getJobError();
                    if (jobError != null && !jobError.equals("")) {
                        jobInfo.setState(4);
                    } else {
                        jobInfo.setState(3);
                    }
                }
                jobStateMap.put(jobID, jobInfo.getStateName());
            } else {
                jobStateMap.put(jobID, "?");
            }

        }

        return DMSResult.errNone;
    }



	private DMSResult ListJobs(JobInfo filter, Vector<JobID> jobs) {
		DMSResult							result=DMSResult.errNoJobs;
		s_logger.fine("Broker: ListJobs ...");
		int	count=0;
	
		// Unlike ListJobsInfo, a null store gives errNoJobs here.
		if(iStore!=null) {
			try {
				BrokerStoreRecord[]	records=null;
				
				records=iStore.GetRecords(0,new dbJobInfo(filter,false),null);
				if(records!=null) {
					count=records.length;
					for(int i=0; i<count; i++) {
						JobInfo	info=(JobInfo)records[i].GetXMLDoc();
						if(info!=null) {
							jobs.addElement(info.getID());
						}
					}
					result=DMSResult.errNone;
				}
				else {
					result=DMSResult.errNoJobs;
				}
			} catch (BrokerStoreException e) {
				s_logger.log(Level.SEVERE, e.getMessage(), e );
				result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
			}
		}
		// The count logged includes records whose document was null and were skipped.
		s_logger.fine("Broker: ListJobs returning "+count+" jobs");
		return(result);
	}

	@Override
	public DMSResult ListJobs(ConnectionID id,JobInfo filter,Vector<JobID> jobs) {
		s_logger.info( "ListJobs("+id+","+filter+","+jobs+")" );

		DMSResult result = ValidatePrivileges(id,VALIDATION_ANY);
		if (result.equals(DMSResult.errNone)) {
			ConnectionInfo2 myInfo2=new ConnectionInfo2();
			int index=LookUpConnection(id,myInfo2);
			// LookUpConnection returns -1 for an unknown connection.
			if(index!=-1) {
				result = ListJobs(filter, jobs);
			}
			else {
				result = DMSResult.errBadConnectionID;
				Log( "List jobs did not get a valid connection ID. Result: "+result.toString()+" ID: "+id.getID() );
			}
		}
		return result;
	}


	/**
	 * ListJobsInfo
	 *
	 * This is to retrieve Job Info
	 *
	 * @param id - Connection ID which identifies the connection completely
	 * @param filter - All the fields which are not null will be filtered.
	 *                 Fields which are null will be ignored
	 * @param jobs - The Job Info returned
	 * @return Result code
	 */
	public DMSResult ListJobsInfo(ConnectionID id, JobInfo filter, Vector<JobInfo> jobs) {
		s_logger.info( "ListJobsInfo("+id+","+filter+","+jobs+")" );
		DMSResult result = ValidatePrivileges(id,VALIDATION_ANY);
		if (result.equals(DMSResult.errNone)) {
		try {
			// If iStore is null, the result stays errNone and jobs is left unchanged.
			if(iStore!=null) {
				ConnectionInfo2 myInfo2=new ConnectionInfo2();
				int index=LookUpConnection(id,myInfo2);
				if(index!=-1) {
					dbJobInfo	jobInfoFields=new dbJobInfo();
					String[]	submitFieldName=new String[1];

					submitFieldName[0]=jobInfoFields.getFieldName(13);
					BrokerStoreRecord[] records=iStore.GetRecords(0,new dbJobInfo(filter,false),submitFieldName);
					if(records!=null) {
						int count=records.length;
						for (int i=0; i<count; i++) {
							JobInfo info = (JobInfo) records[i].GetXMLDoc();
							if (info != null) {
								JobInfo info_return = new JobInfo();
								// The caller receives a fresh JobInfo filled by copy(), not the
								// object taken from the record.
								info_return.copy(info);
								jobs.addElement(info_return);
							}
						}

						result=DMSResult.errNone;
					}

					else {
						result=DMSResult.errNoJobs;
					}
				}
				else {
					result = DMSResult.errBadConnectionID;
					Log( "List job info did not get a valid connection ID. Result: "+result.toString()+" ID: "+id.getID() );
				}

			}
		} catch (BrokerStoreException e) {
			Log( "ListJobsInfo",e);
			result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}
		}
		return(result);
	}
	
	public DMSResult ListJobsInfoSmall(ConnectionID id, JobInfo filter, String jobstatefilter, 
			String startindex, String endindex, Vector<String> matchrecs, Vector<JobInfo> jobs) {
		s_logger.info( "ListJobsInfoSmall("+id+","+filter+","+jobstatefilter+","+startindex+","+endindex+","+matchrecs+","+
				jobs+")" );
		int													count=0;
		DMSResult											result = ValidatePrivileges(id,VALIDATION_ANY);
		if (result.equals(DMSResult.errNone)) {
		try {
			// A null or non-numeric jobstatefilter throws NumberFormatException here. It is not
			// caught by the BrokerStoreException handler and leaves the method.
			Integer					objJobStateFilter = new Integer(jobstatefilter);
			int						iJobStateFilter = objJobStateFilter.intValue();

			// If iStore is null, the result stays errNone and matchrecs gets no entry.
			if(iStore!=null) {
				ConnectionInfo2 myInfo2=new ConnectionInfo2();
				int index=LookUpConnection(id,myInfo2);
				if(index!=-1) {
					dbJobInfo	jobInfoFields=new dbJobInfo();
					String[]	submitFieldName=new String[1];

					submitFieldName[0]=jobInfoFields.getFieldName(13);
					//  The SQL store uses a stored procedure. The job state filter is an integer
					//  that selects which state of job is to be queried.
					if ( iStore instanceof SQLBrokerStore)
					{
						SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;

						// This overwrites the state of the caller's filter object.
						filter.setState( iJobStateFilter );
						int						matchingcount=0;
						Vector<Integer>			iCount=new Vector<Integer>();
						BrokerStoreRecord[]		records = sqlStore.spSmallJobsList(0,new dbJobInfo(filter,false),
								submitFieldName, iCount );
						// The first element of iCount is taken as the number of matching records.
						// records must hold at least that many entries, since the loop indexes up
						// to it.
						if ( iCount.isEmpty() == false )
							matchingcount = iCount.elementAt( 0 ).intValue();

						if(records!=null) {
							if ( matchingcount > 0 ) {
								for (int i=0; i<matchingcount; i++) {
									JobInfo ji = new JobInfo();
									ji.copy( records[i].GetXMLDoc() );
									jobs.addElement( ji );
								}
								Integer		objMatchRecs = new Integer( matchingcount );
								// matchrecs always gets exactly one entry: the match count as a
								// string, "0" when nothing matched.
								matchrecs.addElement( objMatchRecs.toString() );	 // This is the # of matching records added to "jobs"

								result=DMSResult.errNone;
							}
							else {
								matchingcount = 0;
								Integer		objMatchRecs = new Integer( matchingcount );
								matchrecs.addElement( objMatchRecs.toString() );	// Zero jobs found
								result=DMSResult.errNoJobs;
							}
						}
						else {
							Integer		objMatchRecs = new Integer(0);
							matchrecs.addElement( objMatchRecs.toString() );	// Zero jobs found
							result=DMSResult.errNoJobs;
						}
					}
					else {
						//  Other stores: retrieve all matching records and filter them here.
						BrokerStoreRecord[] records=iStore.GetRecords(0,new dbJobInfo(filter,false),submitFieldName);
						if(records!=null) {
							count=records.length;
							int					matchingcount=0;
							boolean				err;
							Vector <JobInfo>	nv = new Vector<JobInfo>(10,10);
							if ( count > 0 ) {
								//  If the state filter is 3 or 4, jobs in state 1000 are also matched:
								//  with a job error set they count as 4, without one as 3.
								JobInfo	j=null;
								// Only filters 3 and 4 test state here. Any other filter value
								// keeps every non-null record, whatever its state.
								if(iJobStateFilter==3||iJobStateFilter==4) {
									for (int i=0; i<count; i++) {
										j = (JobInfo) records[i].GetXMLDoc();
										if ( j!=null ) {
											if(j.getState()==iJobStateFilter)
												nv.addElement( j );
											else {
												if(j.getState()==1000) {
													err = false;
													// A null or empty job error counts as no error.
													if(j.getJobError()!=null&&j.getJobError().equals("")==false) {
														err=true;
													}
													if(err==true&&iJobStateFilter==4)
														nv.addElement( j );
													else if (err==false&&iJobStateFilter==3)
														nv.addElement( j );
												}
											}
										}
									}
								}
								else {
									for (int i=0; i<count; i++) {
											j = (JobInfo) records[i].GetXMLDoc();
											if ( j!=null ) {
												nv.addElement( j );
										}
									}
								}
								matchingcount=nv.size();
								Integer		objMatchRecs = new Integer( matchingcount );
								matchrecs.addElement( objMatchRecs.toString() );	// This is the # of matching records added to "jobs"
							}
							else
							{
								matchingcount=0;
								Integer		objMatchRecs = new Integer( matchingcount );
								matchrecs.addElement( objMatchRecs.toString() );

							}
							if ( matchingcount > 0 ) {
								for (int i=0; i<matchingcount; i++) {
									JobInfo ji = new JobInfo();
									// Each returned entry is a new JobInfo filled by copy(), not
									// the object held in nv.
									ji.copy( nv.elementAt(i) );
									jobs.addElement( ji );
								}
							}
							result=DMSResult.errNone;
						}
						else {
							Integer		objMatchRecs = new Integer(0);
							matchrecs.addElement( objMatchRecs.toString() );	// Zero jobs found
							result=DMSResult.errNoJobs;
						}
					}
				}
				else {
					result = DMSResult.errBadConnectionID;
					Log( "ListJobsInfoSmall did not get a valid connection ID. Result: "+result.toString()+" ID: "+id.getID() );
				}

			}
		} catch (BrokerStoreException e) {
			Log( "ListJobsInfoSmall",e);
			result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}
		}
		// count is the raw record count from GetRecords, not the number matched. On the SQL path
		// it stays 0.
		s_logger.info("Leaving ListJobsInfoSmall() "+result.toString()+ " returning "+count+" jobs");
		return(result);
	}

	/**
	 * Deletes multiple jobs at once
	 * @param cid			connection ID of the caller
	 * @param jobIDs		jobs to be deleted
	 * @param resultsMap	receives the result of each deletion, keyed by job ID
	 * @return errNone
	 */
	public DMSResult DeleteJobs(ConnectionID cid, Vector<String> jobIDs, HashMap<String, DMSResult> resultsMap) {
		s_logger.info("DeleteJobs("+cid+","+jobIDs+","+resultsMap+")");
		// Each ID gets its own result in resultsMap, and a repeated ID overwrites its earlier
		// entry. The method returns errNone whatever the individual results are.
		for (int i = 0; i < jobIDs.size(); i++) {

			String jobID = jobIDs.get(i);
			DMSResult status = DeleteJob(cid, new JobID(jobID));
			resultsMap.put(jobID, status);
		}

		return DMSResult.errNone;
	}

	/**
	 * Deletes a single job from the system
	 * 
	 * Special condition A. if jobID is "ALL", 
	 * 	removes all jobs. The caller has to be an admin.
	 * 			
	 * 
	 * @param id Connection ID of the original connection
	 * @param jobID Job ID of the job to delete
	 * 
	 */
	@Override
	public DMSResult DeleteJob(ConnectionID id, JobID jobID) {
		s_logger.info("DeleteJobs("+id+","+jobID+")");
		// A null or empty job ID is rejected before any privilege check or store access.
		if (jobID == null || jobID.iID == null || jobID.iID.length() <= 0) {
			return DMSResult.errUnknownJobID;
		}
	
		// The caller first needs privilege 5 against the job's submitter. If that fails, privilege
		// 4 against the processing provider and service is checked instead, and only that second
		// result counts.
		DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF, GetJobSubmitter(jobID));
		if (!result.equals(DMSResult.errNone)) {
			result = ValidatePrivileges(id, VALIDATION_PROVIDER, GetJobProcessingProvider(jobID), GetJobService(jobID));
		}
		
		if (result.equals(DMSResult.errNone)) {
			try {
				ConnectionInfo2 ci2 = new ConnectionInfo2();
				LookUpConnection(id, ci2);
				ConnectionInfo ci = ci2.getConnectionInfo();
				boolean isAdmin = IsAdministrator(ci);
				if (ci != null) {
					s_logger.info("DeleteJob by "+ci.getUserName());
				}
				// "ALL" is matched ignoring case, and only for administrators. For anyone else it
				// is looked up as an ordinary job ID.
				if (isAdmin && jobID.iID.equalsIgnoreCase(All_Jobs) ) {
					int delrows=0;
					// This path needs iStore to be an SQLBrokerStore; any other store makes the
					// cast throw ClassCastException.
					SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
					int stateMap = 0;
					
					delrows = sqlStore.spPurgeJobs(stateMap, null, null);
					if (delrows == 0)
						result = DMSResult.errNoJobs;
					else
						result = DMSResult.errNone;
					Log( "Delete result: "+result.toString()+" No. of Deleted Rows: "+delrows );
				}
				else {
					JobInfo jobInfo = new JobInfo();
					// Return -1 means the job is unknown. Return -2 means the ID is duplicated:
					// the job is repaired and errJobDuplicateID is returned without deleting
					// anything.
					int jobIndex=LookUpJobInfo(jobID,jobInfo);	// Retrieve from the JobInfo and not the JobParameterList
					if (jobIndex == -1) {
						result = DMSResult.errUnknownJobID;
					} 
					else if ( jobIndex == -2) {
						RepairJob(jobID);
						result = DMSResult.errJobDuplicateID;
					} 
					else {
						// Jobs in state 2 are not deleted; errJobProcessing is returned instead.
						if (jobInfo.getState() != 2) {
							int	delrows=0;
							SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
							delrows = sqlStore.spDeleteJob(jobID.iID);
							if (delrows == 0)
								result = DMSResult.errNoJobs;
							else
								result = DMSResult.errNone;
							if(result!=DMSResult.errDatabaseError) {
								// The local copy is set to state 99 before UIs are told, even when
								// no row was deleted.
								jobInfo.setState(99);
								NotifyAllUIs(jobInfo);
							}
							Log( "Delete result: "+result.toString()+" No. of Deleted Rows: "+delrows );
						} 
						else {
							result = DMSResult.errJobProcessing;
						}
					}
				}
			} catch (BrokerStoreException e) {
				
				Log( "Delete Exception = ",e );
				result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
			}
		}
		return(result);
	}
	
	
	/**
	 * Fully handles deleting all jobs a user has
	 * 
	 * @param id connection ID of the caller
	 * @param userName owner of the jobs, or null for all users (administrators only)
	 * @param serviceName service of the jobs, or null for all services
	 * @param stateMap states of the jobs to purge
	 * @return result code
	 */
	@Override
	public DMSResult PurgeJobs( ConnectionID id, String userName, String serviceName, int stateMap) {
		s_logger.info("PurgeJobs("+id+","+userName+","+serviceName+","+stateMap+")");
		int											delrows=0;
		LogTimer	t = LogStartTime("PurgeJobs", id);

		DMSResult result = ValidatePrivileges(id,VALIDATION_ADMIN_SELF,userName);
		if (result.equals(DMSResult.errNone)) {
		  try {
			ConnectionInfo2 ci2 = new ConnectionInfo2();
			LookUpConnection(id, ci2);
			ConnectionInfo ci = ci2.getConnectionInfo();
			boolean	isAdmin = IsAdministrator(ci);
		
			if (iStore instanceof SQLBrokerStore ) {
				SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
				// If userName is null and the caller is not an administrator, spPurgeJobs is not
				// called, so delrows stays 0 and the result is errNoJobs.
				if ((userName != null) || (userName == null && isAdmin) ) {
					//	Purging the jobs of all users needs an administrator
					delrows = sqlStore.spPurgeJobs(stateMap, serviceName, userName);	// Service is null or a specific service.
				}
				
				if (delrows == 0)
					result = DMSResult.errNoJobs;
				else
					result = DMSResult.errNone;
				Log( "Purge result: "+result.toString()+" No. of Deleted Rows: "+delrows );
			}
			else {
				// First map the state mask into one state with which the objects can be compared
				int map = 0x00;
				// Worked example of the mask mapping: stateMap 5 (bits 1 and 4) gives map 0x02 |
				// 0x110 = 0x112, and stateMap 0 gives map 0, so testState sees no state bits. Mask
				// bits above 8 are dropped here, while the SQL branch passes stateMap through
				// unmapped.
				if ((stateMap & 8) != 0)
					map |= 0x40;
				if ((stateMap & 1) != 0)
					map |= 2;
				if ((stateMap & 2) != 0)
					map |= 0x88;
				if ((stateMap & 4) != 0)
					map |= 0x110;
				stateMap = map;
				BrokerStoreRecord[] records=
					iStore.AllRecords(0,null);
			
				if (records==null) {
					result = DMSResult.errNoJobs;
				}
				else {
					int	count=records.length;

					// Find out how many records pass the requested criteria (looking for user name,
					// state map and service name).
					JobInfo info; 
					JobParameterList p;
					// deleteIndex starts at count and drops by one for every record set to null,
					// so after the loop it equals the number of entries still kept in records.
					// That figure sizes delRecs exactly.
					int	index, deleteIndex = count;
					Vector<JobID> jobIDs = new Vector<JobID>(count);

					for (int i=0; i<count; i++) {
						// Do not delete the records here, just mark them in the records
						// array and count them. Then delete them all at once with one call
						info=(JobInfo)records[i].GetXMLDoc();
						// Records whose document is null are also excluded from the purge.
						if (info!=null && info.testState(stateMap)) {
							if (userName != null && userName.equals(info.getUser())
									|| (userName == null && isAdmin) ) {
								if (serviceName == null || serviceName.equals(info.getService())) {
									jobIDs.addElement(info.getID());
								} else {
									records[i] = null;
									deleteIndex--; // do not delete that record
								}
							} else {
								records[i] = null;
								deleteIndex--; // do not delete that record
							}
						} else {
							records[i] = null;
							deleteIndex--; // do not delete that record
						}
					}
					// Now delete all jobInfos
					if (deleteIndex > 0) { // If some records need to be purged
						int delRecs[] = new int[deleteIndex];
						deleteIndex = 0;
						for (index = 0; index < count; index++)
							if (records[index] != null)
								delRecs[deleteIndex++] =
									records[index].GetRecID();
						iStore.DeleteRecords(0, delRecs);
						result = DMSResult.errNone;
					} else {
						result = DMSResult.errNoJobs;
					}
		
					// Now delete all the job parameter lists
					int NumTables = 2;
					int[] tables = new int[NumTables];
					tables[0] = 10;
					tables[1] = 11;
		
					int vSize = jobIDs.size();
					if (vSize > 0) {
						for (int tIndex = 0; tIndex < NumTables; tIndex++) {
							// Records in tables 10 and 11 whose job ID matches a purged job are
							// removed as well. The break stops at the first matching job ID, so
							// each record is added to dRecs at most once.
							records = iStore.AllRecords(tables[tIndex], null);
							if (records != null) {
								count = records.length;
								int dRecs[] = new int[vSize];
								deleteIndex = 0;
								for (int i = 0; i < count; i++) {
									for (int j = 0; j < vSize; j++) {
										JobID v = jobIDs.elementAt(j);
										p = (JobParameterList) records[i].GetXMLDoc();
										if (v.toString().equals(
												p.getJobID().toString())) {
											dRecs[deleteIndex++] =
												records[i].GetRecID();
											break;
										}
									}
								}
								if (deleteIndex > 0) {
									iStore.DeleteRecords(tables[tIndex],
															Arrays.copyOf(dRecs, deleteIndex));
									result = DMSResult.errNone;
								}
							}
						}
					}
				}
			}
		  } catch (BrokerStoreException e) {
				Log( "Purge Exception = ",e );
				result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		  }
		}

		// UIs are notified even when the privilege check failed or the store threw.
		String s = "JobListChanged";
		// Tell all UIs that the job list changed.
		NotifyAllUIs(s);
		LogElapsedTime("PurgeJobs("+delrows+")",t);
		return result;
	}

	/*
	 * Same routine as above but without a connection: no privilege check is made.
	 */
	public DMSResult PurgeJobs( String userName, String serviceName, int stateMap) {
		s_logger.info("PurgeJobs("+userName+","+serviceName+","+stateMap+")");
		// delrows changes only on the SQL path, so the elapsed-time log shows 0 for other stores.
		int											delrows=0;
		LogTimer	t = LogStartTime();
		DMSResult 									result;

		try {
		if( iStore instanceof SQLBrokerStore ) {
			SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
			delrows = sqlStore.spPurgeJobs(stateMap, serviceName, userName);	// Service is null or a specific service.
			
			if (delrows == 0)
				result = DMSResult.errNoJobs;
			else
				result = DMSResult.errNone;
			Log( "Purge result: "+result.toString()+" No. of Deleted Rows: "+delrows );
		}
		else {
			// First map the state mask into one state with which the objects can be compared
			int map = 0x00;
			// Same mapping as in the connection-based PurgeJobs: for example, stateMap 3 gives
			// 0x02 | 0x88 = 0x8A.
			if ((stateMap & 8) != 0)
				map |= 0x40;
			if ((stateMap & 1) != 0)
				map |= 2;
			if ((stateMap & 2) != 0)
				map |= 0x88;
			if ((stateMap & 4) != 0)
				map |= 0x110;
			stateMap = map;
	
			BrokerStoreRecord[] records=
				iStore.AllRecords(0,null);
		
			if (records==null) {
				result = DMSResult.errNoJobs;
			}
			else {
				int count=records.length;
	
				// Find out how many records pass the requested criteria (looking for user name,
				// state map and service name).
				JobInfo info; JobParameterList p;
				int index, deleteIndex = count;
				Vector<JobID> jobIDs = new Vector<JobID>(count);
				for (int i=0; i<count; i++) {
					// Do not delete the records here, just mark them in the records
					// array and count them. Then delete them all at once with one call
					info=(JobInfo)records[i].GetXMLDoc();
					if (info!=null && info.testState(stateMap)) {
						// Without a connection, a null userName matches no job in this branch, so
						// nothing is purged. The SQL branch passes the null on to spPurgeJobs.
						if (userName != null && userName.equals(info.getUser()))
							if (serviceName == null || serviceName.equals(info.getService()))
								jobIDs.addElement(info.getID());
							else {
								records[i] = null;
								deleteIndex--; // do not delete that record
							}
						else {
							records[i] = null;
							deleteIndex--; // do not delete that record
						}
					} else {
						records[i] = null;
						deleteIndex--; // do not delete that record
					}
				}
		
				// Now delete all jobInfos
				if (deleteIndex > 0) { // If some records need to be purged
					int delRecs[] = new int[deleteIndex];
					deleteIndex = 0;
					for (index = 0; index < count; index++)
						if (records[index] != null)
							delRecs[deleteIndex++] =
								records[index].GetRecID();
					iStore.DeleteRecords(0, delRecs);
					result = DMSResult.errNone;
				} else {
					result = DMSResult.errNoJobs;
				}
	
				// Now delete all the job parameter lists
				int NumTables = 2;
				int[] tables = new int[NumTables];
				tables[0] = 10;
				tables[1] = 11;
	
				int vSize = jobIDs.size();
				if (vSize > 0) {
					for (int tIndex = 0; tIndex < NumTables; tIndex++) {
						records = iStore.AllRecords(tables[tIndex], null);
						if (records != null) {
							count = records.length;
							int dRecs[] = new int[vSize];
							deleteIndex = 0;
							for (int i = 0; i < count; i++) {
								for (int j = 0; j < vSize; j++) {
									JobID v = jobIDs.elementAt(j);
									p = (JobParameterList) records[i].GetXMLDoc();
									if (v.toString().equals(
											p.getJobID().toString())) {
										dRecs[deleteIndex++] =
											records[i].GetRecID();
										break;
									}
								}
							}
							if (deleteIndex > 0) {
								iStore.DeleteRecords(tables[tIndex],
														Arrays.copyOf(dRecs, deleteIndex));
								result = DMSResult.errNone;
							}
						}
					}
				}
			}
		}
		} catch (BrokerStoreException e) {
			Log( "Purge Exception = ",e );
			result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}

		String s = "JobListChanged";
		// Tell all UIs that the job list changed.
		NotifyAllUIs(s);
		LogOperationElapsedTime("PurgeJobs("+delrows+")",t);
		return result;
	}



   
   /**
    * <code>CancelJobs</code> attempts to cancel each of the passed-in job ids. The results map is filled in with
    * the job id and the respective status for each job that the cancel was attempted on.
    * 
    * @param cid Id of the connection to authenticate.
    * @param jobIDs A Vector of job ids to cancel.
    * @param resultsMap A map of results for each specific job ID that a cancel was attempted on
    * @return The status of the cancel request.
    */
   public DMSResult CancelJobs( ConnectionID cid, Vector<String> jobIDs, HashMap<String, DMSResult> resultsMap )
   {
      s_logger.info("CancelJobs("+cid+","+jobIDs+","+resultsMap+")");
      // Every job is attempted regardless of earlier failures. A job ID listed twice is cancelled
      // twice, and its map entry holds the second status.
      for (int i = 0; i < jobIDs.size(); i++)
      {
         String jobID = jobIDs.get(i);
         DMSResult status = CancelJob(cid, new JobID(jobID));
         resultsMap.put(jobID, status);
      }

      // The overall call always succeeds; per-job outcomes are only in resultsMap.
      return DMSResult.errNone;
   }

   /**
    * <code>CancelJob</code> will cancel a job provided that the user requesting the cancel is authorized to do so.
    * Only jobs in states 0, 1 or 2 can be canceled. A job in state 2 with an assigned provider is canceled by
    * sending a cancel message to that provider.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to cancel.
    * @see com.dratetro.dms.broker.IJobs#CancelJob(com.dratetro.dms.utils.ConnectionID, com.dratetro.dms.utils.JobID)
    */
   @Override
   public DMSResult CancelJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("CancelJobs("+id+","+jobID+")");
      // The job's submitter goes to the privilege check, so a request may be authorised for the
      // job's own submitter as well as for a more privileged connection.
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF, GetJobSubmitter(jobID));

      if (result.equals(DMSResult.errNone))
      {
         // Default outcome for a job outside states 0, 1 and 2, which is left untouched.
         result = DMSResult.errCantCancel;
         JobInfo info = new JobInfo();
         // -1 means no such job. -2 means the ID matched more than one record; the job is repaired
         // and the call still reports a duplicate.
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            if ((state == 1) || (state == 0)
               || (state == 2))
            {
               if ((state == 2) && (info.iProvider != null))
               {
                  try
                  {
                     Recipient recipient = Recipient.createProviderRecipient(info.iService, info.iProvider);
                     MessageInfo minfo = new MessageInfo();
                     minfo.setType(MessageType.CANCEL_JOB);
                     minfo.setBody(jobID.toString());
                     minfo.setTo(recipient);
                     minfo.setBody(jobID.toString());
                     // Success is recorded once the cancel message is submitted; a refused message
                     // is returned. If anything before this line throws, the call reports errCantCancel.
                     result = SubmitMessage(id, recipient, minfo);
                     if (!result.equals(DMSResult.errNone))
                        return result;
                     NotifyProvider(info.iProvider, 2);
                     
                     // if the provider is no longer connected then cancel the job directly
                     if (!IsProviderConnected(info.iService, info.iProvider))
                         result = ChangeJobState(info, index, 6, kUpdateRelatives);
                  }
                  catch (Exception e)
                  {
                     Log("Exception in Canceljob Request", e);
                  }
               }
               else
               {
                  // no provider is working on the job, cancel the job directly
                  result = ChangeJobState(info, index, 6, kUpdateRelatives);
               }
            }
         }
      }
      return result;
   }

   /**
    * <code>RestartJob</code> will restart a job provided that the user requesting it is authorized to restart. A job
    * can only be restarted if it is in state 6 or 4, or in state 1000 with a job error set.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to restart.
    * @see com.dratetro.dms.broker.IJobs#RestartJob(ConnectionID, JobID)
    */
   @Override
   public DMSResult RestartJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("RestartJob("+id+","+jobID+")");
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF, GetJobSubmitter(jobID));
      // Get the original user that submitted the job because the restart
      // can be done by the Administrator as well.
      if (result.equals(DMSResult.errNone))
      {
         JobInfo info = new JobInfo();
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            // The provider name is read before ChangeJobState receives info, so the notification
            // below goes to the provider that held the job.
            String sProviderName = info.iProvider;
            if ((state == 6) || (state == 4))
            {
               result = ChangeJobState(info, index, 1, kUpdateRelatives);
               NotifyProvider(sProviderName, 3);
            }
            else if (state == 1000)
            {
               JobError je = info.getJobError();
               // check again the job error is not an empty object
               if ((je == null) || (je.equals("")))
               {
                  result = DMSResult.errCantRestart;
               }
               else
               {
                  result = ChangeJobState(info, index, 1, kUpdateRelatives);
                  NotifyProvider(sProviderName, 3);
               }
            }
            else
            {
               result = DMSResult.errCantRestart;
            }
         }
      }
      return result;
   }

   /**
    * <code>PauseJob</code> will pause a job provided that the user requesting it is authorized to do so. Only jobs
    * in states 0, 1 or 2 can be paused.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to pause.
    * @see com.dratetro.dms.broker.IJobs#PauseJob(ConnectionID, JobID)
    */
   @Override
   public DMSResult PauseJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("PauseJob("+id+","+jobID+")");
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF, GetJobSubmitter(jobID));
      if (result.equals(DMSResult.errNone))
      {
         // Jobs outside states 0, 1 and 2 keep this result and are not paused.
         result = DMSResult.errCantPause;
         JobInfo info = new JobInfo();
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            if ((state == 1) || (state == 0)
               || (state == 2))
            {
               result = ChangeJobState(info, index, 5, kUpdateRelatives);
            }
         }
      }
      return result;
   }
   
   /**
    * <code>ResumeJob</code> will resume a job provided that the user requesting it is authorized to do so. A job
    * can only be resumed if it was previously paused.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to resume.
    * @see com.dratetro.dms.broker.IJobs#ResumeJob(ConnectionID, JobID)
    */
   @Override
   public DMSResult ResumeJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("ResumeJob("+id+","+jobID+")");
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF, GetJobSubmitter(jobID));

      if (result.equals(DMSResult.errNone))
      {
         JobInfo info = new JobInfo();
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            // Only state 5 can be resumed, and it always returns to state 1.
            if (state == 5)
            {
               result = ChangeJobState(info, index, 1, kUpdateRelatives);
            }
            else
            {
               result = DMSResult.errCantResume;
            }
         }
      }
      return result;
   }
   
   
   /**
    * <code>SubmitMessage</code> sends a message to the specified recipient, either a User or a Provider.
    * 
    * @param id The Id of the connection to authenticate.
    * @param recipient The intended recipient of the message.
    * @param message The message to send.
    * @return The status of the message submission.
    * @see com.dratetro.dms.broker.IMessages#SubmitMessage(ConnectionID, Recipient, MessageInfo)
    */
   @Override
   public DMSResult SubmitMessage( ConnectionID id, Recipient recipient, MessageInfo message )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);

      if (result.equals(DMSResult.errNone))
      {
         // ID, recipient and sender are always overwritten, so values the caller set on message
         // are discarded. The sender comes from the connection.
         Recipient sender = ConnectionIDToRecipient(id);
         MessageID newMessageID = new MessageID();
         message.setID(newMessageID);
         message.setTo(recipient);
         message.setFrom(sender);
         try
         {
            iStore.AddRecord(4, message);
         }
         catch (BrokerStoreException e)
         {
            Log("SubmitMessage", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   /**
    * <code>SubmitReply</code> replies to a message that has been sent.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message to reply to.
    * @param message The message reply to send.
    * @return The status of the message reply submission.
    * @see com.dratetro.dms.broker.IMessages#SubmitReply(ConnectionID, MessageID, MessageInfo)
    */
   @Override
   public DMSResult SubmitReply( ConnectionID id, MessageID messageID, MessageInfo message )
   {
      // The check is made against the recipient of the original message, and the reply is
      // addressed to that message's sender.
      DMSResult result = ValidatePrivileges(id, VALIDATION_SELF, GetMessageRecipient(messageID));

      if (result.equals(DMSResult.errNone))
      {
         Recipient sender = ConnectionIDToRecipient(id);
         Recipient reciever = GetMessageSender(messageID);
         // A null sender means the original message was not found.
         if (reciever != null)
         {
            MessageID newMessageID = new MessageID();
            message.setID(newMessageID);
            message.setFrom(sender);
            message.setTo(reciever);
            try
            {
               iStore.AddRecord(4, message);
            }
            catch (BrokerStoreException e)
            {
               Log("SubmitReply", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
         }
         else
         {
            result = DMSResult.errUnknownMessageID;
         }
      }
      return result;
   }

   /**
    * Returns the original sender of a message, this is supplied via a user or provider.
    * 
    * @param id
    * @return The sender that originally sent the message specified by the <code>id</code>.
    */
   private Recipient GetMessageSender( MessageID id )
   {
      Recipient result = null;
      MessageInfo info = new MessageInfo();
      int index = LookUpMessage(id, info);
      // -1 from LookUpMessage means the message does not exist, in which case null is returned.
      if (index != -1)
      {
         result = info.getFrom();
      }
      return result;
   }

   /**
    * Returns the recipient designated to receive a message.
    * 
    * @param id
    * @return The recipient of message specified by the <code>id</code>.
    */
   private Recipient GetMessageRecipient( MessageID id )
   {
      Recipient result = null;
      MessageInfo info = new MessageInfo();
      int index = LookUpMessage(id, info);
      if (index != -1)
      {
         result = info.getTo();
      }
      return result;
   }
   
   /**
    * <code>ListMessages</code> returns all of the messages currently in the message queue.
    * 
    * @param id The Id of the connection to authenticate.
    * @param filter NOT CURRENTLY USED!!
    * @param messages A vector to hold the message id's of the messages returned.
    * @return The status of the message list request.
    * @see com.dratetro.dms.broker.IMessages#ListMessages(ConnectionID, MessageInfo, Vector)
    */
   @Override
   public DMSResult ListMessages( ConnectionID id, MessageInfo filter, Vector<MessageID> messages )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);

      if (result.equals(DMSResult.errNone))
      {
         try
         {
            // The filter argument is not applied; every message in the store is listed. An empty
            // store gives errNoMessages, and records without a document are skipped.
            BrokerStoreRecord[] records = iStore.GetRecords(4, null, null);
            if ((records != null) && (records.length > 0))
            {
               for (int i = 0; i < records.length; i++)
               {
                  MessageInfo lookedUpInfo = (MessageInfo) records[i].GetXMLDoc();
                  if (lookedUpInfo != null)
                  {
                     messages.addElement(lookedUpInfo.getID());
                  }
               }
            }
            else
            {
               result = DMSResult.errNoMessages;
            }
         }
         catch (BrokerStoreException e)
         {
            Log("ListMessages", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   /**
    * <code>ListMyMessages</code> returns the messages belonging to the caller of this method.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messages A vector to hold the message id's of the messages returned.
    * @return The status of the message list request
    * @see com.dratetro.dms.broker.IMessages#ListMyMessages(ConnectionID, Vector)
    */
   @Override
   public DMSResult ListMyMessages( ConnectionID id, Vector<MessageID> messages )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);

      if (result.equals(DMSResult.errNone))
      {
         Recipient me = ConnectionIDToRecipient(id);
         if (me != null)
         {
            dbMessageInfo criteria = new dbMessageInfo();
            criteria.setTo(me);
            try
            {
               // Only messages addressed to the caller's recipient are selected. A connection with
               // no recipient gets errNoMessages without querying the store.
               BrokerStoreRecord[] records = iStore.GetRecords(4, criteria, null);
               if ((records != null) && (records.length > 0))
               {
                  for (int i = 0; i < records.length; i++)
                  {
                     MessageInfo lookedUpInfo = (MessageInfo) records[i].GetXMLDoc();
                     if (lookedUpInfo != null)
                     {
                        messages.addElement(lookedUpInfo.getID());
                     }
                  }
               }
               else
               {
                  result = DMSResult.errNoMessages;
               }
            }
            catch (BrokerStoreException e)
            {
               Log("ListMyMessages", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
         }
         else
         {
            result = DMSResult.errNoMessages;
         }
      }
      return result;
   }

   /**
    * <code>AcceptMessage</code> removes a message from the message queue. If the job named in the message body is
    * in state 2 with an assigned provider, the job is moved to state 6.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message to accept.
    * @param message A placeholder that receives the accepted message.
    * @return The status of the accept message call.
    * @see com.dratetro.dms.broker.IMessages#AcceptMessage(com.dratetro.dms.utils.ConnectionID,
    *      com.dratetro.dms.utils.MessageID, com.dratetro.dms.utils.MessageInfo)
    */
   @Override
   public DMSResult AcceptMessage( ConnectionID id, MessageID messageID, MessageInfo message )
   {
      // A null placeholder is rejected before any privilege check, and it is reported as an
      // unknown job ID.
      if (message == null)
         return DMSResult.errUnknownJobID;

      DMSResult result = ValidatePrivileges(id, VALIDATION_SELF, GetMessageRecipient(messageID));
      JobInfo jinfo = new JobInfo();
      JobID jid = null;

      if (result.equals(DMSResult.errNone))
      {
         int messageIndex = LookUpMessage(messageID, message);
         if (messageIndex != -1)
         {
            try
            {
               // The message record is deleted before the job is looked up. The job lookup runs
               // even when the delete failed, and its outcome replaces the database error in
               // result.
               iStore.DeleteRecord(4, messageIndex);
               result = DMSResult.errNone;
            }
            catch (BrokerStoreException e)
            {
               Log("AcceptMessage", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
            // The message body is read as a job ID, as written into CANCEL_JOB messages by
            // CancelJob. Accepting such a message moves a job still held by a provider from state
            // 2 to state 6.
            jid = new JobID(message.getBody());
            int index = LookUpJobInfo(jid, jinfo);
            if (index == -1)
            {
               result = DMSResult.errUnknownJobID;
            }
            else if (index == -2)
            {
               RepairJob(jid);
               result = DMSResult.errJobDuplicateID;
            }
            else
            {
               int state = jinfo.getState();
               // a job still held by a provider is moved to the canceled state
               if ((state == 2) && (jinfo.iProvider != null))
               {
                  result = ChangeJobState(jinfo, index, 6, kUpdateRelatives);
               }
            }
         }
         else
         {
            result = DMSResult.errUnknownMessageID;
         }
      }
      return result;
   }

   /**
    * <code>GetMessageInfo</code> retrieves the information about a specific message.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message id to look up the information for.
    * @param message A reference to the message placeholder
    * @return The status of the look up of the message information.
    * @see com.dratetro.dms.broker.IMessages#GetMessageInfo(com.dratetro.dms.utils.ConnectionID,
    *      com.dratetro.dms.utils.MessageID, com.dratetro.dms.utils.MessageInfo)
    */
   @Override
   public DMSResult GetMessageInfo( ConnectionID id, MessageID messageID, MessageInfo message )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF);

      if (result.equals(DMSResult.errNone))
      {
         int messageIndex = LookUpMessage(messageID, message);
         if (messageIndex != -1)
         {
            result = DMSResult.errNone;
         }
         else
         {
            result = DMSResult.errUnknownMessageID;
         }
      }
      return result;
   }

   /**
    * <code>DeleteMessage</code> is used to delete a message from the message queue by a client.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message id of the message to delete.
    * @see com.dratetro.dms.broker.IMessages#DeleteMessage(com.dratetro.dms.utils.ConnectionID,
    *      com.dratetro.dms.utils.MessageID)
    */
   @Override
   public DMSResult DeleteMessage( ConnectionID id, MessageID messageID )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF);

      if (result.equals(DMSResult.errNone))
      {
         // Only the index is needed here, so no info object is filled.
         int index = LookUpMessage(messageID, null);
         if (index == -1)
         {
            result = DMSResult.errUnknownMessageID;
         }
         else
         {
            try
            {
               iStore.DeleteRecord(4, index);
            }
            catch (BrokerStoreException e)
            {
               Log("DeleteMessage", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
         }
      }
      return result;
   }

   /**
    * <code>ListProfiles</code> retrieves all of the profiles belonging to a specific service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The service to get the list of profiles for.
    * @param profiles A vector where the profile names for the service are returned.
    * @return The status of the profile list request.
    * @see com.dratetro.dms.broker.IProfiles#ListProfiles(ConnectionID, String, Vector)
    */
   @Override
   public synchronized DMSResult ListProfiles( ConnectionID id, String serviceName, Vector<String> profiles )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);

      if (result.equals(DMSResult.errNone))
      {
         dbProfile criteria = null;
         // A null service name leaves criteria null, which lists the profiles of every service.
         if (serviceName != null)
         {
            criteria = new dbProfile();
            criteria.setServiceName(serviceName);
         }

         try
         {
            // only the name field of each profile is requested; the records are traversed in reverse
            dbProfile profileFields = new dbProfile();
            String[] submitFieldName = new String[1];
            // Only this one field is requested from GetRecordsNoDetails, which keeps the
            // per-record data small.
            submitFieldName[0] = profileFields.getFieldName(1);
            BrokerStoreRecord[] records =
               iStore.GetRecordsNoDetails(12, criteria, submitFieldName);
            if ((records != null) && (records.length > 0))
            {
               // The records are walked from last to first, so names come back in reverse store
               // order.
               for (int i = records.length - 1; i >= 0; i--)
               {
                  Profile lookedUpProfile = (Profile) records[i].GetXMLDoc();
                  if (lookedUpProfile != null)
                     profiles.addElement(lookedUpProfile.getName());
               }
            }
            else
            {
               result = DMSResult.errNoKnownProfiles;
            }
         }
         catch (BrokerStoreException e)
         {
            Log("ListProfiles", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   
   /**
    * <code>ListProfilesInfo</code> retrieves all of the profiles belonging to a specific service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The service to get the list of profiles for.
    * @param profiles A vector where the profiles for the service are returned.
    * @return The status of the profile list request.
    * @see com.dratetro.dms.broker.IProfiles#ListProfilesInfo(ConnectionID, String, Vector)
    */
   @Override
   public DMSResult ListProfilesInfo( ConnectionID id, String serviceName, Vector<Profile> profiles )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);

      if (result.equals(DMSResult.errNone))
      {
         dbProfile criteria = null;
         if (serviceName != null)
         {
            criteria = new dbProfile();
            criteria.setServiceName(serviceName);
         }

         try
         {
            BrokerStoreRecord[] records =
               iStore.GetRecords(12, criteria, null);
            if ((records != null) && (records.length > 0))
            {
               for (int i = 0; i < records.length; i++)
               {
                  Profile lookedUpProfile = (Profile) records[i].GetXMLDoc();
                  if (lookedUpProfile != null)
                     profiles.addElement(lookedUpProfile);
               }
            }
            else
            {
               result = DMSResult.errNoKnownProfiles;
            }
         }
         catch (BrokerStoreException e)
         {
            Log("ListProfilesInfo", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }
   
   /**
    * <code>GetProfile</code> is used to request a profile from a service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The name of the profile's service.
    * @param profileName The name of the profile requested.
    * @param profile An empty object where the resultant profile is installed.
    * @return DMSResult status of the operation
    * @see com.dratetro.dms.broker.IProfiles#GetProfile(com.dratetro.dms.utils.ConnectionID, java.lang.String,
    *      java.lang.String, com.dratetro.dms.utils.Profile)
    */
   @Override
   public DMSResult GetProfile( ConnectionID id, String serviceName, String profileName, Profile profile )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);

      if (result.equals(DMSResult.errNone))
      {
         // LookUpProfile fills the supplied profile; -1 means no profile with that service and
         // name.
         int index = LookUpProfile(serviceName, profileName, profile);
         if (index == -1)
         {
            result = DMSResult.errUnknownProfile;
         }
      }
      return result;
   }

   /**
    * <code>AddProfile</code> is used to add a new profile to the profile store for a service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The name of the profile's service.
    * @param profileName The name of the profile requested.
    * @param profile The profile to be added
    * @return The status of the add profile request.
    * @see com.dratetro.dms.broker.IProfiles#AddProfile(ConnectionID, String, String, Profile)
    */
   @Override
   public DMSResult AddProfile( ConnectionID id, String serviceName, String profileName, Profile profile )
   {
      DMSResult res = addProfileHelperWithLookup(id, serviceName, profileName, profile);
      // notify UI after the profile is stored into the database (errProfileExists: updated in place)
      if (res.equals(DMSResult.errNone) || res.equals(DMSResult.errProfileExists))
         NotifyAllUIs(profile);
      return res;
   }

   /*
    * Asks the resolution retriever, if one is set, to fetch the resolution list using the credentials of the
    * given connection.
    */
   void getResolutionList( ConnectionID id )
   {
      // A null retriever disables resolution retrieval, resolution checks and FD lookup.
      s_logger.info("Broker.getResolutionList(" + id + "),retriever=" + retriever);
      if (retriever != null)
      {
         ConnectionInfo2 info2 = new ConnectionInfo2();
         LookUpConnection(id, info2);
         ConnectionInfo info = info2.getConnectionInfo();
         String username = info.getUserName();
         Password password = info.getPassword();
         // The host comes from the system property; when it is unset or empty,
         // retrieveJXDKResolutionList does nothing.
         String hostname = System.getProperty("com.dratetro.dms.broker.WorkgroupServerName");
         // The retriever is given the connection's credentials with the password unencrypted.
         retrieveJXDKResolutionList(hostname, username, password.getUnencryptedPassword());
      }
   }

   void retrieveJXDKResolutionList( String hostname, String username, String password )
   {
      s_logger.info("Broker.retrieveJXDKResolutionList(" + hostname + "," + username + ")");
      if ((retriever != null) && (hostname != null) && (hostname.length() > 0))
      {
         retriever.execute(hostname, username, password);
      }
   }

   /*
    * "Highest", "All" and "Lowest" are always accepted; any other resolution has to be known to the retriever.
    */
   boolean checkResolution( String res )
   {
      // The three keywords are accepted without consulting the retriever. res must not be null,
      // and any other value goes to the retriever, so retriever must be set.
      if (!res.equals("Highest") && !res.equals("All") && !res.equals("Lowest"))
      {
         return retriever.isKnownResolution(res);
      }
      return true;
   }

   private DMSResult addProfileHelperWithLookup( ConnectionID id, String serviceName, String profileName, Profile profile )
   {
      DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);
      if (result.equals(DMSResult.errNone))
      {
         // check resolution
         getResolutionList(id);
         // step 1. lookup DB for duplicate profile
         Profile savedProfile = new Profile();
         // The index found here tells addProfileHelper whether to insert a new record (-1) or
         // update the existing one.
         int index = LookUpProfile(serviceName, profileName, savedProfile);
         // step 3. add db or replace db profile with the new one
         result = addProfileHelper(id, serviceName, profileName, profile, index);
      }
      return result;
   }

   /*
    * index is the record index of an already stored profile with the same name, or -1 if there is none
    */
   private DMSResult addProfileHelper( ConnectionID id, String serviceName, String profileName,
      Profile profile, int index)
   {
      DMSResult result = DMSResult.errNone;

      // A new profile takes the given service and profile names, overriding any names it already
      // carried.
      if (index == -1)
      {
         // step 3. create/enter new profile here
         ProfileWithFD pfd = new ProfileWithFD(profile);
         if (profile == null)
            profile = new Profile();
         profile.setServiceName(serviceName);
         profile.setName(profileName);
         /*
          * if the profile has no parameters, fill it with the input parameters of the service
          */
         if (profile.iParams.iList.size() == 0)
         {
            // get list of parameters we currently need for DMS
            ServiceParameterList pl = new ServiceParameterList();
            GetServiceInputParameterList(id, serviceName, pl);
            // take out mobid, mmCredentials and mob
            for (int k = 0; k < pl.size(); k++)
            {
               Parameter p = pl.elementAt(k);
               // Matching is case-insensitive, so "MobID" or "MOB" are removed as well.
               if ((p.getName().compareToIgnoreCase("mobid") == 0)
                  || (p.getName().compareToIgnoreCase("mmCredentials") == 0)
                  || (p.getName().compareToIgnoreCase("mob") == 0))
               {
                  // Removing element k shifts the next parameter into slot k, so k is stepped back
                  // to check that slot again. Without it, two excluded parameters in a row would
                  // leave the second one in the list.
                  pl.remove(k);
                  k--;
               }
            }
            // priority parameter
            Parameter p = new Parameter();
            p.setName("Priority");
            // Default priority given to every generated profile.
            p.setValue("50");
            pl.addElement(p);
            // step 2. set the profile sub job id of every parameter
            for (int k = 0; k < pl.size(); k++)
            {
               Parameter ptemp = pl.elementAt(k);
               // Every generated parameter, the added Priority included, is tied to sub-job "0".
               ptemp.setProfileSubJobID("0");
            }
            profile.setParameters(pl);
         }
         // otherwise look up file definitions for the TargetVideoQuality parameters
         else if (retriever != null)
         {
            ParameterList pList = profile.getParameters();
            // Returns null when every TargetVideoQuality value passes the check. On a failure
            // nothing is stored and the failure is returned.
            DMSResult r = calculateFD(id, pfd, pList);
            if (r != null)
            {
               s_logger.info("calculateFD failed and return " + r);
               return r;
            }
         }
            try
            {
               // A profile with at least one FD collected is stored as the ProfileWithFD;
               // otherwise the plain profile record is written.
               if (pfd.getFDMap().size() > 0)
               {
                  iStore.AddRecord(12, pfd);
               }
               else
               {
                  iStore.AddRecord(12, profile);
               }
            }
            catch (BrokerStoreException e)
            {
              s_logger.log(Level.SEVERE, e.getMessage(), e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
      }
      else
      {
         // An existing profile is updated in place, yet errProfileExists is still returned when
         // the update succeeds. Only a store failure replaces it, with the database error.
         result = DMSResult.errProfileExists;
         dbProfile dbsavedProfile = new dbProfile();
         dbsavedProfile.AddProvider(profile);
         try
         {
            iStore.UpdateRecord(12, index, dbsavedProfile);
         }
         catch (BrokerStoreException e)
         {
            Log("AddProfileHelper", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   DMSResult calculateFD( ConnectionID id, ProfileWithFD pfd, ParameterList pList )
   {
      // Stays null on success; callers treat any non-null value as a failure. Evaluation stops at
      // the first resolution that fails checkResolution. For example, with two TargetVideoQuality
      // parameters where the second is unknown, pfd keeps the first one's FD and the result names
      // the second resolution.
      DMSResult result = null;
      for (int k = 0; k < pList.size(); k++)
      {
         Parameter p = pList.elementAt(k);
         if (p.getName().equals("TargetVideoQuality"))
         {
            String res = p.getValue();
            if (!checkResolution(res))
            {
               // The error text is built from the shared constant plus the rejected value, so each
               // failure yields a new DMSResult.
               result =
                  new DMSResult(errResolutionIsNotOnUniversalList + ", resolution specified is " + res);
               return result;
            }
            storeFD(pfd, p, res);
         }
      }
      return result;
   }

   void storeFD( ProfileWithFD pfd, Parameter p, String res )
   {
      if (retriever != null)
      {
         String subJobID = p.getProfileSubJobID();
         String fdJson = retriever.getFD(res);
         // An FD is recorded only when isAddrDefined accepts the retrieved value; otherwise the
         // parameter contributes nothing to pfd.
         if (isAddrDefined(fdJson))
         {
            // FDs are keyed by the parameter's profile sub-job ID.
            pfd.addFD(subJobID, fdJson);
            s_logger.info("storeFD on "+res+", subJobID="+subJobID+",fd="+fdJson);
         }
      }
   }

   public DMSResult UpdateProfiles( ConnectionID id, String serviceName, List<Profile> profileList )
   {
      DMSResult result = DMSResult.errNone;
      // The resolution list is fetched before the privilege check, so it runs even for a
      // connection that is then refused.
      getResolutionList(id);
      result = ValidatePrivileges(id, VALIDATION_ADMIN);
      if (result.equals(DMSResult.errNone))
      {
         for (Profile profile : profileList)
         {
            // Each iteration overwrites result, so only the last profile's outcome is returned and
            // earlier failures are lost. An empty list returns errNone.
            result = updateProfileHelper(id, serviceName, profile);
         }
      }
      return result;
   }


	private DMSResult updateProfileHelper(ConnectionID id, String serviceName, Profile profile) {
		DMSResult result = DMSResult.errNone;
		Profile storedProfile = new Profile();
		
		int index = LookUpProfile(serviceName, profile.getName(), storedProfile);	
		// an unknown resolution is refused before the stored profile is deleted
		DMSResult r = (retriever != null) ? calculateFD(id, new ProfileWithFD(profile), profile.getParameters()) : null;
		if (r != null)
			return r;
		
		if(index != -1) {
			result = deleteProfileHelper(result, index);
			if (!result.equals(DMSResult.errNone))
				return result;
		}
		
		return addProfileHelper(id, serviceName, profile.getName(), profile, -1);
	}
	
	
	@Override
	public DMSResult UpdateProfile(ConnectionID id, String serviceName, String profileName, Profile profile)
	{
		DMSResult result = updateProfileHelper(id, serviceName, profile);
		if (result.equals(DMSResult.errNone))
			NotifyAllUIs(profile);
		return result;
	}
	

	@Override
	public DMSResult DeleteProfile(ConnectionID id, String serviceName, String profileName)
	{
		DMSResult result = deleteProfileHelperWithLookup(id, serviceName, profileName);

		if (result.equals(DMSResult.errNone)){
			Profile p = new Profile();
			p.setName(profileName);
			p.setServiceName(serviceName);
			p.SetDeletedFlag(true);
			NotifyAllUIs(p);
		}
		
		return result;
	}

	private DMSResult deleteProfileHelperWithLookup(ConnectionID id, String serviceName, String profileName)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);
		
		if(result.equals(DMSResult.errNone))
		{
			int index = LookUpProfile(serviceName, profileName, null);

			if (index == (-1)) {
				result = DMSResult.errUnknownProfile;
			} else {
				result = deleteProfileHelper(result, index);
			}

		}

		return result;
	}

	private DMSResult deleteProfileHelper(DMSResult result, int index) {
		try
		{
			//Delete FormatDescriptor GUIURI
			SQLBrokerStore sqlStore = (SQLBrokerStore)iStore;
			sqlStore.spDeleteFormatDescriptor(index);
			iStore.DeleteRecord(12, index);
		}
		catch (BrokerStoreException e)
		{
			Log("DeleteProfileHelper", e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		return result;
	}

	
	@Override
	public DMSResult ListProviders(ConnectionID id, String serviceName, Vector<String> providers)
	{
		Log("List Providers(" + id + "," + serviceName + ")");
		
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		
		if(result.equals(DMSResult.errNone))
		{
			dbProviderInfo criteria = null;
			if (serviceName != null) {
				criteria = new dbProviderInfo();
				criteria.setServiceName(serviceName);
			}
			
			try
			{
				BrokerStoreRecord[] records = iStore.GetRecords(3, criteria, null);
				
				if(records != null && records.length > 0) {
					
					for(int i = 0; i < records.length; i++)
					{
						ProviderInfo lookedUpInfo = (ProviderInfo)(records[i].GetXMLDoc());

						if(lookedUpInfo != null)
							providers.addElement(lookedUpInfo.getProviderName());
					}
				}
				else
					result = DMSResult.errNoKnownProviders;
				
			}
			catch (BrokerStoreException e)
			{
				Log("ListProviders", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		
		return result;
	}
	

	
	private DMSResult listConnectedProviderGuts(String serviceName, Vector<String> providers)
	{
		DMSResult result = DMSResult.errNoConnectedProviders;
		
		try
		{
			dbProviderInfo criteria = null;
			if (serviceName != null) {
				criteria = new dbProviderInfo();
				criteria.setServiceName(serviceName);
			}
			
			BrokerStoreRecord[] records = iStore.GetRecords(3, criteria, null);
			
			if(records != null && records.length > 0) {
				for(int i = 0; i < records.length; i++)
				{
					ProviderInfo lookedUpInfo = (ProviderInfo)(records[i].GetXMLDoc());

					if(lookedUpInfo != null)
					{
						String providerName = lookedUpInfo.getProviderName();
						
						if(IsProviderConnected(serviceName, providerName))
						{

							providers.addElement(providerName);
							result = DMSResult.errNone;
						}
					}
				}
			}
			else
				result = DMSResult.errNoKnownProviders;
			
		}
		catch (BrokerStoreException e)
		{
			Log("listConnectedProviderGuts", e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		
			
		return result;
	}

	private DMSResult listUnConnectedProviderGuts(String serviceName, Vector<String> providers)
	{
		DMSResult result = DMSResult.errNoConnectedProviders;
		dbProviderInfo criteria = null;
		if (serviceName != null) {
			criteria = new dbProviderInfo();
			criteria.setServiceName(serviceName);
		}
		
		try
		{
			BrokerStoreRecord[] records = iStore.GetRecords(3, criteria, null);
			
			if(records != null && records.length > 0) {
				for(int i = 0; i < records.length; i++)
				{
					ProviderInfo lookedUpInfo = (ProviderInfo)(records[i].GetXMLDoc());

					if(lookedUpInfo != null)
					{
						String providerName = lookedUpInfo.getProviderName();
						
						if(!IsProviderConnected(serviceName, providerName))
						{
							providers.addElement(providerName);
							result = DMSResult.errNone;
						}
					}
				}
			}
			else
				result = DMSResult.errNoKnownProviders;
		}
		catch (BrokerStoreException e)
		{
			Log("listUnConnectedProviderGuts", e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		
		return result;
	}

	
	@Override
	public DMSResult ListConnectedProviders(ConnectionID id, String serviceName, Vector<String> providers)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		
		if(result.equals(DMSResult.errNone))
		{
			result = listConnectedProviderGuts(serviceName, providers);
		}
		return result;
	}

	@Override
	public DMSResult GetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_ANY);
		
		if(result.equals(DMSResult.errNone))
		{
			if(LookUpProvider(serviceName, providerName, info) == (-1))
			{
				info.setConnected(false);
				result = DMSResult.errUnknownProvider;
			}
			else
				info.setConnected(IsProviderConnected(serviceName, providerName));
		}
		
		return result;
	}


	@Override
	public DMSResult SetCapabilities(ConnectionID id, String provider, String serviceName, CapabilitiesParameterList capabilities)
	{
		return DMSResult.errNone;
	}

	@Override
	public DMSResult GetCapabilities(ConnectionID id, String provider, String serviceName, CapabilitiesParameterList capabilities)
	{
		return DMSResult.errNoCapabilities;
	}

	/*
	 * Does most of the function of other methods
	 */
	private DMSResult CommonUpdateProvider(String serviceName, String providerName, ProviderInfo info)
	{
		DMSResult result = DMSResult.errNone;
		int index;
		
		if((index = LookUpProvider(serviceName, providerName, null)) != -1)
		{
			try
			{
				iStore.UpdateRecord(3, index, new dbProviderInfo(info,false));
			}
			catch (BrokerStoreException e)
			{
				Log("CommonUpdateProvider", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		else
			result = DMSResult.errUnknownProvider;
	
		return result;
	}
	

	@Override
	public DMSResult SetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN_SELF, providerName, serviceName);
		
		if (result.equals(DMSResult.errNone))
		{
			result = CommonUpdateProvider(serviceName, providerName, info);
		}

		return result;
	}

	/**
	 * Method that is called when AddProvider finds that a provider already exists.
	 * By default, the thing (error) to return in that case is errProviderExists.
	 * But, this behavior can be overridden by a subclass so that some other 
	 * error type can be returned instead.
	 * 
	 * @return the error to report for an existing provider
	 */
	protected DMSResult returnProviderExist() {
		return DMSResult.errProviderExists;
	}
	

	@Override
	public DMSResult AddProvider(ConnectionID id, String serviceName, String providerName, String machineName, String appName, ProviderInfo info)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);
		
		if(result.equals(DMSResult.errNone))
		{
			ProviderInfo oldInfo = new ProviderInfo();
					    
			if(LookUpProvider2(serviceName, providerName, oldInfo) == -1)
			{
				if(info == null)
					info = new ProviderInfo();
					
				info.setServiceName(serviceName);
				info.setProviderName(providerName);
				info.setMachineName(machineName);
				info.setApplicationName(appName);
				try
				{
					iStore.AddRecord(3, info);
					
					//Notify all UI's
					NotifyAllUIs(info);
				}
				catch(BrokerStoreException e)
				{ 
					Log("AddProvider", e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
				}
			}
			else
				result = returnProviderExist();
		}
		return result;
	}

	@Override
	public DMSResult DeleteProvider(ConnectionID id, String serviceName, String providerName)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);

		if(result.equals(DMSResult.errNone))
		{
			int index = LookUpProvider(serviceName, providerName, null);
			
			if(index != -1)
			{
				if(!IsProviderConnected(serviceName, providerName))
				{
					try
					{
						result = DeleteProviderFromProfiles(serviceName, providerName);
						
						if (result.equals(DMSResult.errNone)) {
							iStore.DeleteRecord(3,index);
						}
						//Notify all UI's
						NotifyAllUIs(new ProviderInfo());
					}
					catch(BrokerStoreException e)
					{
						Log("DeleteProvider", e);
						result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
					}
				}
				else
					result = DMSResult.errProviderConnected;
			}
			else
				result = DMSResult.errUnknownProvider;
		}
		
		return result;
	}

	@Override
	public DMSResult ListServices(ConnectionID id, Vector<String> services)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		
		if(result.equals(DMSResult.errNone))
		{
			try
			{
				BrokerStoreRecord[] records = iStore.GetRecords(2, null, null);
				
				if(records != null && records.length > 0) {
					
					for(int i = 0; i < records.length; i++)
					{
						ServiceInfo lookedUpInfo = (ServiceInfo)(records[i].GetXMLDoc());
						
						if(lookedUpInfo != null)
						{
						    String serviceName = lookedUpInfo.getName();
						    if (serviceName == null || serviceName.equals(BATCH_SERVICE))
						    {
						        continue;//do not list Batch Service up in GUI service list
						    }
							services.addElement(serviceName);
						}
					}                        
				}
				else
					result = DMSResult.errNoKnownServices;
				
			}             
			catch (BrokerStoreException e)
			{
				Log("ListServices", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
			}
		}
		
		return result;
	}

	/**
	 * @param id - the connection ID
	 * @param services - a vector of info describing the determined services
	 * @return - DMSResult 
	 */
	@Override
	public DMSResult ListServicesInfo(ConnectionID id, Vector<ServiceInfo> services)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		
		if(result.equals(DMSResult.errNone))
		{
			try
			{
				BrokerStoreRecord[] records = iStore.GetRecords(2, null, null);
				
		        
				if(records != null && records.length > 0) {
					
					for(int i = 0; i < records.length; i++)
					{
						ServiceInfo lookedUpInfo = (ServiceInfo)(records[i].GetXMLDoc());
						
						if(lookedUpInfo != null)
						{
						    String serviceName = lookedUpInfo.getName();
                            if (serviceName == null || serviceName.equals(BATCH_SERVICE))
                            {
                                continue;//do not list Batch Service up in GUI service list
                            }
							services.addElement(lookedUpInfo);
						}
					}
				}
				else
					result = DMSResult.errNoKnownServices;
				
			}             
			catch (Exception e)
			{
				Log("List Services Exception ", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
			}
		}
		
		return result;
	}



	@Override
public DMSResult ListConnectedServices(ConnectionID id, Vector<String> services)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		
		if(result.equals(DMSResult.errNone))
		{
            HashSet<String> hs = new HashSet<String>();

			Collection<ConnectionInfo2> connections = connectionMap.values();
	        for (ConnectionInfo2 info2 : connections)
	        {
	            ConnectionInfo info = info2.getConnectionInfo();
	            if (info.getType() == 0)
	            {
                    hs.add(info.getService());
	            }
	        }
	        services.addAll(hs);
	        
		}
		return result;
	}

	@Override
	public DMSResult GetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_NONE);
		
		if(result.equals(DMSResult.errNone))
		{
			if(LookUpService(serviceName, info) == -1) {
				result = DMSResult.errUnknownService;
			}
		}
		
		return result;
	}



	@Override
	public DMSResult SetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info)
	{
		DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);
		
		if(result.equals(DMSResult.errNone))
		{
			int index;
			
			if((index = LookUpService(serviceName, null)) != -1)
			{
				try
				{
					iStore.UpdateRecord(2, index, new dbServiceInfo(info, false));
				}
				catch (BrokerStoreException e)
				{
					Log("SetServiceInfo", e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString()); 
				}
			}
			else
				result = DMSResult.errUnknownService;
		}
		
		return result;		
	}
	
	/**
	 * Maps the service intrinsic information from the SDF that's listed
	 * in <avid-dms:service .../> into a Java Object.  This information includes
	 * service internal name, service human name, et al.  
	 * 
	 * Parameter information will be in ServiceDefinition::inputs, 
	 * ServiceDefinition::outputs.  
	 * 
	 * @param svcXMLString
	 * @return ServiceDefinition (SDF)
	 * @throws BadDMSXMLException
	 */
	
   private ServiceDefinition parseServiceDefFromString(String svcXMLString) throws BadDMSXMLException  
    {
        XMLParser x = new XMLParser(svcXMLString);
        ServiceDefinition sd = null;
        //Check if it is SDF
        Object o = x.getObject();
        if(o instanceof ServiceDefinition)
        {
            sd = (ServiceDefinition)o;
        } 
        return sd;
    }

   
	/**
	 * Service GUI's from the ServiceDefinition supply a template to the GUIURL that we need
	 * to translate.  In particular the string "BASE" needs to be replaced with
	 * something like:
	 *     http://<broker machine>:8080/services/<service name>
	 * where the broker machine is the name of the machine that the broker is running on
	 * and the service name is the name of the service whose SDF is being processed.
	 * 
	 * @return DMSResult
	 */
    private DMSResult CleanupServiceInfoURL(ServiceInfo info)
    {
	    String machineName = GetBrokerMachine();
	    
	    if (info == null)
	    {
	        String errorMsg = "The ServiceInfo in the SDF was null!";
	        s_logger.severe(errorMsg);
	        return DMSResult.errBadServiceInfo;
	    }
	    
	    //Fix the GUI URL String
	    String guiURL = info.getGUIURL();
	    if (guiURL == null)
	    {
	        guiURL = "";
	        info.setGUIURL(guiURL);
	    }
	    else if (!guiURL.equals(""))
	    {
		    String actualBase = "http://"+machineName+":8080/services/"+info.getName(); 
		    guiURL = guiURL.replace("BASE", actualBase);
		    info.setGUIURL(guiURL);
	    }

	    return DMSResult.errNone; 
    }
	
   /**
    * Adds the Service information contained in the SDF to the
    * Broker database.
    * 
    * @param id - the connection ID
    * @param sd - The XML with all of the SDF information
    * @return DMSResult
    */
	private DMSResult AddServiceHelper(ConnectionID id, ServiceDefinition sd)
	{
	    DMSResult result;
	    
        ServiceInfo info = sd.getInfo();
        result = CleanupServiceInfoURL(info);
        if (!result.equals(DMSResult.errNone))
        {
            String errorMsg = result.toString();
            s_logger.info(result.toString() + "," + errorMsg);
            return result;
        }

	    //Call the Service Broker Store AddService()
	    result = AddService(id, info.getName(), info);

        if (!result.equals(DMSResult.errNone))
        {
            String errorMsg = result.toString();
            s_logger.info(result.toString() + "," + errorMsg);
            return result;
        }

	    //Add the parameter informtion to the Parameter Broker Store
	    ServiceParameterList inputs = sd.getInputs();
	    ServiceParameterList outputs = sd.getOutputs();

	    result = SetServiceParameterList(id, info.getName(), inputs, outputs);
		return result;
	}


    /**
     * Take the <service-definition .. > ... </service-definition> XMLString
     * and adds the information to the DMS's database.
     * 
     * @param svcXMLString - Service information and its parameters in XML format
     * @return DMSResult
     */
	public DMSResult AddServiceFromXMLString(ConnectionID id, String svcXMLString)
    {        
        DMSResult result = DMSResult.errNone;       
        try
        {
            ServiceDefinition sd = parseServiceDefFromString(svcXMLString); 
            if(sd == null)
            {   
                String errorMsg = "Couldn't read the SDF!";
                s_logger.info(errorMsg);
                return DMSResult.errBadSDF;
            }        
            result = AddServiceHelper(id, sd);
            if (!result.equals(DMSResult.errNone))
            {
                String errorMsg = "Failed to add the parameter lists ("+result.toString()+")!";
                s_logger.info(errorMsg);
                return result;
            }
        }  
        catch (BadDMSXMLException e)
        { 
            String errorMsg = "Bad XML exception: "+e; 
            s_logger.log(Level.SEVERE, errorMsg, e); 
            return DMSResult.errBadSDF; 
        } 
       
        return DMSResult.errNone;
    }

    @Override
    public DMSResult AddService(ConnectionID id, String serviceName, ServiceInfo info)
	{
	    DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);
		
		if(result.equals(DMSResult.errNone))
		{
			ServiceInfo oldInfo = new ServiceInfo();
			if (ServiceExists(serviceName, oldInfo) == true)
			{
	            result = ServiceVersionUtil.toDMSResult(oldInfo, info);
  
	            if (result.equals(DMSResult.errNonConformantVersionService))
	            {
	                // Can not replace with non-conformant versions.
	                return result;
	            }
	            if (result.equals(DMSResult.errSameVersionServiceExists))
	            {
	                // Does not need to replace with the same version
	                return result;
	            }
				if (result.equals(DMSResult.errLowerVersionServiceExists))           
	            {
				    result = DeleteService(id, serviceName, true);
				    if (!result.equals(DMSResult.errNone))
				    {
				        return DMSResult.errServiceUpgradeFailure;
				    }
				    info.setName(serviceName);
                    result = AddService(info);
                    if (!result.equals(DMSResult.errNone))
                    {
                        return DMSResult.errServiceUpgradeFailure;   
                    }
				}
				else if (result.equals(DMSResult.errHigherVersionServiceExists))           
				{
					return DMSResult.errHigherVersionServiceExists;                       
				}
			}
			else 
			{
				info.setName(serviceName);
				result = AddService(info);
			}
		}
        
        if (result.equals(DMSResult.errNone))
        {
            UpdateServiceNameHash(serviceName, info.getUIName());
            //Notify all UI's
            NotifyAllUIs(info);
        }
		              
		return result;
	}
	
    private DMSResult AddService(ServiceInfo info)
    {
        DMSResult result = DMSResult.errNone;
        
        if(info.getRequiredParameterTypes() == null)
        {
            info.setRequiredParameterTypes(new Vector<>(1));
        }
        
        try
        {
            iStore.AddRecord(2, info);
        }
        catch(BrokerStoreException e)
        { 
            Log("AddService", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        
        return result;
    }

    @Override
    public DMSResult DeleteService(ConnectionID id, String serviceName)
	{
		DMSResult result = DeleteService(id, serviceName, false);
		
		//Notify all UI's
		NotifyAllUIs(new ServiceInfo());
		
		return result;
	}
	
	private DMSResult DeleteService(ConnectionID id, String serviceName,
			boolean forceDelete) {
		DMSResult result = ValidatePrivileges(id, VALIDATION_ADMIN);
		
		if(result.equals(DMSResult.errNone))
		{
			if(ServiceExists(serviceName))
			{
				if (!forceDelete)
				{
					result = CheckForServiceDependencies(serviceName);
				}
				if(result.equals(DMSResult.errNone))
				{
					int sIndex, pInIndex, pOutIndex;
					
					ServiceParameterList inParams = new ServiceParameterList();
					ServiceParameterList outParams = new ServiceParameterList();
					sIndex = LookUpService(serviceName, null);
					pInIndex = LookUpServiceParams(serviceName, 0, inParams);
					pOutIndex = LookUpServiceParams(serviceName, 1, outParams);
					if(sIndex != -1)
					{
						try
						{
							iStore.DeleteRecord(2,sIndex);
							if(pInIndex != -1)
								iStore.DeleteRecord(8,pInIndex);
							if(pOutIndex != -1)
								iStore.DeleteRecord(9,pOutIndex);
							
							result = DMSResult.errNone;
						}
						catch(BrokerStoreException e)
						{ 
							Log("DeleteService", e);
							result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
						}
					}
				}
			}
			else
				result = DMSResult.errUnknownService;
		}
		
		return result;
	}


	//*********************** DEPENDENTS **********************

	private DMSResult CheckForServiceDependencies( String serviceName )
	{
		// Checks run in a fixed order: providers, then profiles, then jobs. The first kind found
		// is the only one reported, even when several kinds depend on the service. A store failure
		// returns the database error text with the exception text appended.
		DMSResult result = DMSResult.errNone;

		try
		{
			dbProviderInfo providerFilter = new dbProviderInfo( );
			providerFilter.setServiceName( serviceName );
			BrokerStoreRecord recs[] = iStore.GetRecords( 3, providerFilter, null );
			if ( recs != null && recs.length > 0 )
			{
				result = DMSResult.errDependentProviders;
			}
			else
			{
				dbProfile profileFilter = new dbProfile( );
				profileFilter.setServiceName( serviceName );
				recs = iStore.GetRecords( 12, profileFilter, null );
				if ( recs != null && recs.length > 0 )
				{
					result = DMSResult.errDependentProfiles;
				}
				else
				{
					dbJobInfo jobFilter = new dbJobInfo( );
					jobFilter.setService( serviceName );
					recs = iStore.GetRecords( 0, jobFilter, null );
					if ( recs != null && recs.length > 0 )
					{
						int theState;
						JobInfo job;
						for ( int ii = 0; ii < recs.length; ii++ )
						{
							job = (JobInfo)recs[ii].GetXMLDoc( );
							if ( job != null )
							{
								theState = job.getState( );
								// Only states 0 through 2 block. Negative states, states of 3 or
								// more, and jobs whose stored document comes back null are
								// skipped.
								if ( theState < 3 &&
									 theState >= 0 )
								{
									// An active job still depends on the service.
									result = DMSResult.errDependentJobs;
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (BrokerStoreException e)
		{
			Log( "CheckForServiceDependencies", e );
			result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
		}

		return( result );
	}

//*********************** SERVICE PARAMETERS ********************

	@Override
	public DMSResult GetRawServiceInputParameterList( ConnectionID id,
				String serviceName,
				ServiceParameterList sList
				)
	{
		// Raw input list. The connected flag has no effect here because tempering is skipped.
		return( GetServiceParameterList( id, serviceName, 0, true, sList, false ) );
	}
	
	@Override
	public DMSResult GetServiceInputParameterList( ConnectionID id,
				String serviceName,
				ServiceParameterList sList
				)
	{
		// Input list tempered against connected providers.
		return( GetServiceParameterList( id, serviceName, 0, false, sList, true ) );
	}

	@Override
	public DMSResult GetOfflineServiceInputParameterList( ConnectionID id,
				String serviceName,
				ServiceParameterList sList
				)
	{
		// Input list tempered against unconnected providers.
		return( GetServiceParameterList( id, serviceName, 0, false, sList, false ) );
	}
	
	@Override
	public DMSResult GetServiceOutputParameterList( ConnectionID id,
				String serviceName,
				ServiceParameterList sList
				)
	{
		return( GetServiceParameterList( id, serviceName, 1, false, sList, false ) );
	}

	// Queries the input (0) or output (1) parameter list of the named service.
	private DMSResult GetServiceParameterList( ConnectionID id,
				String serviceName,
				int inOrOut,
				boolean getRaw,
				ServiceParameterList slist,
				boolean connected
				)
	{
		DMSResult result = DMSResult.errNone;

		try
		{
			result = ValidatePrivileges( id, VALIDATION_NONE );
			if ( result.equals(DMSResult.errNone) )
			{
				if (ServiceExists( serviceName ) )
				{
					result = DMSResult.errNoServiceParameters;
					// Preset so that a missing list (-1) is reported as errNoServiceParameters.
					// Exceptions below are only logged, so the caller gets whatever result was set
					// last.
					if ( LookUpServiceParams( serviceName, inOrOut, slist ) != -1 )
					{
						// Only input lists are tempered, and only when the raw list wasn't asked
						// for. Output lists are always returned as stored.
						if ( inOrOut == 0 && !getRaw )
						{
							// We'll add the info we need to raw input parameters to get
							// the real parameters.
							TemperServiceParameters( slist, serviceName, connected );
						}

						result = DMSResult.errNone;
					}
				}
				else
				{
					result = DMSResult.errUnknownService;
				}
			}
		}
		catch( Exception e )
		{
			Log("Exception @GetServiceParameterList ", e);
			e.printStackTrace();
		}

		return( result );
	}

	public DMSResult GetBrokerSettings( HashMap<String, String> resultsMap )
	{
		DMSResult result = DMSResult.errUnknown;
		try {

			// The ini file is reread on every call and replaces m_IniFile. Keys are passed through
			// verbatim as both map key and ini key. On an exception the result stays errUnknown
			// and the map may already hold some entries.
			m_IniFile = new IniFile("DMS Broker.ini");
			resultsMap.put("@1%tDatabase_Computer_Name", m_IniFile.GetValue("@1%tDatabase_Computer_Name") );
			resultsMap.put("@2%tSMTP_Server", m_IniFile.GetValue("@2%tSMTP_Server") );
			resultsMap.put("@3%tFrom_Address", m_IniFile.GetValue("@3%tFrom_Address") );
			resultsMap.put("@22%tTo_Address", m_IniFile.GetValue("@22%tTo_Address") );
			resultsMap.put("@4%tSMTP_Username_(Optional)", m_IniFile.GetValue("@4%tSMTP_Username_(Optional)") );
			resultsMap.put("@5%aSMTP_Password_(Optional)", m_IniFile.GetValue("@5%aSMTP_Password_(Optional)") );
			resultsMap.put("@6%yClean_Start", m_IniFile.GetValue("@6%yClean_Start") );
			resultsMap.put("@7%?Debug", m_IniFile.GetValue("@7%?Debug") );
			resultsMap.put("@8%?DBUserDebug", m_IniFile.GetValue("@8%?DBUserDebug") );
			resultsMap.put("@9%?DBFileDebug", m_IniFile.GetValue("@9%?DBFileDebug") );
			resultsMap.put("@10%tInterplay_Engine_Hostname", m_IniFile.GetValue("@10%tInterplay_Engine_Hostname") );
			resultsMap.put("@11%?Enable_Interplay_Framework_(Optional)", m_IniFile.GetValue("@11%?Enable_Interplay_Framework_(Optional)") );
			resultsMap.put("@21%?Client_Notification_Timeout_Ms", m_IniFile.GetValue("@21%?Client_Notification_Timeout_Ms") );
			result = DMSResult.errNone;
		} catch (Exception e) {

			Log("GetBrokerSettings", e);
			e.printStackTrace();
		}
		return result;
	}

	private void TemperServiceParameters( ServiceParameterList theList,
		String serviceName,
		boolean connected
	)
	{
		Vector<String> providerNames = new Vector<String>();

		if ( connected )
		{
			// Connected input lists use connected providers, and offline lists use unconnected
			// ones.
			listConnectedProviderGuts( serviceName, providerNames );
		}
		else
		{
			listUnConnectedProviderGuts( serviceName, providerNames );
		}
	}
	// Sets the input and, when given, output parameter lists of the named service.
	@Override
	public DMSResult SetServiceParameterList( ConnectionID id,
				String serviceName,
				ServiceParameterList inList,
				ServiceParameterList outList
				)
	{
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN );
		if ( result.equals(DMSResult.errNone) )
		{
			if ( ServiceExists( serviceName ) )
			{
				int paramsIndex;
				ServiceParameterList oldParams = new ServiceParameterList( );
				// The existing input list is looked up only for its record index. oldParams is
				// reused for the output lookup and is overwritten there.
				paramsIndex = LookUpServiceParams( serviceName, 0, oldParams );
				if ( paramsIndex != -1 )
				{
					try
					{
						// An existing list is replaced in place at its index. A new list is added
						// only when the lookup returned -1.
						iStore.UpdateRecord( 8,
											 paramsIndex,
											 new dbServiceParameterList( inList, false ) );
						result = DMSResult.errNone;
					}
					catch (BrokerStoreException e)
					{
						Log( "SetServiceParameterList", e );
						result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
					}
				}
				else
				{
					try
					{
						iStore.AddRecord( 8, inList );
						result = DMSResult.errNone;
					}
					catch (BrokerStoreException e)
					{
						Log( "SetServiceParameterList", e );
						result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
					}
				}

				// Only using a valid input list is it correct to do the output list.
				if ( result.equals(DMSResult.errNone) && outList != null )
				{
					paramsIndex = LookUpServiceParams( serviceName, 1, oldParams );
					if ( paramsIndex != -1 )
					{
						try
						{
							iStore.UpdateRecord( 9,
												 paramsIndex,
												 new dbServiceParameterList( outList, false ) );
							result = DMSResult.errNone;
						}
						catch (BrokerStoreException e)
						{
							Log( "SetServiceParameterList", e );
							result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
						}
					}
					else
					{
						try
						{
							iStore.AddRecord( 9, outList );
							result = DMSResult.errNone;
						}
						catch (BrokerStoreException e)
						{
							Log( "SetServiceParameterList", e );
							result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
						}
					}
				}
			}
			else
			{
				result = DMSResult.errUnknownService;
			}
		}

		return( result );
	}

	//*********************** USERS **********************

	// List all of the users.
	@Override
	public DMSResult ListUsersInfo( ConnectionID id, Vector<UserInfo> users )
	{
		UserInfo lookedUpInfo;
		DMSResult result = ValidatePrivileges( id, VALIDATION_NONE );
		if ( result.equals(DMSResult.errNone) )
		{
			try
			{
				// Passwords are marked encrypted before the records are handed out. Records whose
				// document is null are skipped. The users vector is appended to, not cleared. An
				// empty store gives errNoKnownUsers.
				BrokerStoreRecord recs[] = iStore.GetRecords( 6, null, null );
				if ( recs != null && recs.length > 0 )
				{
					for ( int ii = 0; ii < recs.length; ii++ )
					{
						lookedUpInfo = (UserInfo)recs[ii].GetXMLDoc( );
						if ( lookedUpInfo != null )
						{
							Password pwd = lookedUpInfo.getPassword();
							if ( pwd != null )
							{
								pwd.setEncrypted( true );
							}

							users.addElement( lookedUpInfo );
						}
					}
				}
				else
				{
					result = DMSResult.errNoKnownUsers;
				}
			}
			catch ( Exception e )
			{
				Log( "ListUsersInfo", e );
				e.printStackTrace();
				result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
			}
		}

		return( result );
	}

	// List all of the users.
	@Override
	public DMSResult ListUsers( ConnectionID id, Vector<String> userNames )
	{
		UserInfo lookedUpInfo;
		DMSResult result = ValidatePrivileges( id, VALIDATION_NONE );
		if ( result.equals(DMSResult.errNone) )
		{
			try
			{
				BrokerStoreRecord recs[] = iStore.GetRecords( 6, null, null );
				if ( recs != null && recs.length > 0 )
				{
					Log( "ListUsers " + recs.length );
					for ( int ii = 0; ii < recs.length; ii++ )
					{
						lookedUpInfo = (UserInfo)recs[ii].GetXMLDoc( );
						if ( lookedUpInfo != null )
						{
							userNames.addElement( lookedUpInfo.getUserName() );
						}
					}
				}
				else
				{
					Log( "ListUsers NONE" );
					result = DMSResult.errNoKnownUsers;
				}
			}
			catch ( Exception e )
			{
				Log( "ListUsers", e );
				e.printStackTrace();
				result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
			}
		}

		return( result );
	}

	// List all currently connected users.
	@Override
	public DMSResult ListConnectedUsers( ConnectionID id, Vector<String> userNames )
	{
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN );
		if ( result.equals(DMSResult.errNone) )
		{
			// Create a set that will automatically remove duplicate user names
			HashSet<String> hs = new HashSet<String>();
			// Iterate over the connection map collecting the user names
			// of connections of type 1.
			Collection<ConnectionInfo2> connections = connectionMap.values();
			// ConcurrentHashMap values can be iterated while connections are added or removed. No
			// ConcurrentModificationException is thrown, but concurrent changes may or may not be
			// seen.
			for(ConnectionInfo2 info2 : connections)
			{
				ConnectionInfo info = info2.getConnectionInfo();
				if ( info.getType() == 1 )
				{
					hs.add( info.getUserName() );
				}
			}

			// Get the collected names (minus the dups cuz its a set)
			userNames.addAll( hs );
		}

		return( result );
	}

	// Looks up a user's information.
	@Override
	public DMSResult GetUserInfo( ConnectionID id, String userName, UserInfo info )
	{
		s_logger.info("GetUserInfo " + userName );
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN_SELF, userName );
		if ( result.equals(DMSResult.errNone) )
		{
			// The password on info is cleared whenever the lookup fails.
			if ( LookUpUser( userName, info ) == -1 )
			{
				info.setPassword( null );
				result = DMSResult.errUnknownUser;
			}
		}

		return( result );
	}

	// Adds a user or updates an existing one.
	DMSResult AddOrUpdateUserInfo( ConnectionID id,
				String userName,
				UserInfo info )
	{
		// Unlike SetUserInfo, this also keeps admin rights on users already stored as admins, and
		// it adds the user when the name is unknown. A new user is stored only if the password is
		// valid. Otherwise nothing is stored and the result stays errNone. NotifyAllUIs runs even
		// when the store call failed.
		int index;
		UserInfo infoFromDb;
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN_SELF, userName  );
		if ( result.equals(DMSResult.errNone) )
		{
			infoFromDb = new UserInfo();
			index = LookUpUser( userName, infoFromDb );
			if ( index != -1 )
			{
				if( UserInfo.IsAdministratorName(userName) || infoFromDb.isAdmin() )
				{
					// Keep admin rights on the administrator and on users
					// already stored as admins.
					info.setIsAdmin( true );
				}
				else if ( !ValidatePrivileges( id, VALIDATION_ADMIN ).equals(DMSResult.errNone) )
				{
					// Only administrators may change a user's admin rights.
					info.setIsAdmin( infoFromDb.isAdmin() );
				}
				try
				{
					iStore.UpdateRecord( 6,
										 index,
										 new dbUserInfo( info, false ) );
				}
				catch ( BrokerStoreException e )
				{
					Log( "SetUserInfo", e );
					result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
				}
			}
			else
			{
				Password password = info.getPassword();
				if ( password.isValid() )
				{
					// The stored record takes the name that was looked up, whatever name info
					// carried.
					info.setUserName( userName );
					info.setPassword( password );
					try
					{
						iStore.AddRecord( 6, info );
					}
					catch (BrokerStoreException e)
					{
						Log( "DMSResult", e );
						result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
					}
				}
			}

			NotifyAllUIs( info );
		}

		return( result );
	}

	// Used to set an existing user's information.
	@Override
	public DMSResult SetUserInfo( ConnectionID id, String userName, UserInfo info )
	{
		int index;
		UserInfo infoFromDb;
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN_SELF, userName  );
		if ( result.equals(DMSResult.errNone) )
		{
			infoFromDb = new UserInfo();
			index = LookUpUser( userName, infoFromDb );
			if ( index != -1 )
			{
				if( UserInfo.IsAdministratorName(userName) )
				{
					// Note that there's a forced set of the admin here
					// in order to ensure that the admin's admin rights
					// can't be removed from it.
					info.setIsAdmin( true );
				}
				else if ( !ValidatePrivileges( id, VALIDATION_ADMIN ).equals(DMSResult.errNone) )
				{
					// Only administrators may change a user's admin rights.
					info.setIsAdmin( infoFromDb.isAdmin() );
				}
				try
				{
					iStore.UpdateRecord( 6,
										 index,
										 new dbUserInfo( info, false ) );
					// UIs are notified only after the update succeeded.
					NotifyAllUIs( info );
				}
				catch (BrokerStoreException e)
				{
					Log( "SetUserInfo", e );
					result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
				}
			}
			else
			{
				result = DMSResult.errUnknownUser;
			}
		}

		return( result );
	}

	// Used to create a new User.
	@Override
	public synchronized DMSResult AddUser( ConnectionID id, String userName, Password password, UserInfo info )
	{
		s_logger.log( Level.INFO, "AddUser " + userName );
		int index;
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN_SELF, userName  );
		if ( result.equals(DMSResult.errNone) )
		{
			index = LookUpUser( userName, null );
			if ( index == -1 )
			{
				if ( password.isValid() )
				{
					info.setUserName( userName );
					info.setPassword( password );
					try
					{
						iStore.AddRecord( 6, info );
						NotifyAllUIs( info );
					}
					catch (BrokerStoreException e)
					{
						Log( "DMSResult", e );
						result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
					}
				}
				else
				{
					result = DMSResult.errBadPassword;
				}
			}
			else
			{
				result = DMSResult.errUserExists;
			}
		}

		return( result );
	}

	// Used to delete a User.
	@Override
	public DMSResult DeleteUser( ConnectionID id, String userName )
	{
		s_logger.log( Level.INFO, "DeleteUser " + userName );
		int index;
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN );
		if ( result.equals(DMSResult.errNone) )
		{
			ConnectionInfo2 info2 = new ConnectionInfo2();
			ConnectionInfo info;
			// The caller's own connection is looked up to learn the name it is logged in as, so a
			// user can't delete itself. That name check is case-sensitive.
			index = LookUpConnection( id, info2 );
			info = info2.getConnectionInfo();
			if ( index == -1 )
			{
				result = DMSResult.errBadConnectionID;
				s_logger.log( Level.INFO, "DeleteUser did not get a valid connection ID. Result: " + result.toString() + " ID: " + id.getID() + " Username: " + userName );
			}else{
				String loggedInName = info.getUserName();
				s_logger.log( Level.INFO, "********loggedInName " + loggedInName );

				if( UserInfo.IsAdministratorName(userName) )
				{
					// The adminstrator can't be deleted.
					result = DMSResult.errCantDeleteAdmin;
				}else if( userName.equals(loggedInName) )
				{
					// Can't delete itself.
					s_logger.log( Level.INFO, "********errCantDeleteloggedInUser " );
					result = DMSResult.errCantDeleteloggedInUser;
				}else{
					index = LookUpUser( userName, null );
					if ( index != -1 )
					{
						try
						{
							iStore.DeleteRecord( 6, index );
							// The deleted record is gone, so an empty UserInfo is sent as the
							// notification.
							NotifyAllUIs( new UserInfo() );
						}
						catch (BrokerStoreException e)
						{
							Log( "DeleteUser", e );
							result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
						}
					}
					else
					{
						result = DMSResult.errUnknownUser;
					}
				}
			}
		}

		return( result );
	}

	// Used to permit the changing of a user's password.
	@Override
	public DMSResult ChangePassword( ConnectionID id, String userName, Password newPassword )
	{
		s_logger.info("ChangePassword " + userName );
		int index;
		dbUserInfo info;
		DMSResult result = ValidatePrivileges( id, VALIDATION_ADMIN_SELF, userName  );
		if ( result.equals(DMSResult.errNone) )
		{
			// The full stored record is loaded, so the update below replaces only the password and
			// keeps every other field.
			info = new dbUserInfo();
			index = LookUpUser( userName, info );
			if ( index != -1 )
			{
				info.setPassword( newPassword );
				try
				{
					iStore.UpdateRecord( 6, index, info );
				}
				catch (BrokerStoreException e)
				{
					Log( "ChangePassword", e );
					result = new DMSResult( DMSResult.errDatabaseError.toString() +  e.toString() );
				}
			}
			else
			{
				result = DMSResult.errUnknownUser;
			}
		}

		return( result );
	}

	// *******
	// Helper methods
	// *******

	public void Log(String msg)
	{
		System.out.println(msg);
		s_logger.fine(msg);
	}

	public void Log(String msg, Throwable t)
	{
		// A Throwable with no message prints the text "null" after msg.
		System.out.println(msg + t.getMessage());
		s_logger.log( Level.SEVERE, msg, t );
	}

	protected boolean CheckIfServiceIsValid(	String serviceName )
	{
		boolean result = false;
		// Names in this fixed list are always valid and compared case-insensitively. All other
		// names are compared case-sensitively against the property-gated names below.
		if(serviceName.equalsIgnoreCase("com.dratetro.dms.Batch") || serviceName.equalsIgnoreCase("com.dratetro.dms.transcodeservice") ||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.archive") || serviceName.equalsIgnoreCase("com.dratetro.dms.restore") ||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.exporttoharrisservice") || serviceName.equalsIgnoreCase("com.dratetro.dms.exporttosundance")||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.demoservice") || serviceName.equalsIgnoreCase("com.dratetro.dms.longgopexport")||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.NearlineArchive") || serviceName.equalsIgnoreCase("com.dratetro.dms.NearlineRestore")||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.PubService") || serviceName.equalsIgnoreCase("com.dratetro.dms.PTFService")||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.InterplayParkService") || serviceName.equalsIgnoreCase("com.dratetro.dms.ParkRestoreService")||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.MixDownService") || serviceName.equalsIgnoreCase("com.dratetro.dms.CopyMedia")||
		   serviceName.equalsIgnoreCase("com.dratetro.dms.MoveMedia") || serviceName.equalsIgnoreCase("com.dratetro.dms.MSAutomation") || serviceName.equalsIgnoreCase("com.dratetro.dms.TransferService")
				   || serviceName.equalsIgnoreCase("com.dratetro.dms.consolidateservice") )
		{
			result = true;
		}
		else
		{
		String strCreateProxy = System.getProperty ("com.dratetro.dms.dongle.STB");
		String strArchive = System.getProperty ("com.dratetro.dms.dongle.STA");
		String strProtools = System.getProperty ("com.dratetro.dms.dongle.STP");
		String strProencode = System.getProperty ("com.dratetro.dms.dongle.Proencode");
		String strRpDS = System.getProperty ("com.dratetro.dms.dongle.DS");

		if((serviceName.equals("com.dratetro.dms.dmes") && "true".equalsIgnoreCase(strProencode)) || (serviceName.equals("com.dratetro.dms.sendtoarchive") && "true".equalsIgnoreCase(strArchive)) ||
		   ((serviceName.equals("com.dratetro.dms.sendtoprotools") && "true".equalsIgnoreCase(strProtools)) || (serviceName.equals("com.dratetro.dms.sendtobrowse") && "true".equalsIgnoreCase(strCreateProxy))) ||
		   (serviceName.equals("com.dratetro.dms.transcode") && "true".equalsIgnoreCase(strCreateProxy))|| (serviceName.equals("DSRP") && "true".equalsIgnoreCase(strRpDS)))
		{
			result = true;
		}

		//Get the service short name if the service is of longer format
		String shortServiceName = serviceName;
		if(serviceName.lastIndexOf(".") >= 0){
			shortServiceName = serviceName.substring(serviceName.lastIndexOf(".") + 1);
		}
		// The property name is the prefix used above plus the text after the last dot. For
		// "a.b.Foo" the suffix is "Foo". A name without a dot uses the whole name.
		String strCustomService = System.getProperty ("com.dratetro.dms.dongle."+shortServiceName);

		if(strCustomService != null && strCustomService.equalsIgnoreCase("true")){
			// A custom-property match returns early, so the log line below is skipped. Names in
			// the fixed list skip it as well.
			return true;
		}
		s_logger.info("ServiceName="+serviceName+",Result = " + result);
		}
		return result;
	}
}
