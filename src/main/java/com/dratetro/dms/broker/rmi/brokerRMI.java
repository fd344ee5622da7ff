/*
 * Maps each RemoteBroker call onto one Broker instance. For a query, a method creates empty
 * out-containers such as a JobInfo, a Vector or a HashMap, passes them to Broker along with the
 * request's fields, and builds the reply from the returned DMSResult and those same containers,
 * which Broker has filled. For an action, only the DMSResult is wrapped. The object holds no state
 * beyond the Broker reference and adds no locking, so concurrent RMI calls reach Broker directly.
 * The two listener methods forward callback objects and return nothing.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.broker.Notifiable;
import com.dratetro.dms.broker.RemoteBroker;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;

import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Vector;

/**
 * The object bound as DMSBroker: serves RemoteBroker over the one Broker. Each call unpacks the
 * request, makes the Broker call of the same purpose with fresh out-parameters, and returns them
 * with the result in the reply.
 */
public class brokerRMI extends UnicastRemoteObject implements RemoteBroker
{
	/**
	 * The single Broker that every call is forwarded to. It is final, set once by the constructor
	 * and never replaced.
	 */
	private final Broker broker;

	/**
	 * The implicit call to UnicastRemoteObject's no-argument constructor exports this object,
	 * which is why construction can throw RemoteException. Clients reach it only once it is bound
	 * in a registry.
	 */
	public brokerRMI(Broker broker) throws RemoteException
	{
		this.broker = broker;
	}

	/**
	 * The registry port tried after <code>port</code>, by the broker when creating its registry
	 * and by BrokerProxy when looking for it.
	 */
	public static int getNextRMIPort(int port)
	{
		// Example: 1099 gives 1100. Both sides must use this same rule, or the proxy would look on
		// a port where no registry was created.
		return port + 1;
	}

	/**
	 * Host of the client making the current remote call; "" outside one.
	 */
	private static String clientHost()
	{
		// getClientHost answers only on a thread that is dispatching a remote call. Catching
		// ServerNotActiveException lets Connect also run when it is invoked directly in this
		// process, in which case Broker.Connect receives an empty host.
		try {
			return getClientHost();
		} catch (ServerNotActiveException e) {
			return "";
		}
	}

	/**
	 * The ConnectionID is created here, filled by Broker.Connect together with the client's host,
	 * and returned. Every later request class carries it as id, so the client must keep it.
	 */
	@Override
	public ConnectResponse Connect(ConnectRequest r) throws RemoteException
	{
		ConnectionID id = new ConnectionID();
		// Java evaluates the Broker call before the reply constructor runs, so the reply holds the
		// id object after Broker has set it, even when the DMSResult reports a failure.
		return new ConnectResponse(broker.Connect(id, r.info, clientHost()), id);
	}

	/**
	 * Forwards only the connection id; the reply carries nothing but Broker's result.
	 */
	@Override
	public DisconnectResponse Disconnect(DisconnectRequest r) throws RemoteException
	{
		return new DisconnectResponse(broker.Disconnect(r.id));
	}

	/**
	 * r.id identifies the caller, while r.idToCheck names the connection to describe. Broker fills
	 * the fresh ConnectionInfo, which is then returned.
	 */
	@Override
	public GetConInfoResponse GetConnectionInfo(GetConInfoRequest r) throws RemoteException
	{
		ConnectionInfo info = new ConnectionInfo();
		return new GetConInfoResponse(broker.GetConnectionInfo(r.id, r.idToCheck, info), info);
	}

	/**
	 * Passes only the caller's id and returns the bare DMSResult.
	 */
	@Override
	public HeartbeatResponse Heartbeat(HeartbeatRequest r) throws RemoteException
	{
		return new HeartbeatResponse(broker.Heartbeat(r.id));
	}

	/**
	 * The client receives the fresh JobInfo even when dmsresult reports failure, so it should
	 * check dmsresult before reading the info.
	 */
	@Override
	public GetJobInfoResponse GetJobInfo(GetJobInfoRequest r) throws RemoteException
	{
		JobInfo jobInfo = new JobInfo();
		return new GetJobInfoResponse(broker.GetJobInfo(r.id, r.jobID, jobInfo), jobInfo);
	}

