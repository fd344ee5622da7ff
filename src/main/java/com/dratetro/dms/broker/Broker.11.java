package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.broker.storage.dbProviderInfo;
import com.dratetro.dms.broker.storage.dbServiceParameterList;
import com.dratetro.dms.broker.storage.dbUserInfo;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.utils.IniFile;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

// Main Broker class implementing the IConnection, IServices, IProfiles, IProviders, IUsers,
// IJobs and IMessages interfaces.
public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages
{
	// Reference to the Database interface used to communicate
	// with the database.
	protected IBrokerStore iStore;

	// Broker settings ini file
	private IniFile m_IniFile = null;

	/**
	 * Holds the live connections. ListConnectedUsers reads only type-1 connections from it.
	 */
	private ConcurrentHashMap<String, ConnectionInfo2> connectionMap = new ConcurrentHashMap<String, ConnectionInfo2>();
	
	private static final Logger s_logger = Logger.getLogger(Broker.class.getPackage().getName());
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
			result = ValidatePrivileges( id, 0 );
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
		DMSResult result = ValidatePrivileges( id, 6 );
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
		DMSResult result = ValidatePrivileges( id, 0 );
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
		DMSResult result = ValidatePrivileges( id, 0 );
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
		DMSResult result = ValidatePrivileges( id, 6 );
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
		DMSResult result = ValidatePrivileges( id, 5, userName );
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
		DMSResult result = ValidatePrivileges( id, 5, userName  );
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
				else if ( !ValidatePrivileges( id, 6 ).equals(DMSResult.errNone) )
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
		DMSResult result = ValidatePrivileges( id, 5, userName  );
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
				else if ( !ValidatePrivileges( id, 6 ).equals(DMSResult.errNone) )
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
		DMSResult result = ValidatePrivileges( id, 5, userName  );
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
		DMSResult result = ValidatePrivileges( id, 6 );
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
		DMSResult result = ValidatePrivileges( id, 5, userName  );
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

		if((serviceName.equals("com.dratetro.dms.dmes") && strProencode.equalsIgnoreCase("true")) || (serviceName.equals("com.dratetro.dms.sendtoarchive") && strArchive.equalsIgnoreCase("true")) ||
		   ((serviceName.equals("com.dratetro.dms.sendtoprotools") && strProtools.equalsIgnoreCase("true")) || (serviceName.equals("com.dratetro.dms.sendtobrowse") && strCreateProxy.equalsIgnoreCase("true"))) ||
		   (serviceName.equals("com.dratetro.dms.transcode") && strCreateProxy.equalsIgnoreCase("true"))|| (serviceName.equals("DSRP") && strRpDS.equalsIgnoreCase("true")))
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

	private static class SDFFilenameFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String fileName)
		{
			// The suffix test ignores case, so "Job.SDF" is accepted.
			if ( fileName.toLowerCase().endsWith(".sdf") )
			{
				return true;
			}

			return false;
		}
	}
}
