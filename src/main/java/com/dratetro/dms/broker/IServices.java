/*
 * Service calls that list, read and change a service's info and its input and output parameter
 * lists. Each takes the caller's ConnectionID and writes answers into the passed Vector,
 * ServiceInfo or ServiceParameterList.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;

import java.util.Vector;

/**
 * The registered services and their input and output parameter lists.
 */
public interface IServices
{
	DMSResult ListServices(ConnectionID id, Vector<String> services);

	DMSResult ListServicesInfo(ConnectionID id, Vector<ServiceInfo> services);

	DMSResult ListConnectedServices(ConnectionID id, Vector<String> services);

	/**
	 * The raw, normal and offline input-list getters share one signature and differ only in which
	 * list they return.
	 */
	DMSResult GetRawServiceInputParameterList(ConnectionID id, String serviceName, ServiceParameterList info);

	DMSResult GetServiceInputParameterList(ConnectionID id, String serviceName, ServiceParameterList info);

	DMSResult GetOfflineServiceInputParameterList(ConnectionID id, String serviceName, ServiceParameterList info);

	DMSResult GetServiceOutputParameterList(ConnectionID id, String serviceName, ServiceParameterList info);

	DMSResult GetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info);

	DMSResult SetServiceInfo(ConnectionID id, String serviceName, ServiceInfo info);

	DMSResult AddService(ConnectionID id, String serviceName, ServiceInfo info);

	DMSResult DeleteService(ConnectionID id, String serviceName);

	/**
	 * Input and output lists are set together in one call; there is no setter for either alone.
	 */
	DMSResult SetServiceParameterList(ConnectionID id, String serviceName, ServiceParameterList inList, ServiceParameterList outList);
}
