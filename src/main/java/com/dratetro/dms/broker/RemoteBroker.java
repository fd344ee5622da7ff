/*
 * Remote face of the broker. Each operation of IConnection, IJobs, IMessages, IProfiles,
 * IProviders, IServices and IUsers appears once as a call that takes one Serializable request and
 * returns one response, in place of the out-parameters those interfaces fill. A request such as
 * AcceptResultsRequest packs the caller's ConnectionID and the inputs in package-private fields.
 * The response holds the DMSResult in a public dmsresult field beside any answered values. Any
 * call may also throw RemoteException when the broker cannot be reached.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.broker.rmi.*;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The broker as its clients see it over RMI, bound as DMSBroker in the registry. Each call takes
 * the request that BrokerProxy builds and returns the reply it copies back; the two listener calls
 * register a connected provider or user interface for call-backs.
 */
public interface RemoteBroker extends Remote
{
	/**
	 * Every session starts here; the ConnectionID the client puts in each later request comes from
	 * this reply.
	 */
	ConnectResponse Connect(ConnectRequest request) throws RemoteException;

	DisconnectResponse Disconnect(DisconnectRequest request) throws RemoteException;

	GetConInfoResponse GetConnectionInfo(GetConInfoRequest request) throws RemoteException;

	/**
	 * Keeps the connection's heartbeat fresh, so ConnectionCleanup's sweep does not drop it.
	 */
	HeartbeatResponse Heartbeat(HeartbeatRequest request) throws RemoteException;

	GetJobInfoResponse GetJobInfo(GetJobInfoRequest request) throws RemoteException;

	SetJobInfoResponse SetJobInfo(SetJobInfoRequest request) throws RemoteException;

	GetJobParamsResponse GetJobParams(GetJobParamsRequest request) throws RemoteException;

	/**
	 * Type names are shortened in places (Con, Prvdr, Srvc, SParam, Msg, Req, Resp, Res) and do
	 * not always follow the method name: SetJobParams takes SetJobParametersRequest.
	 */
	SetJobParametersResponse SetJobParams(SetJobParametersRequest request) throws RemoteException;

	SubmitJobResponse SubmitJob(SubmitJobRequest request) throws RemoteException;

	SubmitBatchResponse SubmitBatch(SubmitBatchRequest request) throws RemoteException;

	ListResultsResponse ListResults(ListResultsRequest request) throws RemoteException;

	GetJobResultsResponse GetJobResults(GetJobResultsRequest request) throws RemoteException;

	/**
	 * The results come back through AcceptResultsResponse.createParameterList, which hands over
	 * the list carried in the reply; jobInfo and dmsresult are public fields.
	 */
	AcceptResultsResponse AcceptResults(AcceptResultsRequest request) throws RemoteException;

	ListRequestResponse ListRequests(ListRequestRequest request) throws RemoteException;

	/**
	 * Same shape as AcceptResults, for a provider taking a request: the job's parameters come from
	 * AcceptRequestResponse.createParameterList.
	 */
	AcceptRequestResponse AcceptRequests(AcceptRequestRequest request) throws RemoteException;

	SubmitResultsResponse SubmitResults(SubmitResultsRequest request) throws RemoteException;

	/**
	 * This call, ListJobStates, DeleteJobs, ListJobsInfo, the two ListJobsInfoSmall calls,
	 * CancelJobs, AddServiceFromXMLString and GetVersion exist only here, with no counterpart in
	 * the I* interfaces.
	 */
	GetBrokerSettingsResponse GetBrokerSettings(GetBrokerSettingsRequest request) throws RemoteException;

	ListJobStatesResponse ListJobStates(ListJobStatesRequest request) throws RemoteException;

	/**
	 * Handles several jobs in one request, beside the single-job DeleteJob below.
	 */
	DeleteJobsResponse DeleteJobs(DeleteJobsRequest request) throws RemoteException;

	ListJobsResponse ListJobs(ListJobsRequest request) throws RemoteException;

	ListJobsInfoResponse ListJobsInfo(ListJobsInfoRequest request) throws RemoteException;

	ListJobsInfoSmallResponse ListJobsInfoSmall(ListJobsInfoSmallRequest request) throws RemoteException;

	/**
	 * Takes the same ListJobsInfoSmallRequest as ListJobsInfoSmall and differs only in its reply
	 * type.
	 */
	ListJobsInfoSmallResponseNoXML ListJobsInfoSmallNoXML(ListJobsInfoSmallRequest request) throws RemoteException;

	PurgeJobsResponse PurgeJobs(PurgeJobsRequest request) throws RemoteException;

	DeleteJobResponse DeleteJob(DeleteJobRequest request) throws RemoteException;

	/**
	 * Plural form beside CancelJob, with its own request type.
	 */
	CancelJobsResponse CancelJobs(CancelJobsRequest request) throws RemoteException;

	CancelJobResponse CancelJob(CancelJobRequest request) throws RemoteException;

	RestartJobResponse RestartJob(RestartJobRequest request) throws RemoteException;

	PauseJobResponse PauseJob(PauseJobRequest request) throws RemoteException;

	ResumeJobResponse ResumeJob(ResumeJobRequest request) throws RemoteException;

	SubmitMessageResponse SubmitMessage(SubmitMessageRequest request) throws RemoteException;