	@Override
	public SetJobInfoResponse SetJobInfo(SetJobInfoRequest r) throws RemoteException
	{
		return new SetJobInfoResponse(broker.SetJobInfo(r.id, r.jobID, r.info));
	}

	/**
	 * Same out-parameter shape as GetJobInfo, with a new JobParameterList filled for r.jobID.
	 */
	@Override
	public GetJobParamsResponse GetJobParams(GetJobParamsRequest r) throws RemoteException
	{
		JobParameterList params = new JobParameterList();
		return new GetJobParamsResponse(broker.GetJobParams(r.id, r.jobID, params), params);
	}

	@Override
	public SetJobParametersResponse SetJobParams(SetJobParametersRequest r) throws RemoteException
	{
		return new SetJobParametersResponse(broker.SetJobParams(r.id, r.jobID, r.params));
	}

	/**
	 * Broker.SubmitJob takes serviceName before info, the reverse of the request's field order;
	 * the new JobID it fills is returned.
	 */
	@Override
	public SubmitJobResponse SubmitJob(SubmitJobRequest r) throws RemoteException
	{
		JobID jobID = new JobID();
		return new SubmitJobResponse(broker.SubmitJob(r.id, r.serviceName, r.info, r.params, jobID), jobID);
	}

	/**
	 * Broker receives jobIDs before batchID, while the reply constructor takes batchID first.
	 * Swapping either pair would not compile, because a JobID and a Vector<JobID> are different
	 * types.
	 */
	@Override
	public SubmitBatchResponse SubmitBatch(SubmitBatchRequest r) throws RemoteException
	{
		JobID batchID = new JobID();
		Vector<JobID> jobIDs = new Vector<>();
		return new SubmitBatchResponse(broker.SubmitBatch(r.id, r.batchName, r.jobs, r.notify, jobIDs, batchID), batchID, jobIDs);
	}

	/**
	 * Only the connection id goes in; Broker fills the JobID vector returned to the client.
	 */
	@Override
	public ListResultsResponse ListResults(ListResultsRequest r) throws RemoteException
	{
		Vector<JobID> jobs = new Vector<>();
		return new ListResultsResponse(broker.ListResults(r.id, jobs), jobs);
	}

	/**
	 * Fills only the result list for r.jobID, whereas AcceptResults also fills a JobInfo.
	 */
	@Override
	public GetJobResultsResponse GetJobResults(GetJobResultsRequest r) throws RemoteException
	{
		JobParameterList results = new JobParameterList();
		return new GetJobResultsResponse(broker.GetJobResults(r.id, r.jobID, results), results);
	}

	/**
	 * Fills both a JobInfo and the result list in one Broker call, and the reply returns both
	 * containers.
	 */
	@Override
	public AcceptResultsResponse AcceptResults(AcceptResultsRequest r) throws RemoteException
	{
		JobInfo jobInfo = new JobInfo();
		JobParameterList results = new JobParameterList();
		return new AcceptResultsResponse(broker.AcceptResults(r.id, r.jobID, jobInfo, results), jobInfo, results);
	}

	/**
	 * r.numReqJobs goes last, after the out-vector, still as an unparsed string.
	 */
	@Override
	public ListRequestResponse ListRequests(ListRequestRequest r) throws RemoteException
	{
		Vector<JobID> jobs = new Vector<>();
		return new ListRequestResponse(broker.ListRequests(r.id, jobs, r.numReqJobs), jobs);
	}

	/**
	 * Same shape as AcceptResults: Broker fills a new JobInfo and JobParameterList for r.jobID.
	 */
	@Override
	public AcceptRequestResponse AcceptRequests(AcceptRequestRequest r) throws RemoteException
	{
		JobInfo jobInfo = new JobInfo();
		JobParameterList params = new JobParameterList();
		return new AcceptRequestResponse(broker.AcceptRequests(r.id, r.jobID, jobInfo, params), jobInfo, params);
	}

	@Override
	public SubmitResultsResponse SubmitResults(SubmitResultsRequest r) throws RemoteException
	{
		return new SubmitResultsResponse(broker.SubmitResults(r.id, r.jobID, r.info, r.jobResults));
	}

