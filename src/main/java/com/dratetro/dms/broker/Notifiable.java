/*
 * Implemented in a provider's process and exported, so the broker can call notify with a reason
 * code.
 */
package com.dratetro.dms.broker;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Call-back of a connected provider: the broker tells it why it should look at its requests
 * (1 new job, 2 job cancelled, 3 job re-queued or restarted).
 */
public interface Notifiable extends Remote
{
	void notify(int nReason) throws RemoteException;
}
