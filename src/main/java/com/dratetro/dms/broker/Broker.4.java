package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.broker.storage.dbJobParameterList;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.interplayconnection.InterplayConnectionInterface;
import com.dratetro.security.Security;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IConnection,
                               IServices,
                               IProfiles,
                               IProviders,
                               IUsers,
                               IJobs,
							   IMessages {
														                               
    protected IBrokerStore iStore;
												                           
    private ConcurrentHashMap<String, ConnectionInfo2> connectionMap = new ConcurrentHashMap<String, ConnectionInfo2>();
            
    private final static Logger s_logger = Logger.getLogger(Broker.class.getPackage().getName());
    
	InterplayConnectionInterface connection = null;
    


    /**
     * Carries the start time and connection context from LogStartTime to LogElapsedTime. The
     * fields are filled in as they become known.
     */
    public class LogTimer 
    {
        public long startTime = 0;
        public ConnectionID id = null;
        public ConnectionInfo2 ci = null;
        public String listenerName = "";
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
        DMSResult cidResult = ValidatePrivileges( cid, 5);
        
        if( cidResult.equals(DMSResult.errNone))
        {
        	// A null target means the caller is asking about its own connection.
        	if( null == tcid )
        		tcid = cid;
        	
        	if( LookUpConnection(tcid, new ConnectionInfo2(info,"")) != -1)
        		cidResult = DMSResult.errNone;
        	// The password is cleared before returning, even when the target connection was not
        	// found.
        	info.setPassword(null);
        }
        
        return cidResult;
    }

	private DMSResult DeleteProviderFromProfiles(String serviceName, String providerName)
	{
		return MarkProfilesWithProviderCore(serviceName, providerName, 1);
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
					case 1:
						profile.RemoveProvider(providerName);
						break;
					case 2:
						profile.AddProviderConnection(providerName);
						break;
					case 3:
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
        DMSResult result = ValidatePrivileges(cid, 5);
        // Privilege level 5 is tried first, and level 4 is accepted when 5 fails.
        if (!result.equals(DMSResult.errNone)) {
            result = ValidatePrivileges(cid, 4);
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
        DMSResult result = ValidatePrivileges(id, 1);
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
        
        DMSResult result = ValidatePrivileges(id, 1);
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
        result = ValidatePrivileges(id, 1);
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
        result = ValidatePrivileges( id, 5, jobSubmitter);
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
    private DMSResult SubmitASingleJob(String user, String consumer, String serviceName, JobInfo info1, JobParameterList params, boolean startInLimbo, JobID jobID)
    {
    	// This overload always passes false for the final flag.
    	return SubmitASingleJob(user, consumer, serviceName, info1, params, startInLimbo, jobID, false);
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

}
