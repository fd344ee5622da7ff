/*
 * Remote call-back that a user interface exports to the broker. Each call runs in the client's VM
 * and fails with RemoteException if that client cannot be reached.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Call-back of a connected user interface: the broker passes on every changed job, provider,
 * service or user, and tells it when the job list as a whole has changed.
 */
public interface IUIUpdates extends Remote
{
	void OnJobInfoUpdate(JobInfo info) throws RemoteException;

	void OnProviderInfoUpdate(ProviderInfo info) throws RemoteException;

	void OnServiceInfoUpdate(ServiceInfo info) throws RemoteException;

	void OnUserInfoUpdate(UserInfo info) throws RemoteException;

	/**
	 * Carries no data, so the client must ask the broker for the list again.
	 */
	void OnJobListChanged() throws RemoteException;
}