	/**
	 * Broker.GetBrokerSettings takes no connection id, so nothing is read from the request. The
	 * HashMap it fills is returned as the settings.
	 */
	@Override
	public GetBrokerSettingsResponse GetBrokerSettings(GetBrokerSettingsRequest r) throws RemoteException
	{
		HashMap<String, String> settings = new HashMap<>();
		return new GetBrokerSettingsResponse(broker.GetBrokerSettings(settings), settings);
	}

	/**
	 * The out-map is keyed by job ID string, one entry for each state Broker reports.
	 */
	@Override
	public ListJobStatesResponse ListJobStates(ListJobStatesRequest r) throws RemoteException
	{
		HashMap<String, String> jobStates = new HashMap<>();
		return new ListJobStatesResponse(broker.ListJobStates(r.id, r.jobIDs, jobStates), jobStates);
	}

	/**
	 * Broker fills results with one DMSResult per job ID string and also returns an overall
	 * DMSResult, so a client has both to inspect.
	 */
	@Override
	public DeleteJobsResponse DeleteJobs(DeleteJobsRequest r) throws RemoteException
	{
		HashMap<String, DMSResult> results = new HashMap<>();
		return new DeleteJobsResponse(broker.DeleteJobs(r.id, r.jobIDs, results), results);
	}

	@Override
	public ListJobsResponse ListJobs(ListJobsRequest r) throws RemoteException
	{
		Vector<JobID> jobs = new Vector<>();
		return new ListJobsResponse(broker.ListJobs(r.id, r.filter, jobs), jobs);
	}

	@Override
	public ListJobsInfoResponse ListJobsInfo(ListJobsInfoRequest r) throws RemoteException
	{
		Vector<JobInfo> jobs = new Vector<>();
		return new ListJobsInfoResponse(broker.ListJobsInfo(r.id, r.filter, jobs), jobs);
	}

	/**
	 * matchrecs and jobs are both fresh vectors, and the filter and index strings pass through
	 * unchanged.
	 */
	@Override
	public ListJobsInfoSmallResponse ListJobsInfoSmall(ListJobsInfoSmallRequest r) throws RemoteException
	{
		Vector<String> matchrecs = new Vector<>();
		Vector<JobInfo> jobs = new Vector<>();
		return new ListJobsInfoSmallResponse(broker.ListJobsInfoSmall(r.id, r.filter, r.statefilter, r.startindex, r.endindex, matchrecs, jobs), matchrecs, jobs);
	}

	/**
	 * The same list as ListJobsInfoSmall: the reply carries the value objects themselves either way.
	 */
	@Override
	public ListJobsInfoSmallResponseNoXML ListJobsInfoSmallNoXML(ListJobsInfoSmallRequest r) throws RemoteException
	{
		// The two bodies must stay identical: a change to the Broker argument list has to be made
		// here and in ListJobsInfoSmall alike.
		Vector<String> matchrecs = new Vector<>();
		Vector<JobInfo> jobs = new Vector<>();
		return new ListJobsInfoSmallResponseNoXML(broker.ListJobsInfoSmall(r.id, r.filter, r.statefilter, r.startindex, r.endindex, matchrecs, jobs), matchrecs, jobs);
	}

	/**
	 * Reads the request's public fields directly and forwards r.map unchanged as an int.
	 */
	@Override
	public PurgeJobsResponse PurgeJobs(PurgeJobsRequest r) throws RemoteException
	{
		return new PurgeJobsResponse(broker.PurgeJobs(r.id, r.userName, r.serviceName, r.map));
	}

	/**
	 * Single-job form of DeleteJobs, with no per-job map and only one DMSResult.
	 */
	@Override
	public DeleteJobResponse DeleteJob(DeleteJobRequest r) throws RemoteException
	{
		return new DeleteJobResponse(broker.DeleteJob(r.id, r.jobID));
	}

	/**
	 * Same pattern as DeleteJobs: one DMSResult per job ID string in results, plus the overall
	 * result.
	 */
	@Override
	public CancelJobsResponse CancelJobs(CancelJobsRequest r) throws RemoteException
	{
		HashMap<String, DMSResult> results = new HashMap<>();
		return new CancelJobsResponse(broker.CancelJobs(r.id, r.jobIDs, results), results);
	}

