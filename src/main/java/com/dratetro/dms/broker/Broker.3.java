package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.broker.storage.dbJobParameterList;
import com.dratetro.dms.broker.storage.dbMessageInfo;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.broker.storage.dbProviderInfo;
import com.dratetro.dms.broker.storage.dbServiceInfo;
import com.dratetro.dms.broker.storage.dbServiceParameterList;
import com.dratetro.dms.broker.storage.dbUserInfo;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * The <code>Broker</code> class implements the connection, service, profile,
 * provider, user, job and message interfaces of the broker.
 * <p>
 * The Broker supports the concept of recipients which are
 * {@link Recipient Recipient} objects that represent either a provider
 * (a service and provider name) or a particular registered user.
 */
public class Broker implements IConnection,
		IServices,
		IProfiles,
		IProviders,
		IUsers,
		IJobs,
		IMessages {	


	/**
	 * Must be set before any lookup runs. Every lookup catches store exceptions and reports -1
	 * instead of propagating them.
	 */
	protected IBrokerStore iStore;

	/** 
	 * Holds all the connection information indexed by the connection id 
	 */
	private ConcurrentHashMap<String, ConnectionInfo2> connectionMap = new ConcurrentHashMap<String, ConnectionInfo2>();

	private static final Logger s_logger = Logger.getLogger(Broker.class
			.getPackage().getName());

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
		if (index == -1 && serviceName.equals("com.dratetro.dms.Batch")) {
			try {
				dbServiceInfo batchInfo = new dbServiceInfo();
				batchInfo.setName("com.dratetro.dms.Batch");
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
		dbProfile fixLookUpProfile = new dbProfile();
		
		lookUpProfile.setServiceName(serviceName);
		lookUpProfile.setName(profileName);
		// Both names now refer to the same object and the dbProfile created above is dropped. The
		// escaping below therefore changes the query object itself.
		fixLookUpProfile = lookUpProfile;
		
		int index = -1;

		try {
			// Only the profile name is escaped, e.g. it's becomes it''s; a null name and the
			// service name are passed as given.
			if (null != fixLookUpProfile.getName())
			{
				// Avoid quoting problems by substituting single quotes with a pair (2) of single quotes
				String origProfileName = fixLookUpProfile.getName().replaceAll("\'", "\'\'");
				fixLookUpProfile.setName(origProfileName);
			}
			
			BrokerStoreRecord record = iStore.GetRecord(
					12, fixLookUpProfile);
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
		
		DMSResult result = ValidatePrivileges(id, 1);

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
	 * for operation 0. Recipient type 0 is checked as a user name, type 1 as a provider and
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
	 * the right to be invoked. Operation 0 is always granted; any other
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
		
		// Operation 0 overrides whatever IsConnectionStillValid returned, so it is granted even
		// for a null, unknown or expired connection ID. Every other operation needs a non-null ID
		// whose connection check gave errNone.
		if (operation == 0) {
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
			case 1: {
				result = DMSResult.errNone;
			}
				break;
			case 2:
				// Only user connections may manipulate
				if (connectionType == 1) {
					result = DMSResult.errNone;
				}
				break;

			// For type 0 the provider and service names are compared ignoring case, and the break
			// keeps it from reaching the user test. Type 1 user names are compared
			// case-sensitively. Type 3 connections are never granted this operation.
			case 3:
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

			case 4:
				// Allow a provider
				if (connectionType == 0) {
					result = DMSResult.errNone;
				}
				break;

			// Operation 6 is granted only to administrators. Operation 5 also lets a type 0
			// connection act on its own provider and service, and a type 1 or 3 connection act on
			// its own user name. Unlike operation 3, the provider comparison here is
			// case-sensitive.
			case 5:
			case 6:
				// The administrator is always granted
				if (IsAdministrator(info)) {
					result = DMSResult.errNone;
				} else {
					if (operation == 5) {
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
		
		// Operation 0 always gives errNone here, and version is filled regardless of the result.
		DMSResult result = ValidatePrivileges(id, 0);

		version.setRevision(2, 0);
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


} // End of class
