/*
 * Client-side proxy for a remote DMS broker reached over Java RMI. It finds the broker's registry,
 * turns each interface call into a request object sent through remote_broker, copies the response
 * into the caller's output arguments and returns the response's DMSResult. Connecting has two
 * stages. dmsConnect starts one daemon DMSConnector thread per candidate port; each runs doLookup
 * and reports into fields guarded by the mConnectCS lock until a lookup succeeds or all end.
 * Connect then sends the connect request and registers this object as a listener. As an exported
 * remote object it receives broker callbacks (notify and the On… methods) and forwards them to the
 * objects set by SetCallBack and SetUICallBack, and every outgoing call maps failures to a
 * DMSResult instead of throwing.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.broker.rmi.AcceptMessageRequest;
import com.dratetro.dms.broker.rmi.AcceptMessageResponse;
import com.dratetro.dms.broker.rmi.AcceptRequestRequest;
import com.dratetro.dms.broker.rmi.AcceptRequestResponse;
import com.dratetro.dms.broker.rmi.AcceptResultsRequest;
import com.dratetro.dms.broker.rmi.AcceptResultsResponse;
import com.dratetro.dms.broker.rmi.AddJobInfoRequest;
import com.dratetro.dms.broker.rmi.AddJobInfoResponse;
import com.dratetro.dms.broker.rmi.AddJobParametersRequest;
import com.dratetro.dms.broker.rmi.AddJobParametersResponse;
import com.dratetro.dms.broker.rmi.AddProfileRequest;
import com.dratetro.dms.broker.rmi.AddProfileResponse;
import com.dratetro.dms.broker.rmi.AddProviderRequest;
import com.dratetro.dms.broker.rmi.AddProviderResponse;
import com.dratetro.dms.broker.rmi.AddServiceFromXMLStringRequest;
import com.dratetro.dms.broker.rmi.AddServiceRequest;
import com.dratetro.dms.broker.rmi.AddServiceResponse;
import com.dratetro.dms.broker.rmi.AddUserRequest;
import com.dratetro.dms.broker.rmi.AddUserResponse;
import com.dratetro.dms.broker.rmi.AllocateJobRequest;
import com.dratetro.dms.broker.rmi.AllocateJobResponse;
import com.dratetro.dms.broker.rmi.CancelJobRequest;
import com.dratetro.dms.broker.rmi.CancelJobResponse;
import com.dratetro.dms.broker.rmi.CancelJobsRequest;
import com.dratetro.dms.broker.rmi.CancelJobsResponse;
import com.dratetro.dms.broker.rmi.ChangePasswordRequest;
import com.dratetro.dms.broker.rmi.ChangePasswordResponse;
import com.dratetro.dms.broker.rmi.ConnectRequest;
import com.dratetro.dms.broker.rmi.ConnectResponse;
import com.dratetro.dms.broker.rmi.DelProviderRequest;
import com.dratetro.dms.broker.rmi.DelProviderResponse;
import com.dratetro.dms.broker.rmi.DelServiceRequest;
import com.dratetro.dms.broker.rmi.DelServiceResponse;
import com.dratetro.dms.broker.rmi.DeleteJobRequest;
import com.dratetro.dms.broker.rmi.DeleteJobResponse;
import com.dratetro.dms.broker.rmi.DeleteJobsRequest;
import com.dratetro.dms.broker.rmi.DeleteJobsResponse;
import com.dratetro.dms.broker.rmi.DeleteMsgRequest;
import com.dratetro.dms.broker.rmi.DeleteMsgResponse;
import com.dratetro.dms.broker.rmi.DeleteProfileRequest;
import com.dratetro.dms.broker.rmi.DeleteProfileResponse;
import com.dratetro.dms.broker.rmi.DeleteUserRequest;
import com.dratetro.dms.broker.rmi.DeleteUserResponse;
import com.dratetro.dms.broker.rmi.DisconnectRequest;
import com.dratetro.dms.broker.rmi.DisconnectResponse;
import com.dratetro.dms.broker.rmi.GetBrokerSettingsRequest;
import com.dratetro.dms.broker.rmi.GetBrokerSettingsResponse;
import com.dratetro.dms.broker.rmi.GetCapabilitiesRequest;
import com.dratetro.dms.broker.rmi.GetCapabilitiesResponse;
import com.dratetro.dms.broker.rmi.GetConInfoRequest;
import com.dratetro.dms.broker.rmi.GetConInfoResponse;
import com.dratetro.dms.broker.rmi.GetInSParamRequest;
import com.dratetro.dms.broker.rmi.GetInSParamResponse;
import com.dratetro.dms.broker.rmi.GetJobInfoRequest;
import com.dratetro.dms.broker.rmi.GetJobInfoResponse;
import com.dratetro.dms.broker.rmi.GetJobParamsRequest;
import com.dratetro.dms.broker.rmi.GetJobParamsResponse;
import com.dratetro.dms.broker.rmi.GetJobResultsRequest;
import com.dratetro.dms.broker.rmi.GetJobResultsResponse;
import com.dratetro.dms.broker.rmi.GetMsgInfoRequest;
import com.dratetro.dms.broker.rmi.GetMsgInfoResponse;
import com.dratetro.dms.broker.rmi.GetOffInSParamReq;
import com.dratetro.dms.broker.rmi.GetOffInSParamRes;
import com.dratetro.dms.broker.rmi.GetOutSParamRequest;
import com.dratetro.dms.broker.rmi.GetOutSParamResponse;
import com.dratetro.dms.broker.rmi.GetProfileRequest;
import com.dratetro.dms.broker.rmi.GetProfileResponse;
import com.dratetro.dms.broker.rmi.GetPrvdrInfRequest;
import com.dratetro.dms.broker.rmi.GetPrvdrInfResponse;
import com.dratetro.dms.broker.rmi.GetRawInSParamRequest;
import com.dratetro.dms.broker.rmi.GetRawInSParamResponse;
import com.dratetro.dms.broker.rmi.GetSrvcInfRequest;
import com.dratetro.dms.broker.rmi.GetSrvcInfResponse;
import com.dratetro.dms.broker.rmi.GetUserInfoRequest;
import com.dratetro.dms.broker.rmi.GetUserInfoResponse;
import com.dratetro.dms.broker.rmi.GetVersionRequest;
import com.dratetro.dms.broker.rmi.GetVersionResponse;
import com.dratetro.dms.broker.rmi.HeartbeatRequest;
import com.dratetro.dms.broker.rmi.HeartbeatResponse;
import com.dratetro.dms.broker.rmi.KickOffJobRequest;
import com.dratetro.dms.broker.rmi.KickOffJobResponse;
import com.dratetro.dms.broker.rmi.ListConPrvdrsReq;
import com.dratetro.dms.broker.rmi.ListConPrvdrsResp;
import com.dratetro.dms.broker.rmi.ListConSrvcsReq;
import com.dratetro.dms.broker.rmi.ListConSrvcsResp;
import com.dratetro.dms.broker.rmi.ListConUsersRequest;
import com.dratetro.dms.broker.rmi.ListConUsersResponse;
import com.dratetro.dms.broker.rmi.ListJobStatesRequest;
import com.dratetro.dms.broker.rmi.ListJobStatesResponse;
import com.dratetro.dms.broker.rmi.ListJobsInfoRequest;
import com.dratetro.dms.broker.rmi.ListJobsInfoResponse;
import com.dratetro.dms.broker.rmi.ListJobsInfoSmallRequest;
import com.dratetro.dms.broker.rmi.ListJobsInfoSmallResponse;
import com.dratetro.dms.broker.rmi.ListJobsInfoSmallResponseNoXML;
import com.dratetro.dms.broker.rmi.ListJobsRequest;
import com.dratetro.dms.broker.rmi.ListJobsResponse;
import com.dratetro.dms.broker.rmi.ListMessagesRequest;
import com.dratetro.dms.broker.rmi.ListMessagesResponse;
import com.dratetro.dms.broker.rmi.ListMyMessagesRequest;
import com.dratetro.dms.broker.rmi.ListMyMessagesResponse;
import com.dratetro.dms.broker.rmi.ListProfilesInfoRequest;
import com.dratetro.dms.broker.rmi.ListProfilesInfoResponse;
import com.dratetro.dms.broker.rmi.ListProfilesRequest;
import com.dratetro.dms.broker.rmi.ListProfilesResponse;
import com.dratetro.dms.broker.rmi.ListProvidersRequest;
import com.dratetro.dms.broker.rmi.ListProvidersResponse;
import com.dratetro.dms.broker.rmi.ListRequestRequest;
import com.dratetro.dms.broker.rmi.ListRequestResponse;
import com.dratetro.dms.broker.rmi.ListResultsRequest;
import com.dratetro.dms.broker.rmi.ListResultsResponse;
import com.dratetro.dms.broker.rmi.ListServicesInfoRequest;
import com.dratetro.dms.broker.rmi.ListServicesInfoResponse;
import com.dratetro.dms.broker.rmi.ListServicesRequest;
import com.dratetro.dms.broker.rmi.ListServicesResponse;
import com.dratetro.dms.broker.rmi.ListUsersInfoRequest;
import com.dratetro.dms.broker.rmi.ListUsersInfoResponse;
import com.dratetro.dms.broker.rmi.ListUsersRequest;
import com.dratetro.dms.broker.rmi.ListUsersResponse;
import com.dratetro.dms.broker.rmi.PauseJobRequest;
import com.dratetro.dms.broker.rmi.PauseJobResponse;
import com.dratetro.dms.broker.rmi.PurgeJobsRequest;
import com.dratetro.dms.broker.rmi.PurgeJobsResponse;
import com.dratetro.dms.broker.rmi.RestartJobRequest;
import com.dratetro.dms.broker.rmi.RestartJobResponse;
import com.dratetro.dms.broker.rmi.ResumeJobRequest;
import com.dratetro.dms.broker.rmi.ResumeJobResponse;
import com.dratetro.dms.broker.rmi.SetCapabilitiesRequest;
import com.dratetro.dms.broker.rmi.SetCapabilitiesResponse;
import com.dratetro.dms.broker.rmi.SetJobInfoRequest;
import com.dratetro.dms.broker.rmi.SetJobInfoResponse;
import com.dratetro.dms.broker.rmi.SetJobParametersRequest;
import com.dratetro.dms.broker.rmi.SetJobParametersResponse;
import com.dratetro.dms.broker.rmi.SetPrvdrInfRequest;
import com.dratetro.dms.broker.rmi.SetPrvdrInfResponse;
import com.dratetro.dms.broker.rmi.SetSParamRequest;
import com.dratetro.dms.broker.rmi.SetSParamResponse;
import com.dratetro.dms.broker.rmi.SetSrvcInfRequest;
import com.dratetro.dms.broker.rmi.SetSrvcInfResponse;
import com.dratetro.dms.broker.rmi.SetUserInfoRequest;
import com.dratetro.dms.broker.rmi.SetUserInfoResponse;
import com.dratetro.dms.broker.rmi.SubmitBatchRequest;
import com.dratetro.dms.broker.rmi.SubmitBatchResponse;
import com.dratetro.dms.broker.rmi.SubmitJobRequest;
import com.dratetro.dms.broker.rmi.SubmitJobResponse;
import com.dratetro.dms.broker.rmi.SubmitMessageRequest;
import com.dratetro.dms.broker.rmi.SubmitMessageResponse;
import com.dratetro.dms.broker.rmi.SubmitReplyRequest;
import com.dratetro.dms.broker.rmi.SubmitReplyResponse;
import com.dratetro.dms.broker.rmi.SubmitResultsRequest;
import com.dratetro.dms.broker.rmi.SubmitResultsResponse;
import com.dratetro.dms.broker.rmi.UpdatePrflRequest;
import com.dratetro.dms.broker.rmi.UpdatePrflResponse;
import com.dratetro.dms.broker.rmi.brokerRMI;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobIDList;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfoList;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageIDList;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.NameList;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileList;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceInfoList;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.UserInfoList;
import com.dratetro.dms.utils.Version;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extending UnicastRemoteObject exports each instance as it is constructed, so passing this to
 * AddProviderListener or AddUIListener hands the broker a live remote reference it can call back
 * on; the implemented interfaces group the broker calls by area and add the two callback
 * interfaces.
 */