	@Override
	public CancelJobResponse CancelJob(CancelJobRequest r) throws RemoteException
	{
		return new CancelJobResponse(broker.CancelJob(r.id, r.jobID));
	}

	/**
	 * RestartJob, PauseJob and ResumeJob share one shape: a connection id and a JobID go in, and a
	 * bare DMSResult comes out.
	 */
	@Override
	public RestartJobResponse RestartJob(RestartJobRequest r) throws RemoteException
	{
		return new RestartJobResponse(broker.RestartJob(r.id, r.jobID));
	}

	@Override
	public PauseJobResponse PauseJob(PauseJobRequest r) throws RemoteException
	{
		return new PauseJobResponse(broker.PauseJob(r.id, r.jobID));
	}

	@Override
	public ResumeJobResponse ResumeJob(ResumeJobRequest r) throws RemoteException
	{
		return new ResumeJobResponse(broker.ResumeJob(r.id, r.jobID));
	}

	/**
	 * Forwards the recipient and the message info unchanged and returns only the result.
	 */
	@Override
	public SubmitMessageResponse SubmitMessage(SubmitMessageRequest r) throws RemoteException
	{
		return new SubmitMessageResponse(broker.SubmitMessage(r.id, r.recipient, r.info));
	}

	@Override
	public SubmitReplyResponse SubmitReply(SubmitReplyRequest r) throws RemoteException
	{
		return new SubmitReplyResponse(broker.SubmitReply(r.id, r.messageID, r.info));
	}

	/**
	 * Broker chooses the MessageIDs using r.filter; ListMyMessages below passes no filter.
	 */
	@Override
	public ListMessagesResponse ListMessages(ListMessagesRequest r) throws RemoteException
	{
		Vector<MessageID> messages = new Vector<>();
		return new ListMessagesResponse(broker.ListMessages(r.id, r.filter, messages), messages);
	}

	@Override
	public ListMyMessagesResponse ListMyMessages(ListMyMessagesRequest r) throws RemoteException
	{
		Vector<MessageID> messages = new Vector<>();
		return new ListMyMessagesResponse(broker.ListMyMessages(r.id, messages), messages);
	}

	/**
	 * AcceptMessage and GetMessageInfo both fill a fresh MessageInfo for r.messageID and differ
	 * only in the Broker method they call.
	 */
	@Override
	public AcceptMessageResponse AcceptMessage(AcceptMessageRequest r) throws RemoteException
	{
		MessageInfo info = new MessageInfo();
		return new AcceptMessageResponse(broker.AcceptMessage(r.id, r.messageID, info), info);
	}

	@Override
	public GetMsgInfoResponse GetMessageInfo(GetMsgInfoRequest r) throws RemoteException
	{
		MessageInfo info = new MessageInfo();
		return new GetMsgInfoResponse(broker.GetMessageInfo(r.id, r.messageID, info), info);
	}

	/**
	 * Only the id and the MessageID go in; no message data comes back.
	 */
	@Override
	public DeleteMsgResponse DeleteMessage(DeleteMsgRequest r) throws RemoteException
	{
		return new DeleteMsgResponse(broker.DeleteMessage(r.id, r.messageID));
	}

	/**
	 * Names only; ListProfilesInfo below returns full Profile objects for the same service.
	 */
	@Override
	public ListProfilesResponse ListProfiles(ListProfilesRequest r) throws RemoteException
	{
		Vector<String> profiles = new Vector<>();
		return new ListProfilesResponse(broker.ListProfiles(r.id, r.serviceName, profiles), profiles);
	}

	@Override
	public ListProfilesInfoResponse ListProfilesInfo(ListProfilesInfoRequest r) throws RemoteException
	{
		Vector<Profile> profiles = new Vector<>();
		return new ListProfilesInfoResponse(broker.ListProfilesInfo(r.id, r.serviceName, profiles), profiles);
	}

	/**
	 * Broker fills a new Profile chosen by service name and profile name.
	 */
	@Override
	public GetProfileResponse GetProfile(GetProfileRequest r) throws RemoteException
	{
		Profile profile = new Profile();
		return new GetProfileResponse(broker.GetProfile(r.id, r.serviceName, r.profileName, profile), profile);
	}

