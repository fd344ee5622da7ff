/*
 * Connection life-cycle calls. Each reports through a DMSResult and writes answers into the passed
 * objects, as Connect fills the ConnectionID.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;

/**
 * Connecting to the broker, staying connected and disconnecting.
 */
public interface IConnection
{
	DMSResult Connect(ConnectionID id, ConnectionInfo info);

	DMSResult Disconnect(ConnectionID id);

	DMSResult GetConnectionInfo(ConnectionID id, ConnectionID idToCheck, ConnectionInfo info);

	DMSResult Heartbeat(ConnectionID id);
}