public class BrokerProxy extends UnicastRemoteObject implements IConnection, IServices, 
															    IProfiles, IProviders, IUsers, 
															    IJobs, IMessages, Notifiable,IUIUpdates{


	/**
	 * Logger named after the package rather than the class, so its level and handlers are shared
	 * with every class that requests the same package name.
	 */
	private static final Logger s_logger = Logger.getLogger(BrokerProxy.class.getPackage().getName());
    
    /**
     * Runnable wrapper so each port lookup can run on its own thread; as a non-static inner class
     * it calls doLookup on the enclosing proxy and so shares that proxy's lock and connect fields.
     */
    public class DMSConnector implements Runnable {
    	
    	ConnectionID mCID = null;
    	ConnectionInfo mInfo = null;
    	int mPort;
    	
    	/**
    	 * Stores the connection ID, connection info and RMI port unchanged until run passes them
    	 * to doLookup.
    	 */
    	public DMSConnector(ConnectionID cid, ConnectionInfo info, int rmiPort) {
    		mCID = cid;
    		mInfo = info;
    		mPort = rmiPort;
    	}

		@Override
		public void run() {
			doLookup(mCID, mInfo, mPort);
		}
    }
    
    /**
     * Broker stub used by every remote call in this class; dmsConnect sets it from mRemote once a
     * lookup has succeeded, and it stays null before that.
     */
    RemoteBroker remote_broker = null;
	/**
	 * Receiver for broker notify calls; set through SetCallBack and allowed to stay null, in which
	 * case notify only logs.
	 */
	Notifiable _callback = null;
	/**
	 * Receiver for the On… UI updates; it has to be set before Connect for registerNotification to
	 * register this proxy as a UI listener.
	 */
	IUIUpdates _uiCallback = null;
	/**
	 * Number of RMI ports tried in parallel when the initial port is the default registry port;
	 * Connect also uses it to refill mConnectCount.
	 */
	int m_maxNumPorts = 3;
	
	/**
	 * Lock object for the connect state below. The constructor appends this proxy's hash code,
	 * which builds a new String per proxy, so separate proxies lock separate objects; it is not
	 * reassigned after construction, so every synchronized block uses the same object.
	 */
	String mConnectCS = new String("ConnectCS_");
	/**
	 * Lookups still outstanding. Each doLookup decrements it exactly once, dmsConnect treats zero
	 * or below as every lookup having finished, and Connect refills it only after it has reached
	 * zero.
	 */
	int mConnectCount = m_maxNumPorts;
	/**
	 * Set by the first successful lookup and read by dmsConnect inside the lock.
	 */
	boolean mConnected = false;
	/**
	 * Set when a lookup fails in a way that ends the whole attempt (malformed URL, unmarshal
	 * failure, unknown host), which makes dmsConnect stop waiting for the other lookups.
	 */
	boolean mAborted = false;
	/**
	 * Result to report from the lookups: the first one recorded, replaced by any later successful
	 * one; stays null if only unclassified failures have finished.
	 */
	DMSResult mConnectResult = null;
	/**
	 * Stub from the first successful lookup; later successes on other ports do not replace it.
	 */
	RemoteBroker mRemote = null;
	/**
	 * Host taken from the constructor's URL; used to build the RMI lookup URL and in log messages.
	 */
	String _BrokerHost = "";
	
	/**
	 * Message prefix that the call methods compare, ignoring case, with an exception's message to
	 * report errConnectionRefused instead of errUnknown.
	 */
	private static String kConnectionError			= "Connection refused to host";
	/**
	 * Length of that prefix, used as the end index when each call method cuts the start of an
	 * exception message for comparison.
	 */
	private static int nConnectionErrorLength       = kConnectionError.length();
	private static int KTimeOutInMillis = 2 * 60 * 1000;
	
	/**
	 * Job count sent by the two-argument ListRequests; it travels in the request as the string
	 * "-1".
	 */
	public static final int BProxyPendingServiceJobs = -1;
	
	/**
	 * Logs at INFO with the throwable attached; when the message is null it falls back to
	 * toString, so an exception without a message is still logged by its class name.
	 */
	private void printException(Exception ex)
	{
		s_logger.info("EXCEPTION CAUGHT.");
		String sMsg = ((ex.getMessage() == null) ? ex.toString() : ex.getMessage());
		if(sMsg != null)
		{
			s_logger.log(Level.INFO, "Exception = '" + sMsg + "'", ex);
		}

	}
	
	/**
	 * Only parses the broker URL and records its host; nothing touches the network until Connect.
	 * The port in surl is ignored because lookups use RMI ports, and java.net.URL throws
	 * MalformedURLException for a scheme it has no handler for, so an http URL is accepted where
	 * an rmi one is rejected. The implicit super() call exports this object, which is where
	 * RemoteException can arise.
	 */
	public BrokerProxy(String surl) throws MalformedURLException, RemoteException
	{
        mConnectCS += this.hashCode();
        
		URL url = new URL(surl);
		_BrokerHost = url.getHost();

	}
		
	/**
	 * Runs on a DMSConnector thread: looks up the broker stub on one port, classifies the outcome,
	 * then publishes it under mConnectCS. Success gives errNone; MalformedURLException gives
	 * errBadConnectionInfo and aborts; UnmarshalException aborts with no result;
	 * UnknownHostException gives errBadMachineName and aborts; any other Throwable, such as a
	 * failure to reach that port, leaves the result null and only counts the lookup as finished.
	 */
	private void doLookup(ConnectionID cid, ConnectionInfo info, int rmiPort)
	{
		RemoteBroker remote = null;
		DMSResult result = null;
		boolean connected = false;
		boolean aborted = false;
		
		try {
			String urlremote = System.getProperty("broker",
		            "rmi://" + _BrokerHost + ":" + rmiPort + "/DMSBroker");
			remote = (RemoteBroker) Naming.lookup(urlremote);
			connected = true;
			result = DMSResult.errNone;
		} catch (MalformedURLException e) {
			s_logger.log(Level.SEVERE, "Unable to connect to DMS RMI registry on port: "
						   + rmiPort + ", aborting... " + e.getClass().getName(), e);
			result = DMSResult.errBadConnectionInfo;
			aborted = true;
		} catch (UnmarshalException e) {
	              s_logger.log(Level.SEVERE, "Unable to connect to DMS RMI registry on port: "
                       + rmiPort + ", aborting... " + e.getClass().getName(), e);
			aborted = true;
		} catch (UnknownHostException e) {
			s_logger.log(Level.SEVERE, "Unable to connect to DMS RMI registry on port: "
							+ rmiPort + ", aborting... " + e.getClass().getName(), e);
			result = DMSResult.errBadMachineName;
			aborted = true;
        } catch (Throwable e) {
        	// other lookup failures only count down the attempt
		}

		// All shared connect state changes inside this block, so dmsConnect's poll, which takes
		// the same lock, always sees the flags, result and count of a finished lookup together.
		synchronized(mConnectCS) {
			if (connected) {
				// Only the first successful lookup's stub is kept; a success on another port
				// arriving later is dropped, though its result is still recorded below.
				if (mRemote == null) {
					mRemote = remote;
					mConnected = true;
					s_logger.info("Connected to DMS RMI registry on port: " + rmiPort);
				}
			} else if (aborted)
				mAborted = true;
			// Keeps the first reported result, but a success always overwrites it. Example: port A
			// fails with UnknownHostException and records errBadMachineName, then port B connects
			// and mConnectResult becomes errNone. A lookup that ended in an unclassified Throwable
			// writes null, which changes nothing while no other lookup has reported.
			if ((mConnectResult == null)
				|| connected)
				mConnectResult = result;
			// Decremented once per lookup whatever the outcome, so dmsConnect can tell that all
			// lookups have finished even when none succeeded or aborted.
			mConnectCount--;
		}
	}
	
    /**
     * Starts the lookups and blocks until the shared state gives an answer. With the default
     * registry port (1099) three threads try 1099 and the next two ports given by
     * brokerRMI.getNextRMIPort; with any other initial port only that port is tried. The cid and
     * info arguments are handed to each DMSConnector unchanged.
     */
    public DMSResult dmsConnect(ConnectionID cid, ConnectionInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        int rmiPort = GlobalBrokerCore.getInitialRMIPort();
        
        // Narrowing to one lookup is stored in the field; Connect puts m_maxNumPorts back the next
        // time the count has reached zero, and this line narrows it again if the port is still not
        // the default.
        if (rmiPort != Registry.REGISTRY_PORT)
        	mConnectCount = 1;
        
        // The loop counts down from mConnectCount, so with three lookups the threads are named
        // DMSConnector-3-port-1099 and then DMSConnector-2 and DMSConnector-1 on the following
        // ports.
        for (int i = mConnectCount; i > 0; --i) {
        	Thread t = new Thread(new DMSConnector(cid, info, rmiPort));
        	t.setName("DMSConnector-" + i + "-port-" + rmiPort);
        	// Daemon threads, so a lookup still blocked after dmsConnect has returned does not
        	// keep the JVM running.
        	t.setDaemon(true);
        	t.start();
        	
    		rmiPort = brokerRMI.getNextRMIPort(rmiPort);
        }
        
        boolean done = false;
        // Polls every 100 ms with no overall time limit; it ends only when a lookup succeeds, one
        // aborts, or all have finished. It can return while other lookups are still running, and
        // those still decrement mConnectCount afterwards.
        while (!done) {
        	synchronized(mConnectCS) {
        		if (mConnected) {
        			remote_broker = mRemote;
        			result = (mConnectResult == null) ? DMSResult.errNone : mConnectResult;
        			done = true;
        		} else if (mAborted || (mConnectCount <= 0)) {
                      result = (mConnectResult == null) ? DMSResult.errConnectionRefused : mConnectResult;
        			done = true;
        		}
        	}        	
			if (!done) {
				try {
					Thread.sleep(100);
				} catch (Throwable e) {
					// ignore
				}
			}
        }

        return result;
    }

    /**
     * Full connect: reset state if the previous round finished, find the broker through
     * dmsConnect, send a ConnectRequest, then register for callbacks. Returns the lookup failure
     * unchanged; errConnectionRefused or a result built from the exception text when the connect
     * call throws; errNone if the broker replies null; otherwise the broker's own result.
     */
    @Override
    public DMSResult Connect(ConnectionID cid, ConnectionInfo info) 
	{ 
		// A finished earlier round leaves the count at zero or below; clearing the flags, result
		// and stub here lets a reconnect start from scratch. On the first call the count still
		// equals m_maxNumPorts, so nothing is reset.
		if (mConnectCount <= 0) {
			mConnectCount = m_maxNumPorts;
			mConnected = false;
			mAborted = false;
			mConnectResult = null;
			mRemote = null;
		}
        
        // Try the RMI ports concurrently
		DMSResult result = dmsConnect(cid, info);

		if (result != DMSResult.errNone) {
			s_logger.severe("failed to connect to broker " + _BrokerHost + ", result=" + result);
			return result;
		}
        
		try {
			Password pwd = info.getPassword();
			
			// Encrypts the caller's Password object in place, so after Connect the caller's
			// ConnectionInfo holds the encrypted form; a null or already encrypted password is
			// sent as it is.
			if ((pwd != null) && !pwd.isEncrypted())
				pwd.encryptPassword();
			
			ConnectRequest request = new ConnectRequest(info);

			Object cr;
			try {
				cr = remote_broker.Connect(request);
			} catch (Exception ex) {
				cr = null;
				s_logger.log(Level.SEVERE, "failed to connect to broker " + _BrokerHost, ex);
                String sMsg = ex.getMessage();
                // A looser test than the prefix check used by the other methods: any message
                // containing "onnection" (matching both Connection and connection) counts as
                // refused, and any other non-null message is wrapped in a DMSResult built from its
                // text.
                if(sMsg != null && sMsg.contains("onnection"))
                	{ 
                        return DMSResult.errConnectionRefused;
               	}
				if(sMsg != null)
				{
					return new DMSResult(sMsg);
				}
				else
					{ return DMSResult.errUnknown; }
			}
	
			// Here result is errNone, so a null reply from the broker is reported as success
			// without copying an ID into cid or registering any listener.
			if (cr == null)
				return(result);
	
			// Copies the broker-assigned connection ID into cid and registers callbacks; a failure
			// here, such as a reply of the wrong class or a RemoteException while registering,
			// goes to the catch below and yields errUnknown even though the broker-side connect
			// already happened.
			ConnectResponse response = registerNotification(cid, info, cr);
	
			return response.dmsresult;
        } catch (Exception e) {
        	s_logger.log(Level.SEVERE, "failed to connect to broker " + _BrokerHost, e);
        	e.printStackTrace();
        	result = DMSResult.errUnknown;
        }

        return result;
    }

	/**
	 * Casts the raw reply, writes its ID into the caller's cid, then registers this proxy for
	 * callbacks under that ID. A provider connection (info.iProvider set) is added as a provider
	 * listener and never as a UI listener; any other connection is added as a UI listener only if
	 * a UI callback was set before this point. Protected, so a subclass can change how
	 * registration is done.
	 */
	protected ConnectResponse registerNotification(ConnectionID cid, 
												   ConnectionInfo info, 
												   Object cr) throws RemoteException
	{
        ConnectResponse response = (ConnectResponse)cr;
        cid.copy(response.id);
        
		if (info.iProvider != null) {
			s_logger.log(Level.INFO, "AddProviderListener using "+this+" on " + info.iProvider + " with " + cid.getID());
			remote_broker.AddProviderListener(this, info.iProvider, cid.getID());
		} else if (_uiCallback != null) {
			remote_broker.AddUIListener(this, cid.getID());
		}
		
		return response;
	}
	
	/**
	 * Sends a DisconnectRequest and returns the broker's result. A proxy that never connected
	 * reports errNone without contacting anything, and remote_broker is left set after a
	 * disconnect.
	 */
	@Override
	public DMSResult Disconnect(ConnectionID id)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try {
			if(remote_broker == null)
                            return DMSResult.errNone;
			
			DisconnectRequest request = new DisconnectRequest(id);
			Object cr;

			try {
				// Every remote call below follows this shape: a remote failure never escapes the
				// method, because the inner catch picks a DMSResult from the exception message and
				// returns at once; the cr = null assignment there therefore never reaches the null
				// check further down.
				cr = remote_broker.Disconnect(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                // Compares the message's first nConnectionErrorLength characters with
                // kConnectionError ignoring case: "Connection refused to host: x" gives
                // errConnectionRefused, anything else errUnknown. A message shorter than the
                // prefix makes substring throw; that exception leaves the catch, reaches the outer
                // catch, and the method still returns errUnknown.
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;

			}
	
			// cr is null only when the broker itself returned null; the method then reports
			// errUnknown.
			if (cr == null)
				return(result);
	
			DisconnectResponse response = (DisconnectResponse)cr;

	        return response.dmsresult;
	        
        } catch (Exception e) {
        	// The outer catch covers failures outside the remote call, such as building the
        	// request or casting the reply to the wrong response class; it only prints the trace
        	// and falls through to errUnknown.
        	e.printStackTrace();
        }
        
        return result;
	}

	/**
	 * Asks about the connection idToCheck on behalf of the caller's connection id and copies the
	 * returned details into the caller's info.
	 */
	@Override
    public DMSResult GetConnectionInfo(ConnectionID id, ConnectionID idToCheck, ConnectionInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try {
			GetConInfoRequest request = new GetConInfoRequest(id, idToCheck);
			Object cr;

			try {
				cr = remote_broker.GetConnectionInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetConInfoResponse response = (GetConInfoResponse)cr;
			
			// info is overwritten from the response before the broker's result is looked at, so it
			// is filled in even when dmsresult reports an error; every output copy in the methods
			// below follows the same order.
			info.copy(response.info);
			
	        return response.dmsresult;
	        
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return result;
	}

	/**
	 * Sends only the connection ID; the broker's result is the whole answer and no argument is
	 * written.
	 */
	@Override
    public DMSResult Heartbeat(ConnectionID id)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try {
			HeartbeatRequest request = new HeartbeatRequest(id);
			Object cr;

			try {
				cr = remote_broker.Heartbeat(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			HeartbeatResponse response = (HeartbeatResponse)cr;
	        return response.dmsresult;
	        
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return result;
	}
	
	/**
	 * Fetches one job's details; the response's JobInfo is copied into the caller's object through
	 * copy rather than replacing the reference, so the caller's info object is the one that ends
	 * up holding the data.
	 */
	@Override
	public DMSResult GetJobInfo(ConnectionID id, JobID jobID, JobInfo info)
	{
        DMSResult result = DMSResult.errUnknown;

		try{
			GetJobInfoRequest request = new GetJobInfoRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.GetJobInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetJobInfoResponse response = (GetJobInfoResponse)cr;
			info.copy(response.jobInfo);
			
	        return response.dmsresult;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends the caller's JobInfo for jobID; the reply carries only a result and info itself is not
	 * changed here.
	 */
	@Override
	public DMSResult SetJobInfo(ConnectionID id, JobID jobID, JobInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
		try{
			SetJobInfoRequest request = new SetJobInfoRequest(id, jobID, info);

			Object cr;

			try {
				cr = remote_broker.SetJobInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			SetJobInfoResponse response = (SetJobInfoResponse)cr;
	        return response.dmsresult;
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The response builds a JobParameterList, which is copied into params; whether params keeps
	 * earlier entries is decided by JobParameterList.copy.
	 */
	@Override
	public DMSResult GetJobParams(ConnectionID id, JobID jobID, JobParameterList params)
	{
        DMSResult result = DMSResult.errUnknown;
		try{
			GetJobParamsRequest request = new GetJobParamsRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.GetJobParams(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
			
			GetJobParamsResponse response = (GetJobParamsResponse)cr;
			JobParameterList parameterList = response.createParameterList();
			params.copy(parameterList);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;	
	}
	
	/**
	 * Sends params as given for jobID; nothing is written back to the caller.
	 */
	@Override
	public DMSResult SetJobParams(ConnectionID id, JobID jobID, JobParameterList params)
	{
        DMSResult result = DMSResult.errUnknown;
		try{
			SetJobParametersRequest request = new SetJobParametersRequest(id,jobID,params);
			Object cr;

			try {
				cr = remote_broker.SetJobParams(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
			
			SetJobParametersResponse response = (SetJobParametersResponse)cr;
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Submits a new job for serviceName with its info and parameters and copies the broker's new
	 * job ID into the caller's jobID. The request constructor takes info before serviceName, the
	 * reverse of this method's parameter order.
	 */
	@Override
	public DMSResult SubmitJob(ConnectionID id, String serviceName, JobInfo info, JobParameterList params, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
		try{
			SubmitJobRequest request = new SubmitJobRequest(id, info, serviceName, params);		
			Object cr;

			try {
				cr = remote_broker.SubmitJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			SubmitJobResponse response = (SubmitJobResponse)cr;
			jobID.copy(response.jobID);
			
	        return response.dmsresult;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Submits several jobs under one batch name together with the notify settings; writes the
	 * batch ID into batchID and, when the response carries a list, the individual job IDs into
	 * jobIDs.
	 */
	@Override
	public DMSResult SubmitBatch(ConnectionID id, String batchName, JobStuffList jobs, NotifyInfo notify, Vector<JobID> jobIDs, JobID batchID)
	{
        DMSResult result = DMSResult.errUnknown;
        try {
            SubmitBatchRequest request = new SubmitBatchRequest(id, batchName, jobs, notify);
            Object cr;

			try {
				cr = remote_broker.SubmitBatch(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
			
            SubmitBatchResponse response = (SubmitBatchResponse)cr;
            batchID.copy(response.batchID);
            JobIDList idlist = response.createJobIDList();
            // A null list leaves jobIDs untouched while batchID has already been written, so a
            // caller can see a batch ID with no job IDs.
            if (idlist != null)
                idlist.copyToVector(jobIDs);

            return response.dmsresult;

        } catch (Exception e) {
        	e.printStackTrace();
        }

        return result;

    }
	
	/**
	 * Only the connection ID is sent; the returned job IDs are copied into jobs through
	 * copyToVector, and a null list from the response leaves jobs as it was.
	 */
	@Override
	public DMSResult ListResults(ConnectionID id, Vector<JobID> jobs)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListResultsRequest request = new ListResultsRequest(id);
			Object cr;

			try {
				cr = remote_broker.ListResults(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListResultsResponse response = (ListResultsResponse)cr;
			JobIDList idlist = response.createJobIDList();
			if(idlist != null)
			      idlist.copyToVector(jobs);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same exchange as GetJobParams but for a job's results: the response's parameter list is
	 * copied into results.
	 */
	@Override
	public DMSResult GetJobResults(ConnectionID id, JobID jobID, JobParameterList results)
	{
        DMSResult result = DMSResult.errUnknown;
		try{
			GetJobResultsRequest request = new GetJobResultsRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.GetJobResults(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetJobResultsResponse response = (GetJobResultsResponse)cr;
			JobParameterList parameterList = response.createParameterList();
			results.copy(parameterList);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;	
	}
	
	/**
	 * Sends only jobID, then writes two outputs in order: the job's info into info, then its
	 * result parameters into results. The incoming contents of info and results are not read.
	 */
	@Override
	public DMSResult AcceptResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList results)
	{
        DMSResult result = DMSResult.errUnknown;

		try{
			AcceptResultsRequest request = new AcceptResultsRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.AcceptResults(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AcceptResultsResponse response = (AcceptResultsResponse)cr;
			info.copy(response.jobInfo);
			
			JobParameterList pList = response.createParameterList();
			results.copy(pList);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	
    /* Wrapper around the overload that takes a requested job count */
	@Override
	public DMSResult ListRequests(ConnectionID id, Vector<JobID> jobs)
	{
        // The overload catches its own exceptions, so this catch only matters if something escapes
        // that handling; it then logs at SEVERE and reports errUnknown.
        try 
        {
            return ListRequests(id, jobs, BProxyPendingServiceJobs);
        }
        catch (Exception e)
        {
        	s_logger.log(Level.SEVERE, e.getMessage(), e);
            return DMSResult.errUnknown;
        }
        
	}
	
	/**
	 * Sends the requested job count as its decimal string, so 5 becomes "5" and
	 * BProxyPendingServiceJobs becomes "-1", and copies the returned job IDs into jobs when the
	 * list is not null. Failures outside the remote call are logged at SEVERE as well as printed.
	 */
	public DMSResult ListRequests(ConnectionID id, Vector<JobID> jobs, int numRequestedJobs)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
                        String numReqJobs = Integer.toString(numRequestedJobs);
			ListRequestRequest request = new ListRequestRequest(id, numReqJobs);
			Object cr;

			try {
				cr = remote_broker.ListRequests(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListRequestResponse response = (ListRequestResponse)cr;
			JobIDList idlist = response.createJobIDList();
			if(idlist != null)
			      idlist.copyToVector(jobs);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Counterpart of AcceptResults for pending requests: only jobID is sent, then the job's info
	 * is copied into info and its input parameters into params.
	 */
	@Override
	public DMSResult AcceptRequests(ConnectionID id, JobID jobID, JobInfo info, JobParameterList params)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			AcceptRequestRequest request = new AcceptRequestRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.AcceptRequests(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AcceptRequestResponse response = (AcceptRequestResponse)cr;
			info.copy(response.jobInfo);
			
			JobParameterList parameterList = response.createParameterList();
			params.copy(parameterList);
			
			return response.dmsresult;

		} catch (Exception e) {
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Sends the job's info and result parameters for jobID; the broker's result is the only thing
	 * that comes back.
	 */
	@Override
	public DMSResult SubmitResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList jobResults)
	{
        DMSResult result = DMSResult.errUnknown;

		try{
			SubmitResultsRequest request = new SubmitResultsRequest(id, jobID, info, jobResults);
			Object cr;

			try {
				cr = remote_broker.SubmitResults(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return result;
	
			SubmitResultsResponse response = (SubmitResultsResponse)cr;
			
			return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Takes no ConnectionID, so the request carries no arguments. On success the caller's map is
	 * cleared and refilled from the broker's settings map, so no earlier entries survive.
	 */
	public DMSResult GetBrokerSettings(HashMap<String, String> resultsMap)
	{
	   DMSResult result = DMSResult.errUnknown;
	   try{
	          GetBrokerSettingsRequest request = new GetBrokerSettingsRequest();
	          Object cr;
	
	          try {
	                 cr = remote_broker.GetBrokerSettings(request);
	          } catch (Exception ex) {
	                 // This catch does not clear cr, but it returns on every path, which is what
	                 // lets cr be read below without an assignment here.
	                 printException(ex);
	                 String sMsg = ex.getMessage();
	                 if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
	                 {
	                        return DMSResult.errConnectionRefused;
	                 } else {
	                        return DMSResult.errUnknown;
	                 }
	          }
	
	          if (cr == null)
	                 return(result);
	
	          GetBrokerSettingsResponse brokerResponse = (GetBrokerSettingsResponse)cr;
	          resultsMap.clear();
	          resultsMap.putAll(brokerResponse.getBrokerSettingsMap());
	          return brokerResponse.dmsresult;
	       }catch(Exception e){
	          e.printStackTrace();
	          s_logger.log(Level.SEVERE, e.getMessage(), e);
	       }
	
	       return result;
	
	}
	
	/**
	 * Takes job IDs as strings and fills jobStateMap with the state the broker reports for each.
	 * The map is cleared and refilled only when the response builds a non-null map; otherwise the
	 * caller's earlier entries stay as they were.
	 */
	public DMSResult ListJobStates(ConnectionID id, Vector<String> jobIDs, HashMap<String, String>  jobStateMap)
	{
	   DMSResult result = DMSResult.errUnknown;
	   try{
	          ListJobStatesRequest request = new ListJobStatesRequest(id, jobIDs);
	          Object cr;
	
	          try {
	                 cr = remote_broker.ListJobStates(request);
	          } catch (Exception ex) {
	                 printException(ex);
	                 String sMsg = ex.getMessage();
	                 if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
	                 {
	                        return DMSResult.errConnectionRefused;
	                 }
	                 else
	                 {
	                        return DMSResult.errUnknown;
	                 }
	          }
	
	          if (cr == null)
	                 return(result);
	
	          ListJobStatesResponse response = (ListJobStatesResponse)cr;
	          Map<String, String> jobStates = response.createJobStatesMap();
	          if( jobStates != null)
	          {

	                 jobStateMap.clear();
	                 jobStateMap.putAll(jobStates);
	          }

	          return response.dmsresult;
	
	       }catch(Exception e){
	          e.printStackTrace();
	          s_logger.log(Level.SEVERE, e.getMessage(), e);
	       }
	
	       return result;
	}
	
	/**
	 * Deletes jobs by string ID; resultsMap receives one DMSResult per ID, replacing its earlier
	 * entries only when the response builds a map. The returned value is the overall result,
	 * separate from the per-job ones.
	 */
	public DMSResult DeleteJobs(ConnectionID id, Vector<String> jobIDs, HashMap<String, DMSResult> resultsMap)
	{
	   DMSResult result = DMSResult.errUnknown;
	   try {
	          DeleteJobsRequest request = new DeleteJobsRequest(id, jobIDs);
	          Object cr;
	
	          try {
	                 cr = remote_broker.DeleteJobs(request);
	          } catch (Exception ex) {
	                 printException(ex);
	                 String sMsg = ex.getMessage();
	                 if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
	                 {
	                        return DMSResult.errConnectionRefused;
	                 } else {
	                        return DMSResult.errUnknown;
	                 }
	          }
	
	          if (cr == null)
	                 return(result);
	
	          DeleteJobsResponse response = (DeleteJobsResponse)cr;
	          Map<String, DMSResult> results =  response.createResultsMap();
	          if (results != null) {
	                 resultsMap.clear();
	                 resultsMap.putAll(results);
	          }
	          return response.dmsresult;
	      } catch(Exception e){
	           e.printStackTrace();
	           s_logger.log(Level.SEVERE, e.getMessage(), e);
	      }
	
	      return result;
	}
	
	/**
	 * Sends a JobInfo used as a filter and copies the matching job IDs into jobs.
	 */
	@Override
	public DMSResult ListJobs(ConnectionID id, JobInfo filter, Vector<JobID> jobs)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListJobsRequest request = new ListJobsRequest(id, filter);
			Object cr;

			try {
				cr = remote_broker.ListJobs(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListJobsResponse response = (ListJobsResponse)cr;
			JobIDList idlist = response.createJobIDList();
			if(idlist != null)
			      idlist.copyToVector(jobs);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Uses the same filter request as ListJobs but receives full JobInfo objects, copied into jobs
	 * from the response's JobInfoList.
	 */
	public DMSResult ListJobsInfo(ConnectionID id, JobInfo filter, Vector<JobInfo> jobs)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListJobsInfoRequest request = new ListJobsInfoRequest(id, filter);
			Object cr;

			try {
				cr = remote_broker.ListJobsInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListJobsInfoResponse response = (ListJobsInfoResponse)cr;
			JobInfoList infolist = response.createJobInfoList();
			if(infolist != null)
			      infolist.copyToVector(jobs);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}

	/**
	 * Filtered, ranged listing: statefilter, startindex and endindex are passed through as strings
	 * without parsing. Two outputs come back: the jobs in the range go into jobs, and the
	 * response's matching-record count, a NameList of strings, goes into matchrecs; each is
	 * written only when not null.
	 */
	public DMSResult ListJobsInfoSmall(ConnectionID id, JobInfo filter, String statefilter, 
	                                   String startindex, String endindex, Vector<String> matchrecs,
	                                   Vector<JobInfo> jobs)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListJobsInfoSmallRequest request = new ListJobsInfoSmallRequest(id, filter, statefilter, startindex, endindex);
			Object cr;

			try {
				cr = remote_broker.ListJobsInfoSmall(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListJobsInfoSmallResponse response = (ListJobsInfoSmallResponse)cr;
                                NameList reclist = response.getMatchingRecordsCount();
			JobInfoList infolist = response.createJobInfoList();
			if(infolist != null)
			      infolist.copyToVector(jobs);
                        if(reclist != null)
                               reclist.copyToVector(matchrecs);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}

	/**
	 * Builds the same request as ListJobsInfoSmall but calls the broker's NoXML variant, whose
	 * reply is a different response class; the cast below has to match that class, otherwise the
	 * outer catch ends the call with errUnknown.
	 */
	public DMSResult ListJobsInfoSmallNoXML(ConnectionID id, JobInfo filter, String statefilter, 
	                                   String startindex, String endindex, Vector<String> matchrecs,
	                                   Vector<JobInfo> jobs)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListJobsInfoSmallRequest request = new ListJobsInfoSmallRequest(id, filter, statefilter, startindex, endindex);
			Object cr;

			try {
				cr = remote_broker.ListJobsInfoSmallNoXML(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListJobsInfoSmallResponseNoXML response = (ListJobsInfoSmallResponseNoXML)cr;
                                    NameList reclist = response.getMatchingRecordsCount();
			JobInfoList infolist = response.createJobInfoList();
			if(infolist != null)
			      infolist.copyToVector(jobs);
                    if(reclist != null)
                            reclist.copyToVector(matchrecs);
			
	        return response.dmsresult;
		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Asks the broker to purge jobs selected by userName, serviceName and map, logging the request
	 * fields at INFO before the call; only the broker's result comes back.
	 */
	@Override
	public DMSResult PurgeJobs(ConnectionID id, String userName, String serviceName, int map)
	{
        DMSResult result = DMSResult.errUnknown;
        s_logger.info("Purge ");
		try{
			PurgeJobsRequest request = new PurgeJobsRequest(id, userName, serviceName, map);
			Object cr;

			try {
			    s_logger.info("request = "+request + " "+ request.userName +" "+ request.serviceName+ " " + request.map);
				cr = remote_broker.PurgeJobs(request);
			      
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			PurgeJobsResponse response = (PurgeJobsResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Unlike the other calls, any remote failure, a refused connection included, is reported as
	 * errUnknown; there is no message check here.
	 */
	@Override
	public DMSResult DeleteJob(ConnectionID id, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			DeleteJobRequest request = new DeleteJobRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.DeleteJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                return DMSResult.errUnknown;
			}
	
			if (cr == null)
			return(result);
	
			DeleteJobResponse response = (DeleteJobResponse)cr;
			return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Cancels jobs by string ID, with the same per-ID result map handling as DeleteJobs:
	 * resultsMap is replaced only when the response builds a map.
	 */
	public DMSResult CancelJobs(ConnectionID id, Vector<String> jobIDs, HashMap<String, DMSResult> resultsMap)
	{
	   DMSResult result = DMSResult.errUnknown;
	   try {
	          CancelJobsRequest request = new CancelJobsRequest(id, jobIDs);
	          Object cr;
	
	          try {
	                 cr = remote_broker.CancelJobs(request);
	          } catch (Exception ex) {
	                 printException(ex);
	                 String sMsg = ex.getMessage();
	                 if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
	                 {
	                        return DMSResult.errConnectionRefused;
	                 } else {
	                        return DMSResult.errUnknown;
	                 }
	          }
	
	          if (cr == null)
	                 return(result);
	
	          CancelJobsResponse response = (CancelJobsResponse)cr;
	          Map<String, DMSResult> results =  response.createResultsMap();
	          if (results != null) {
	                 resultsMap.clear();
	                 resultsMap.putAll(results);
	          }
	          return response.dmsresult;
	      } catch(Exception e){
	           e.printStackTrace();
	           s_logger.log(Level.SEVERE, e.getMessage(), e);
	      }
	
	      return result;
	}

	/**
	 * Cancels a single job by JobID; the reply carries only a result.
	 */
	@Override
	public DMSResult CancelJob(ConnectionID id, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			CancelJobRequest request = new CancelJobRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.CancelJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			CancelJobResponse response = (CancelJobResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Restarts one job identified by jobID; nothing is written back.
	 */
	@Override
	public DMSResult RestartJob(ConnectionID id, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			RestartJobRequest request = new RestartJobRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.RestartJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			RestartJobResponse response = (RestartJobResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Sends a pause request for jobID; ResumeJob below sends the matching resume request with the
	 * same arguments.
	 */
	@Override
	public DMSResult PauseJob(ConnectionID id, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			PauseJobRequest request = new PauseJobRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.PauseJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			PauseJobResponse response = (PauseJobResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Resume request for jobID; the broker's result is returned unchanged.
	 */
	@Override
	public DMSResult ResumeJob(ConnectionID id, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ResumeJobRequest request = new ResumeJobRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.ResumeJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ResumeJobResponse response = (ResumeJobResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Sends a message to recipient with the given MessageInfo; nothing is written back. Failures
	 * outside the remote call are logged at SEVERE besides the printed trace.
	 */
	@Override
	public DMSResult SubmitMessage(ConnectionID id, Recipient recipient, MessageInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			SubmitMessageRequest request = new SubmitMessageRequest(id, recipient, info);
			Object cr;

			try {
				cr = remote_broker.SubmitMessage(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			SubmitMessageResponse response = (SubmitMessageResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Replies to messageID with info. From this method on, failures outside the remote call only
	 * print a stack trace and are not passed to s_logger.
	 */
	@Override
	public DMSResult SubmitReply(ConnectionID id, MessageID messageID, MessageInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			SubmitReplyRequest request = new SubmitReplyRequest(id, messageID, info);
			Object cr;

			try {
				cr = remote_broker.SubmitReply(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			SubmitReplyResponse response = (SubmitReplyResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends a MessageInfo filter and copies the matching message IDs into messages when the
	 * response builds a list.
	 */
	@Override
	public DMSResult ListMessages(ConnectionID id, MessageInfo filter, Vector<MessageID> messages)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListMessagesRequest request = new ListMessagesRequest(id, filter);
			Object cr;

			try {
				cr = remote_broker.ListMessages(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListMessagesResponse response = (ListMessagesResponse)cr;
			MessageIDList messageList = response.createMessageList();
			if(messageList != null){
			       messageList.copyToVector(messages);
			}
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Only the connection ID is sent, with no filter; the returned message IDs go into messages
	 * when the list is not null.
	 */
	@Override
	public DMSResult ListMyMessages(ConnectionID id, Vector<MessageID> messages)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{

			ListMyMessagesRequest request = new ListMyMessagesRequest(id);
			Object cr;

			try {
				cr = remote_broker.ListMyMessages(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListMyMessagesResponse response = (ListMyMessagesResponse)cr;
			MessageIDList messageIDList = response.createMessageList();
			if(messageIDList != null)
			        messageIDList.copyToVector(messages);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends messageID and copies the message details from the response into the caller's info.
	 */
	@Override
	public DMSResult AcceptMessage(ConnectionID id, MessageID messageID, MessageInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{

			AcceptMessageRequest request = new AcceptMessageRequest(id, messageID);
			Object cr;

			try {
				cr = remote_broker.AcceptMessage(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AcceptMessageResponse response = (AcceptMessageResponse)cr;
			info.copy(response.info);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same exchange shape as AcceptMessage, sent through the broker's GetMessageInfo method:
	 * messageID goes out, the returned details are copied into info.
	 */
	@Override
	public DMSResult GetMessageInfo(ConnectionID id, MessageID messageID, MessageInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{

			GetMsgInfoRequest request = new GetMsgInfoRequest(id, messageID);
			Object cr;

			try {
				cr = remote_broker.GetMessageInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetMsgInfoResponse response = (GetMsgInfoResponse)cr;
			info.copy(response.info);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Deletes one message by ID; the broker's result is returned and nothing else is written.
	 */
	@Override
	public DMSResult DeleteMessage(ConnectionID id, MessageID messageID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{

			DeleteMsgRequest request = new DeleteMsgRequest(id, messageID);
			Object cr;

			try {
				cr = remote_broker.DeleteMessage(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			DeleteMsgResponse response = (DeleteMsgResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Profile names for serviceName, copied into profiles when the response builds a list.
	 */
	@Override
	public DMSResult ListProfiles(ConnectionID id, String serviceName, Vector<String> profiles)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListProfilesRequest request = new ListProfilesRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.ListProfiles(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListProfilesResponse response = (ListProfilesResponse)cr;
			NameList profilelist = response.createProfileList();
			if( profilelist != null) 
			      profilelist.copyToVector(profiles);
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Like ListProfiles but returns Profile objects built from the response's ProfileList.
	 */
	@Override
	public DMSResult ListProfilesInfo(ConnectionID id, String serviceName, Vector<Profile> profiles)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListProfilesInfoRequest request = new ListProfilesInfoRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.ListProfilesInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListProfilesInfoResponse response = (ListProfilesInfoResponse)cr;
			ProfileList profilelist = response.createProfileInfoList();
			if( profilelist != null) 
			      profilelist.copyToVector(profiles);
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Looks up one profile by service and profile name and copies the Profile built by the
	 * response into the caller's profile.
	 */
	@Override
	public DMSResult GetProfile(ConnectionID id, String serviceName, String profileName, Profile profile)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			GetProfileRequest request = new GetProfileRequest(id, serviceName, profileName);
			Object cr;

			try {
				cr = remote_broker.GetProfile(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetProfileResponse response = (GetProfileResponse)cr;
			profile.copy(response.createProfile());
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends the whole Profile under serviceName and profileName; the caller's profile is not
	 * changed.
	 */
	@Override
	public DMSResult AddProfile(ConnectionID id, String serviceName, String profileName, Profile profile)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			AddProfileRequest request = new AddProfileRequest(id,serviceName, profileName, profile);
			Object cr;

			try {
				cr = remote_broker.AddProfile(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AddProfileResponse response = (AddProfileResponse)cr;
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Takes the same arguments as AddProfile and sends them as an update request instead of an
	 * add.
	 */
	@Override
	public DMSResult UpdateProfile(ConnectionID id, String serviceName, String profileName, Profile profile)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			UpdatePrflRequest request = new UpdatePrflRequest(id, serviceName, profileName, profile);
			Object cr;

			try {
				cr = remote_broker.UpdateProfile(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			UpdatePrflResponse response = (UpdatePrflResponse)cr;
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Removes a profile by service and profile name; the reply carries only a result.
	 */
	@Override
	public DMSResult DeleteProfile(ConnectionID id, String serviceName, String profileName)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			DeleteProfileRequest request = new DeleteProfileRequest(id, serviceName, profileName);
			Object cr;

			try {
				cr = remote_broker.DeleteProfile(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			DeleteProfileResponse response = (DeleteProfileResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Provider names for serviceName, copied into providers when the response builds a list.
	 */
	@Override
	public DMSResult ListProviders(ConnectionID id, String serviceName, Vector<String> providers)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListProvidersRequest request = new ListProvidersRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.ListProviders(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListProvidersResponse response = (ListProvidersResponse)cr;
			NameList providerlist = response.createProviderList();
			if(providerlist != null)
			     providerlist.copyToVector(providers);
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same as ListProviders but through the broker's ListConnectedProviders method, with the
	 * shorter ListConPrvdrs request and response classes.
	 */
	@Override
	public DMSResult ListConnectedProviders(ConnectionID id, String serviceName, Vector<String> providers)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListConPrvdrsReq request = new ListConPrvdrsReq(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.ListConnectedProviders(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListConPrvdrsResp response = (ListConPrvdrsResp)cr;
			NameList providerlist = response.createProviderList();
			if(providerlist != null)
			     providerlist.copyToVector(providers);
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Copies the named provider's details for serviceName into the caller's info through copy.
	 */
	@Override
	public DMSResult GetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info)
	{
	        DMSResult result = DMSResult.errUnknown;
	        
			try{
				GetPrvdrInfRequest request = new GetPrvdrInfRequest(id, serviceName, providerName);
				Object cr;

				try {
					cr = remote_broker.GetProviderInfo(request);
				} catch (Exception ex) {
					cr = null;
					printException(ex);
                    // should interpret the exception & set DMSresult accordingly
                    String sMsg = ex.getMessage();
                    if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                    	{
                            return DMSResult.errConnectionRefused;
                    	}
                    else
                        return DMSResult.errUnknown;
                }
		
				if (cr == null)
					return(result);
		
				GetPrvdrInfResponse response = (GetPrvdrInfResponse)cr;
				info.copy(response.info);
		        return response.dmsresult;

			}catch(Exception e){
				e.printStackTrace();
			}
		
		return result;
	}
	
	/**
	 * Sends info for the named provider of serviceName; nothing is copied back.
	 */
	@Override
	public DMSResult SetProviderInfo(ConnectionID id, String serviceName, String providerName, ProviderInfo info){
	        DMSResult result = DMSResult.errUnknown;
	        
			try{
				SetPrvdrInfRequest request = new SetPrvdrInfRequest(id, serviceName, providerName, info);
				Object cr;

				try {
					cr = remote_broker.SetProviderInfo(request);
				} catch (Exception ex) {
					cr = null;
					printException(ex);
                    // should interpret the exception & set DMSresult accordingly
                    String sMsg = ex.getMessage();
                    if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                    	{
                            return DMSResult.errConnectionRefused;
                    	}
                    else
                        return DMSResult.errUnknown;
				}
		
				if (cr == null)
					return(result);
		
				SetPrvdrInfResponse response = (SetPrvdrInfResponse)cr;	
		        return response.dmsresult;

			}catch(Exception e){
				e.printStackTrace();
			}
		
		return result;
	}
	
	/**
	 * Registers providerName for serviceName together with the machine name, application name and
	 * ProviderInfo; the reply carries only a result.
	 */
	@Override
	public DMSResult AddProvider(ConnectionID id, String serviceName, String providerName, String machineName, String appName, ProviderInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			AddProviderRequest request = new AddProviderRequest(id, serviceName, providerName, machineName, appName, info);
			Object cr;

			try {
				cr = remote_broker.AddProvider(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AddProviderResponse response = (AddProviderResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Requests the capability list of provider for serviceName. Unlike the other getters the
	 * output is guarded: a null capabilities argument is accepted and the response's list is then
	 * discarded while the result is still returned.
	 */
	@Override
	public DMSResult GetCapabilities(ConnectionID id, String provider, String serviceName, CapabilitiesParameterList capabilities)
	{
	    DMSResult result = DMSResult.errUnknown;
	        
		try{
			GetCapabilitiesRequest request = new GetCapabilitiesRequest(id, provider, serviceName);
			Object cr;
	
			try {
				cr = remote_broker.GetCapabilities(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetCapabilitiesResponse response = (GetCapabilitiesResponse)cr;
			CapabilitiesParameterList cpl = response.createParameterList();
			if(capabilities != null){
			        capabilities.copy(cpl);
			}
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;	
	}
	
	/**
	 * Sends capabilities for providerName and serviceName; the caller's list is not changed.
	 */
	@Override
	public DMSResult SetCapabilities(ConnectionID id, String providerName, String serviceName, CapabilitiesParameterList capabilities)
	{
		    DMSResult result = DMSResult.errUnknown;
			try{
				SetCapabilitiesRequest request = new SetCapabilitiesRequest(id, providerName, serviceName, capabilities);
				Object cr;

				try {
					cr = remote_broker.SetCapabilities(request);
				} catch (Exception ex) {
					cr = null;
					printException(ex);
                    // should interpret the exception & set DMSresult accordingly
                    String sMsg = ex.getMessage();
                    if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                    	{
                            return DMSResult.errConnectionRefused;
                    	}
                    else
                        return DMSResult.errUnknown;
				}
		
				if (cr == null)
					return(result);
		
				SetCapabilitiesResponse response = (SetCapabilitiesResponse)cr;	
		        return response.dmsresult;

			}catch(Exception e){
				e.printStackTrace();
			}
			
			return result;	
	}
	
	/**
	 * Removes providerName from serviceName; only the broker's result is returned.
	 */
	@Override
	public DMSResult DeleteProvider(ConnectionID id, String serviceName, String providerName)
	{
	        DMSResult result = DMSResult.errUnknown;
 
			try{
				DelProviderRequest request = new DelProviderRequest(id, serviceName, providerName);
				Object cr;

				try {
					cr = remote_broker.DeleteProvider(request);
				} catch (Exception ex) {
					cr = null;
					printException(ex);
                    // should interpret the exception & set DMSresult accordingly
                    String sMsg = ex.getMessage();
                    if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                    	{
                            return DMSResult.errConnectionRefused;
                    	}
                    else
                        return DMSResult.errUnknown;
				}
		
				if (cr == null)
					return(result);
		
				DelProviderResponse response = (DelProviderResponse)cr;	
		        return response.dmsresult;

			}catch(Exception e){
				e.printStackTrace();
			}
			return result;	
	}
	
	/**
	 * Service names, copied into services when the response builds a list.
	 */
	@Override
	public DMSResult ListServices(ConnectionID id, Vector<String> services)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListServicesRequest request = new ListServicesRequest(id);
			Object cr;

			try {
				cr = remote_broker.ListServices(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListServicesResponse response = (ListServicesResponse)cr;
			NameList servicelist = response.createServiceList();
			if( servicelist != null)
			      servicelist.copyToVector(services);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Like ListServices but returns ServiceInfo objects from the response's ServiceInfoList.
	 */
	@Override
	public DMSResult ListServicesInfo(ConnectionID id, Vector<ServiceInfo> services)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListServicesInfoRequest request = new ListServicesInfoRequest(id);
			Object cr;

			try {
				cr = remote_broker.ListServicesInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListServicesInfoResponse response = (ListServicesInfoResponse)cr;
			ServiceInfoList servicelist = response.createServiceList();
			if( servicelist != null)
			      servicelist.copyToVector(services);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same as ListServices but through the broker's ListConnectedServices method and the
	 * ListConSrvcs request and response classes.
	 */
	@Override
	public DMSResult ListConnectedServices(ConnectionID id, Vector<String> services)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListConSrvcsReq request = new ListConSrvcsReq(id);
			Object cr;

			try {
				cr = remote_broker.ListConnectedServices(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListConSrvcsResp response = (ListConSrvcsResp)cr;
			NameList servicelist = response.createServiceList();
			if( servicelist != null)
			      servicelist.copyToVector(services);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The four parameter-list getters here share one flow: send the service name, build a
	 * ServiceParameterList from the response and copy it into info. They differ only in the remote
	 * method and request class: raw input, input, offline input and output.
	 */
	@Override
	public DMSResult GetRawServiceInputParameterList(ConnectionID id, String serviceName, ServiceParameterList info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			GetRawInSParamRequest request = new GetRawInSParamRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.GetRawServiceInputParameterList(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetRawInSParamResponse response = (GetRawInSParamResponse)cr;
			ServiceParameterList parameterList = response.createParameterList();
			info.copy(parameterList);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Input parameter list for serviceName, copied into info.
	 */
	@Override
	public DMSResult GetServiceInputParameterList(ConnectionID id, String serviceName, ServiceParameterList info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			GetInSParamRequest request = new GetInSParamRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.GetServiceInputParameterList(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetInSParamResponse response = (GetInSParamResponse)cr;
			ServiceParameterList parameterList = response.createParameterList();
			info.copy(parameterList);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Offline input parameter list for serviceName, with the shortened GetOffInSParam request and
	 * response classes.
	 */
	@Override
	public DMSResult GetOfflineServiceInputParameterList(ConnectionID id, String serviceName, ServiceParameterList info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			GetOffInSParamReq request = new GetOffInSParamReq(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.GetOfflineServiceInputParameterList(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetOffInSParamRes response = (GetOffInSParamRes)cr;
			ServiceParameterList parameterList = response.createParameterList();
			info.copy(parameterList);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Output parameter list for serviceName, copied into info.
	 */
	@Override
	public DMSResult GetServiceOutputParameterList(ConnectionID id, String serviceName, ServiceParameterList info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			GetOutSParamRequest request = new GetOutSParamRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.GetServiceOutputParameterList(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetOutSParamResponse response = (GetOutSParamResponse)cr;
			ServiceParameterList parameterList = response.createParameterList();
			info.copy(parameterList);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Copies the ServiceInfo built by the response into the caller's info.
	 */
	@Override
	public DMSResult GetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			GetSrvcInfRequest request = new GetSrvcInfRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.GetServiceInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetSrvcInfResponse response = (GetSrvcInfResponse)cr;
			
			info.copy(response.createInfo());
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends info for serviceName; the caller's object is not changed.
	 */
	@Override
	public DMSResult SetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			SetSrvcInfRequest request = new SetSrvcInfRequest(id, serviceName, info);
			Object cr;

			try {
				cr = remote_broker.SetServiceInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			SetSrvcInfResponse response = (SetSrvcInfResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends the string fileData as is; the reply is cast to AddServiceResponse, the same response
	 * class AddService uses, so both report through the same type.
	 */
	public DMSResult AddServiceFromXMLString(ConnectionID id, String fileData)
	{
        DMSResult result = DMSResult.errUnknown;

		try{
			AddServiceFromXMLStringRequest request = new AddServiceFromXMLStringRequest(id, fileData);
			Object cr;

			try {
				cr = remote_broker.AddServiceFromXMLString(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}

			if (cr == null)
				return(result);
	
			AddServiceResponse response = (AddServiceResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Adds serviceName with its ServiceInfo; only the broker's result comes back.
	 */
	@Override
	public DMSResult AddService(ConnectionID id, String serviceName, ServiceInfo info)
	{
	        DMSResult result = DMSResult.errUnknown;

			try{
				AddServiceRequest request = new AddServiceRequest(id, serviceName, info);
				Object cr;

				try {
					cr = remote_broker.AddService(request);
				} catch (Exception ex) {
					cr = null;
					printException(ex);
                    // should interpret the exception & set DMSresult accordingly
                    String sMsg = ex.getMessage();
                    if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                    	{
                            return DMSResult.errConnectionRefused;
                    	}
                    else
                        return DMSResult.errUnknown;
				}
	
				if (cr == null)
					return(result);
	
				AddServiceResponse response = (AddServiceResponse)cr;
		        return response.dmsresult;

			}catch(Exception e){
				e.printStackTrace();
			}

			return result;
	}
	
	/**
	 * Removes serviceName; the reply carries only a result.
	 */
	@Override
	public DMSResult DeleteService(ConnectionID id, String serviceName)
	{
        DMSResult result = DMSResult.errUnknown;

		try{
			DelServiceRequest request = new DelServiceRequest(id, serviceName);
			Object cr;

			try {
				cr = remote_broker.DeleteService(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}

			if (cr == null)
				return(result);
	
			DelServiceResponse response = (DelServiceResponse)cr;
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends both the input and the output parameter lists for serviceName in one request; neither
	 * list is changed here.
	 */
	@Override
	public DMSResult SetServiceParameterList(ConnectionID id, String serviceName, ServiceParameterList inList, ServiceParameterList outList)
	{
	        DMSResult result = DMSResult.errUnknown;
		    
	        try{
				SetSParamRequest request = new SetSParamRequest(id, serviceName, inList, outList);
				Object cr;

				try {
					cr = remote_broker.SetServiceParameterList(request);
				} catch (Exception ex) {
					cr = null;
					printException(ex);
                    // should interpret the exception & set DMSresult accordingly
                    String sMsg = ex.getMessage();
                    if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                    	{
                            return DMSResult.errConnectionRefused;
                    	}
                    else
                        return DMSResult.errUnknown;
				}
	
				if (cr == null)
					return(result);
	
				SetSParamResponse response = (SetSParamResponse)cr;

		        return response.dmsresult;
	
			}catch(Exception e){
				e.printStackTrace();
			}
		
		return result;
	}
	
	/**
	 * User names, copied into userNames when the response builds a list.
	 */
	@Override	
	public DMSResult ListUsers(ConnectionID id, Vector<String> userNames)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListUsersRequest request = new ListUsersRequest(id);
			Object cr;

			try {
				cr = remote_broker.ListUsers(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListUsersResponse response = (ListUsersResponse)cr;
			NameList userlist = response.createUserList();
			if(userlist != null)
			      userlist.copyToVector(userNames);
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Like ListUsers but returns UserInfo objects from the response's UserInfoList.
	 */
	@Override
	public DMSResult ListUsersInfo(ConnectionID id, Vector<UserInfo> users)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListUsersInfoRequest request = new ListUsersInfoRequest(id);
			Object cr;

			try {
				cr = remote_broker.ListUsersInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListUsersInfoResponse response = (ListUsersInfoResponse)cr;
			UserInfoList userlist = response.createUserList();
			if(userlist != null)
			      userlist.copyToVector(users);
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Same as ListUsers but through the broker's ListConnectedUsers method.
	 */
	@Override
	public DMSResult ListConnectedUsers(ConnectionID id, Vector<String> userNames)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			ListConUsersRequest request = new ListConUsersRequest(id);
			Object cr;

			try {
				cr = remote_broker.ListConnectedUsers(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ListConUsersResponse response = (ListConUsersResponse)cr;
			NameList userlist = response.createUserList();
			if(userlist != null)
			      userlist.copyToVector(userNames);
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Copies the named user's details from the response into the caller's info.
	 */
	@Override
	public DMSResult GetUserInfo(ConnectionID id, String userName, UserInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			GetUserInfoRequest request = new GetUserInfoRequest(id, userName);
			Object cr;

			try {
				cr = remote_broker.GetUserInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetUserInfoResponse response = (GetUserInfoResponse)cr;
			info.copy(response.info);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Sends userName with info for the broker to store; only its result comes back.
	 */
	@Override
	public DMSResult SetUserInfo(ConnectionID id, String userName, UserInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			// The password inside the caller's UserInfo is encrypted in place before the request
			// is built, so the caller's object keeps the encrypted form afterwards.
			Password pwd = info.getPassword();
			
			if ((pwd != null) && !pwd.isEncrypted())
				pwd.encryptPassword();
			
			SetUserInfoRequest request = new SetUserInfoRequest(id, userName, info);
			Object cr;

			try {
				cr = remote_broker.SetUserInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			SetUserInfoResponse response = (SetUserInfoResponse)cr;
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Adds userName with the given password and info; the password object is encrypted and then
	 * also stored in info, so the request carries the same encrypted Password twice.
	 */
	@Override
	public DMSResult AddUser(ConnectionID id, String userName, Password password, UserInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			if ((password != null) && !password.isEncrypted())
				password.encryptPassword();
			
			// Runs even when password is null, which leaves info holding a null password.
			info.setPassword(password);
			
			AddUserRequest request = new AddUserRequest(id, userName, password, info);
			Object cr;

			try {
				cr = remote_broker.AddUser(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AddUserResponse response = (AddUserResponse)cr;
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Removes userName; the reply carries only a result.
	 */
	@Override
	public DMSResult DeleteUser(ConnectionID id, String userName)
	{
        DMSResult result = DMSResult.errUnknown;

		try {
				
			DeleteUserRequest request = new DeleteUserRequest(id, userName);
			Object cr;

			try {
				cr = remote_broker.DeleteUser(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			DeleteUserResponse response = (DeleteUserResponse)cr;
			
	        return response.dmsresult;

		}catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Encrypts newPassword in place before sending, unless it is already encrypted: the broker
	 * stores it as given and reads stored passwords as encrypted.
	 */
	@Override
	public DMSResult ChangePassword(ConnectionID id, String userName, Password newPassword)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			// A null newPassword skips encryption and is sent as null.
			if ((newPassword != null) && !newPassword.isEncrypted())
				newPassword.encryptPassword();

			ChangePasswordRequest request = new ChangePasswordRequest(id, userName, newPassword);
			Object cr;

			try {
				cr = remote_broker.ChangePassword(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			ChangePasswordResponse response = (ChangePasswordResponse)cr;
			
	        return response.dmsresult;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends serviceName, info and updateCount, with no parameter list, and copies the broker's new
	 * job ID into jobID; AddJobParameters sends parameters for an existing jobID.
	 */
	@Override
	public DMSResult AllocateJob(ConnectionID id, String serviceName, JobInfo info, int updateCount, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			AllocateJobRequest request = new AllocateJobRequest(id, serviceName, info, updateCount);
			Object cr;

			try {
				cr = remote_broker.AllocateJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AllocateJobResponse response = (AllocateJobResponse)cr;
			jobID.copy(response.jobID);
			
	        return response.dmsresult;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends info for an existing jobID through the broker's AddToJobInfo method; only the result
	 * comes back.
	 */
	@Override
	public DMSResult AddToJobInfo(ConnectionID id, JobID jobID, JobInfo info)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			AddJobInfoRequest request = new AddJobInfoRequest(id, jobID, info);
			Object cr;

			try {
				cr = remote_broker.AddToJobInfo(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AddJobInfoResponse response = (AddJobInfoResponse)cr;
			
	        return response.dmsresult;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends params for an existing jobID; the caller's list is not changed.
	 */
	@Override
	public DMSResult AddJobParameters(ConnectionID id, JobID jobID, JobParameterList params)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			AddJobParametersRequest request = new AddJobParametersRequest(id, jobID, params);
			Object cr;

			try {
				cr = remote_broker.AddJobParameters(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			AddJobParametersResponse response = (AddJobParametersResponse)cr;

	        return response.dmsresult;

		}catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends only jobID; the broker's result is returned.
	 */
	@Override
	public DMSResult KickOffJob(ConnectionID id, JobID jobID)
	{
        DMSResult result = DMSResult.errUnknown;
        
		try{
			KickOffJobRequest request = new KickOffJobRequest(id, jobID);
			Object cr;

			try {
				cr = remote_broker.KickOffJob(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			KickOffJobResponse response = (KickOffJobResponse)cr;
			
	        return response.dmsresult;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;		
	}
	
	/**
	 * Copies the broker's version into the caller's v.
	 */
	public DMSResult GetVersion(ConnectionID id, Version v)
	{
	    DMSResult result = DMSResult.errUnknown;
	        
		try{
			GetVersionRequest request = new GetVersionRequest(id);
			Object cr;

			try {
				cr = remote_broker.GetVersion(request);
			} catch (Exception ex) {
				cr = null;
				printException(ex);
                // should interpret the exception & set DMSresult accordingly
                String sMsg = ex.getMessage();
                if((sMsg != null) && (sMsg.substring(0, nConnectionErrorLength).equalsIgnoreCase(kConnectionError)))
                	{
                        return DMSResult.errConnectionRefused;
                	}
                else
                    return DMSResult.errUnknown;
			}
	
			if (cr == null)
				return(result);
	
			GetVersionResponse response = (GetVersionResponse)cr;
			
			v.copy(response.version);
			
	        return response.dmsresult;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Called by the broker through RMI and forwards the reason code to _callback. Exceptions from
	 * the callback are logged here and never reach the broker; when no callback is set the call is
	 * dropped with an INFO line.
	 */
	@Override
	public void notify(int nReason) throws RemoteException {
		try {
			if (_callback != null) {
				// The INFO line is written only after the callback returns, so a throwing callback
				// leaves just the SEVERE entry.
				_callback.notify(nReason);
				s_logger.info("Notify was called with Reason :" + nReason);
			}
			else {
				s_logger.info("Callback not set  -unable to notify ");
			}
                } catch (Exception e) {
                        e.printStackTrace();
                        s_logger.log(Level.SEVERE,"Callback threw exception in notify "+e.getMessage(), e);
                }

	}

	/**
	 * Forwards a job update to _uiCallback. Unlike the other UI forwarders, an unset callback is
	 * skipped without any log line.
	 */
	@Override
	public void OnJobInfoUpdate(JobInfo info) throws RemoteException {
	
		try {
			if (_uiCallback != null) {
				_uiCallback.OnJobInfoUpdate(info);
				s_logger.info("OnJobUpdate was called for job :" + info.iID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			s_logger.log(Level.SEVERE,"UI Callback threw exception for OnJobInfoUpdate "+e.getMessage(), e);
		}
	}

	/**
	 * Forwards provider updates; its SEVERE log line carries only the message and not the
	 * exception, so the stack trace appears only through printStackTrace.
	 */
	@Override
	public void OnProviderInfoUpdate(ProviderInfo info) throws RemoteException {
		
		try {
			if (_uiCallback != null) {
				_uiCallback.OnProviderInfoUpdate(info);
				s_logger.info("OnProviderInfoUpdate was called for job :" + info.getProviderName());
			}
			else {
				s_logger.info("UI Callback not set  -unable to notify OnProviderInfoUpdate");
			}

		} catch (Exception e) {
			e.printStackTrace();
                        s_logger.log(Level.SEVERE,"UI Callback threw exception for OnProviderInfoUpdate "+e.getMessage());
		}
	}
	
	/**
	 * Forwards a service update to the UI callback and logs the service name; callback exceptions
	 * are logged and not passed back to the broker.
	 */
	@Override
	public void OnServiceInfoUpdate(ServiceInfo info) throws RemoteException {
		try {
			if (_uiCallback != null) {
				_uiCallback.OnServiceInfoUpdate(info);
				s_logger.info("OnServiceInfoUpdate was called for Service :" + info.getName());
			}
			else {
				s_logger.info("UI Callback not set  - unable to notify OnServiceInfoUpdate");
			}
		} catch (Exception e) {
			e.printStackTrace();
			s_logger.log(Level.SEVERE,"UI Callback threw exception in OnServiceInfoUpdate "+e.getMessage(), e);
		}
	}

	/**
	 * Forwards a user update and logs the user name; an unset UI callback produces only an INFO
	 * line.
	 */
	@Override
	public void OnUserInfoUpdate(UserInfo info) throws RemoteException {
		try {
			if (_uiCallback != null) {
				_uiCallback.OnUserInfoUpdate(info);
				s_logger.info("OnUserInfoUpdate was called for user :" + info.iUserName);
			}
			else {
				s_logger.info("UI Callback not set  -unable to notify OnUserInfoUpdate");
			}
		} catch (Exception e) {
			e.printStackTrace();
			s_logger.log(Level.SEVERE,"UI Callback threw exception in OnUserInfoUpdate "+e.getMessage(), e);
		}
		
	}

	/**
	 * Carries no payload: it only tells the UI callback that the job list has changed.
	 */
	@Override
	public void OnJobListChanged() throws RemoteException {
		
		try {
			if (_uiCallback != null) {
				_uiCallback.OnJobListChanged();
				s_logger.info("OnJobListChanged ");
			}
			else {
				s_logger.info("UI Callback not set  -unable to notify OnJobListChanged");
			}
               } catch (Exception e) {
			e.printStackTrace();
			s_logger.log(Level.SEVERE,"UI Callback threw exception in OnJobListChanged "+e.getMessage(), e);
		}

		
	}
	
	/**
	 * Plain assignment with no lock; it is not consulted during Connect, so it can be set before
	 * or after connecting.
	 */
	public void SetCallBack(Notifiable obj) {
		_callback = obj;
	}
	/**
	 * Has to be called before Connect for the broker to register this proxy as a UI listener;
	 * setting it later only changes where updates that already arrive are forwarded.
	 */
	public void SetUICallBack(IUIUpdates obj) {
		_uiCallback = obj;
	}

}