	/**
	 * AddProfile and UpdateProfile pass identical arguments; only the Broker method differs.
	 */
	@Override
	public AddProfileResponse AddProfile(AddProfileRequest r) throws RemoteException
	{
		return new AddProfileResponse(broker.AddProfile(r.id, r.serviceName, r.profileName, r.profile));
	}

	@Override
	public UpdatePrflResponse UpdateProfile(UpdatePrflRequest r) throws RemoteException
	{
		return new UpdatePrflResponse(broker.UpdateProfile(r.id, r.serviceName, r.profileName, r.profile));
	}

	@Override
	public DeleteProfileResponse DeleteProfile(DeleteProfileRequest r) throws RemoteException
	{
		return new DeleteProfileResponse(broker.DeleteProfile(r.id, r.serviceName, r.profileName));
	}

	/**
	 * ListProviders and ListConnectedProviders take the same inputs and fill a string vector; they
	 * differ only in the Broker method called.
	 */
	@Override
	public ListProvidersResponse ListProviders(ListProvidersRequest r) throws RemoteException
	{
		Vector<String> providers = new Vector<>();
		return new ListProvidersResponse(broker.ListProviders(r.id, r.serviceName, providers), providers);
	}

	@Override
	public ListConPrvdrsResp ListConnectedProviders(ListConPrvdrsReq r) throws RemoteException
	{
		Vector<String> providers = new Vector<>();
		return new ListConPrvdrsResp(broker.ListConnectedProviders(r.id, r.serviceName, providers), providers);
	}

	/**
	 * The service name goes before the provider name here, the same order as SetProviderInfo and
	 * DeleteProvider.
	 */
	@Override
	public GetPrvdrInfResponse GetProviderInfo(GetPrvdrInfRequest r) throws RemoteException
	{
		ProviderInfo info = new ProviderInfo();
		return new GetPrvdrInfResponse(broker.GetProviderInfo(r.id, r.serviceName, r.providerName, info), info);
	}

	@Override
	public SetPrvdrInfResponse SetProviderInfo(SetPrvdrInfRequest r) throws RemoteException
	{
		return new SetPrvdrInfResponse(broker.SetProviderInfo(r.id, r.serviceName, r.providerName, r.info));
	}

	/**
	 * Forwards all six values, including r.machineName and r.appName, in request order.
	 */
	@Override
	public AddProviderResponse AddProvider(AddProviderRequest r) throws RemoteException
	{
		return new AddProviderResponse(broker.AddProvider(r.id, r.serviceName, r.providerName, r.machineName, r.appName, r.info));
	}

	/**
	 * The request field here is r.provider, and Broker takes it before serviceName, as
	 * SetCapabilities does.
	 */
	@Override
	public GetCapabilitiesResponse GetCapabilities(GetCapabilitiesRequest r) throws RemoteException
	{
		CapabilitiesParameterList capabilities = new CapabilitiesParameterList();
		return new GetCapabilitiesResponse(broker.GetCapabilities(r.id, r.provider, r.serviceName, capabilities), capabilities);
	}

	@Override
	public SetCapabilitiesResponse SetCapabilities(SetCapabilitiesRequest r) throws RemoteException
	{
		return new SetCapabilitiesResponse(broker.SetCapabilities(r.id, r.providerName, r.serviceName, r.capabilities));
	}

	/**
	 * The service name goes before the provider name, matching GetProviderInfo.
	 */
	@Override
	public DelProviderResponse DeleteProvider(DelProviderRequest r) throws RemoteException
	{
		return new DelProviderResponse(broker.DeleteProvider(r.id, r.serviceName, r.providerName));
	}

	/**
	 * ListServices, ListServicesInfo and ListConnectedServices take only the connection id and
	 * differ in what Broker puts into the vector.
	 */
	@Override
	public ListServicesResponse ListServices(ListServicesRequest r) throws RemoteException
	{
		Vector<String> services = new Vector<>();
		return new ListServicesResponse(broker.ListServices(r.id, services), services);
	}

