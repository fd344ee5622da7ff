/*
 * Shows one whole client session through BrokerProxy: Connect fills the ConnectionID, the same cid
 * goes into each later call, and Disconnect ends the session.
 */
package com.dratetro.dms.broker.example;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Version;

import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * A client of the broker: connects as the Administrator, prints the broker's version and its
 * services, and disconnects. Arguments: the broker's URL (default http://localhost; only its host
 * is used) and the Administrator password (default the account's initial password).
 */
public class ExampleClient
{
	public static void main(String[] args) throws Exception
	{
		BrokerProxy broker = new BrokerProxy(args.length > 0 ? args[0] : "http://localhost");
		ConnectionInfo info = new ConnectionInfo();
		info.setType(1);
		info.setApplication("ExampleClient");
		info.setUserName("Administrator");
		info.setPassword(args.length > 1 ? new Password(args[1]) : new Password());
		ConnectionID cid = new ConnectionID();

		DMSResult result = broker.Connect(cid, info);
		System.out.println("Connect: " + result);
		// Only a successful Connect leads to calls with cid; on failure the program goes straight
		// to unexporting the proxy.
		if (result.equals(DMSResult.errNone)) {
			Version version = new Version();
			// The results of GetVersion and ListServices are not checked; a failed ListServices
			// leaves services empty, printed as [].
			broker.GetVersion(cid, version);
			System.out.println("Version: " + version);
			Vector<String> services = new Vector<String>();
			broker.ListServices(cid, services);
			System.out.println("Services: " + services);
			System.out.println("Disconnect: " + broker.Disconnect(cid));
		}
		// The proxy is an exported remote object (for call-backs); unexport it so the program ends.
		UnicastRemoteObject.unexportObject(broker, true);
	}
}