	SubmitReplyResponse SubmitReply(SubmitReplyRequest request) throws RemoteException;

	ListMessagesResponse ListMessages(ListMessagesRequest request) throws RemoteException;

	ListMyMessagesResponse ListMyMessages(ListMyMessagesRequest request) throws RemoteException;

	AcceptMessageResponse AcceptMessage(AcceptMessageRequest request) throws RemoteException;

	GetMsgInfoResponse GetMessageInfo(GetMsgInfoRequest request) throws RemoteException;

	DeleteMsgResponse DeleteMessage(DeleteMsgRequest request) throws RemoteException;

	ListProfilesResponse ListProfiles(ListProfilesRequest request) throws RemoteException;

	ListProfilesInfoResponse ListProfilesInfo(ListProfilesInfoRequest request) throws RemoteException;

	GetProfileResponse GetProfile(GetProfileRequest request) throws RemoteException;

	AddProfileResponse AddProfile(AddProfileRequest request) throws RemoteException;

	UpdatePrflResponse UpdateProfile(UpdatePrflRequest request) throws RemoteException;

	DeleteProfileResponse DeleteProfile(DeleteProfileRequest request) throws RemoteException;

	ListProvidersResponse ListProviders(ListProvidersRequest request) throws RemoteException;

	ListConPrvdrsResp ListConnectedProviders(ListConPrvdrsReq request) throws RemoteException;

	GetPrvdrInfResponse GetProviderInfo(GetPrvdrInfRequest request) throws RemoteException;

	SetPrvdrInfResponse SetProviderInfo(SetPrvdrInfRequest request) throws RemoteException;

	AddProviderResponse AddProvider(AddProviderRequest request) throws RemoteException;

	GetCapabilitiesResponse GetCapabilities(GetCapabilitiesRequest request) throws RemoteException;

	SetCapabilitiesResponse SetCapabilities(SetCapabilitiesRequest request) throws RemoteException;

	DelProviderResponse DeleteProvider(DelProviderRequest request) throws RemoteException;

	ListServicesResponse ListServices(ListServicesRequest request) throws RemoteException;

	ListServicesInfoResponse ListServicesInfo(ListServicesInfoRequest request) throws RemoteException;

	ListConSrvcsResp ListConnectedServices(ListConSrvcsReq request) throws RemoteException;

	GetRawInSParamResponse GetRawServiceInputParameterList(GetRawInSParamRequest request) throws RemoteException;

	GetInSParamResponse GetServiceInputParameterList(GetInSParamRequest request) throws RemoteException;

	GetOffInSParamRes GetOfflineServiceInputParameterList(GetOffInSParamReq request) throws RemoteException;

	GetOutSParamResponse GetServiceOutputParameterList(GetOutSParamRequest request) throws RemoteException;

	GetSrvcInfResponse GetServiceInfo(GetSrvcInfRequest request) throws RemoteException;

	SetSrvcInfResponse SetServiceInfo(SetSrvcInfRequest request) throws RemoteException;

	/**
	 * Shares AddServiceResponse with AddService, so either reply is read the same way; only the
	 * request type differs.
	 */
	AddServiceResponse AddServiceFromXMLString(AddServiceFromXMLStringRequest request) throws RemoteException;

	AddServiceResponse AddService(AddServiceRequest request) throws RemoteException;

	DelServiceResponse DeleteService(DelServiceRequest request) throws RemoteException;

	SetSParamResponse SetServiceParameterList(SetSParamRequest request) throws RemoteException;

	ListUsersResponse ListUsers(ListUsersRequest request) throws RemoteException;

	ListUsersInfoResponse ListUsersInfo(ListUsersInfoRequest request) throws RemoteException;

	ListConUsersResponse ListConnectedUsers(ListConUsersRequest request) throws RemoteException;

	GetUserInfoResponse GetUserInfo(GetUserInfoRequest request) throws RemoteException;

	SetUserInfoResponse SetUserInfo(SetUserInfoRequest request) throws RemoteException;

	AddUserResponse AddUser(AddUserRequest request) throws RemoteException;

	DeleteUserResponse DeleteUser(DeleteUserRequest request) throws RemoteException;

	ChangePasswordResponse ChangePassword(ChangePasswordRequest request) throws RemoteException;

	/**
	 * AllocateJob, AddToJobInfo, AddJobParameters and KickOffJob mirror the stepwise job calls of
	 * IJobs.
	 */
	AllocateJobResponse AllocateJob(AllocateJobRequest request) throws RemoteException;

	AddJobInfoResponse AddToJobInfo(AddJobInfoRequest request) throws RemoteException;

	AddJobParametersResponse AddJobParameters(AddJobParametersRequest request) throws RemoteException;

	KickOffJobResponse KickOffJob(KickOffJobRequest request) throws RemoteException;

	/**
	 * ExampleClient reaches this through BrokerProxy.GetVersion.
	 */
	GetVersionResponse GetVersion(GetVersionRequest request) throws RemoteException;

	/**
	 * Unlike the other calls, the two listener calls return nothing and take the connection as a
	 * String cid rather than a ConnectionID. The call-back object travels as a remote reference,
	 * so the client must have exported it.
	 */
	void AddProviderListener(Notifiable n, String name, String cid) throws RemoteException;

	void AddUIListener(IUIUpdates ui, String cid) throws RemoteException;
}