	@Override
	public ListServicesInfoResponse ListServicesInfo(ListServicesInfoRequest r) throws RemoteException
	{
		Vector<ServiceInfo> services = new Vector<>();
		return new ListServicesInfoResponse(broker.ListServicesInfo(r.id, services), services);
	}

	@Override
	public ListConSrvcsResp ListConnectedServices(ListConSrvcsReq r) throws RemoteException
	{
		Vector<String> services = new Vector<>();
		return new ListConSrvcsResp(broker.ListConnectedServices(r.id, services), services);
	}

	/**
	 * The raw, normal and offline input-list calls and the output-list call share one shape: a
	 * fresh ServiceParameterList filled by the named Broker method.
	 */
	@Override
	public GetRawInSParamResponse GetRawServiceInputParameterList(GetRawInSParamRequest r) throws RemoteException
	{
		ServiceParameterList params = new ServiceParameterList();
		return new GetRawInSParamResponse(broker.GetRawServiceInputParameterList(r.id, r.serviceName, params), params);
	}

	@Override
	public GetInSParamResponse GetServiceInputParameterList(GetInSParamRequest r) throws RemoteException
	{
		ServiceParameterList params = new ServiceParameterList();
		return new GetInSParamResponse(broker.GetServiceInputParameterList(r.id, r.serviceName, params), params);
	}

	@Override
	public GetOffInSParamRes GetOfflineServiceInputParameterList(GetOffInSParamReq r) throws RemoteException
	{
		ServiceParameterList params = new ServiceParameterList();
		return new GetOffInSParamRes(broker.GetOfflineServiceInputParameterList(r.id, r.serviceName, params), params);
	}

	@Override
	public GetOutSParamResponse GetServiceOutputParameterList(GetOutSParamRequest r) throws RemoteException
	{
		ServiceParameterList params = new ServiceParameterList();
		return new GetOutSParamResponse(broker.GetServiceOutputParameterList(r.id, r.serviceName, params), params);
	}

	/**
	 * Broker fills a new ServiceInfo for r.serviceName.
	 */
	@Override
	public GetSrvcInfResponse GetServiceInfo(GetSrvcInfRequest r) throws RemoteException
	{
		ServiceInfo info = new ServiceInfo();
		return new GetSrvcInfResponse(broker.GetServiceInfo(r.id, r.serviceName, info), info);
	}

	@Override
	public SetSrvcInfResponse SetServiceInfo(SetSrvcInfRequest r) throws RemoteException
	{
		return new SetSrvcInfResponse(broker.SetServiceInfo(r.id, r.serviceName, r.info));
	}

	/**
	 * r.fileData is forwarded as given. This method and AddService both return AddServiceResponse,
	 * so the reply type does not show which path was used.
	 */
	@Override
	public AddServiceResponse AddServiceFromXMLString(AddServiceFromXMLStringRequest r) throws RemoteException
	{
		return new AddServiceResponse(broker.AddServiceFromXMLString(r.id, r.fileData));
	}

	@Override
	public AddServiceResponse AddService(AddServiceRequest r) throws RemoteException
	{
		return new AddServiceResponse(broker.AddService(r.id, r.serviceName, r.info));
	}

	/**
	 * Only the id and the service name go in.
	 */
	@Override
	public DelServiceResponse DeleteService(DelServiceRequest r) throws RemoteException
	{
		return new DelServiceResponse(broker.DeleteService(r.id, r.serviceName));
	}

	/**
	 * Both lists go in one Broker call, so they succeed or fail under a single DMSResult.
	 */
	@Override
	public SetSParamResponse SetServiceParameterList(SetSParamRequest r) throws RemoteException
	{
		return new SetSParamResponse(broker.SetServiceParameterList(r.id, r.serviceName, r.inList, r.outList));
	}

	/**
	 * ListUsers, ListUsersInfo and ListConnectedUsers take only the connection id and differ in
	 * the vector type and the Broker method.
	 */
	@Override
	public ListUsersResponse ListUsers(ListUsersRequest r) throws RemoteException
	{
		Vector<String> users = new Vector<>();
		return new ListUsersResponse(broker.ListUsers(r.id, users), users);
	}

	@Override
	public ListUsersInfoResponse ListUsersInfo(ListUsersInfoRequest r) throws RemoteException
	{
		Vector<UserInfo> users = new Vector<>();
		return new ListUsersInfoResponse(broker.ListUsersInfo(r.id, users), users);
	}

	@Override
	public ListConUsersResponse ListConnectedUsers(ListConUsersRequest r) throws RemoteException
	{
		Vector<String> users = new Vector<>();
		return new ListConUsersResponse(broker.ListConnectedUsers(r.id, users), users);
	}

	/**
	 * Broker fills a new UserInfo for r.userName.
	 */
	@Override
	public GetUserInfoResponse GetUserInfo(GetUserInfoRequest r) throws RemoteException
	{
		UserInfo info = new UserInfo();
		return new GetUserInfoResponse(broker.GetUserInfo(r.id, r.userName, info), info);
	}

	@Override
	public SetUserInfoResponse SetUserInfo(SetUserInfoRequest r) throws RemoteException
	{
		return new SetUserInfoResponse(broker.SetUserInfo(r.id, r.userName, r.info));
	}

	/**
	 * r.password travels inside the serialized request and is handed to Broker unchanged; this
	 * layer keeps no copy of it.
	 */
	@Override
	public AddUserResponse AddUser(AddUserRequest r) throws RemoteException
	{
		return new AddUserResponse(broker.AddUser(r.id, r.userName, r.password, r.info));
	}

	@Override
	public DeleteUserResponse DeleteUser(DeleteUserRequest r) throws RemoteException
	{
		return new DeleteUserResponse(broker.DeleteUser(r.id, r.userName));
	}

	/**
	 * Forwards r.userName and r.newPassword unchanged. Nothing is checked here, so any permission
	 * rule lies in Broker.
	 */
	@Override
	public ChangePasswordResponse ChangePassword(ChangePasswordRequest r) throws RemoteException
	{
		return new ChangePasswordResponse(broker.ChangePassword(r.id, r.userName, r.newPassword));
	}

	/**
	 * Broker fills a fresh JobID, with r.updateCount forwarded as given. AddToJobInfo,
	 * AddJobParameters and KickOffJob each take a JobID of this kind.
	 */
	@Override
	public AllocateJobResponse AllocateJob(AllocateJobRequest r) throws RemoteException
	{
		JobID jobID = new JobID();
		return new AllocateJobResponse(broker.AllocateJob(r.id, r.serviceName, r.info, r.updateCount, jobID), jobID);
	}

	/**
	 * AddToJobInfo, AddJobParameters and KickOffJob each forward the id and r.jobID, plus the data
	 * to add where there is any, and return only the DMSResult.
	 */
	@Override
	public AddJobInfoResponse AddToJobInfo(AddJobInfoRequest r) throws RemoteException
	{
		return new AddJobInfoResponse(broker.AddToJobInfo(r.id, r.jobID, r.info));
	}

	@Override
	public AddJobParametersResponse AddJobParameters(AddJobParametersRequest r) throws RemoteException
	{
		return new AddJobParametersResponse(broker.AddJobParameters(r.id, r.jobID, r.params));
	}

	@Override
	public KickOffJobResponse KickOffJob(KickOffJobRequest r) throws RemoteException
	{
		return new KickOffJobResponse(broker.KickOffJob(r.id, r.jobID));
	}

	/**
	 * Broker fills a new Version for the caller's connection.
	 */
	@Override
	public GetVersionResponse GetVersion(GetVersionRequest r) throws RemoteException
	{
		Version version = new Version();
		return new GetVersionResponse(broker.GetVersion(r.id, version), version);
	}

	/**
	 * Returns no reply object and no DMSResult; the Notifiable n, the name and the cid string are
	 * passed straight to Broker.
	 */
	@Override
	public void AddProviderListener(Notifiable n, String name, String cid) throws RemoteException
	{
		broker.AddProviderListener(n, name, cid);
	}

	/**
	 * Same pattern for UI listeners: ui and cid go straight to Broker, and no registration is
	 * stored here.
	 */
	@Override
	public void AddUIListener(IUIUpdates ui, String cid) throws RemoteException
	{
		broker.AddUIListener(ui, cid);
	}
}
