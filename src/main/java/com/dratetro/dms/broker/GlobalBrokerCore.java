/*
 * Starts the broker process in a fixed order. It builds the one Broker and starts its threads,
 * then switches it to Workgroup sign-in and name resolution when that server is named. It then
 * creates an RMI registry on the first free port and binds a brokerRMI wrapper there. Only after
 * that are both auto-purge schedulers readied. The static fields let other code and tests reach
 * the running broker and registry.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.broker.autopurge.AutoPurgeIntervalScheduler;
import com.dratetro.dms.broker.autopurge.AutoPurgeScheduler;
import com.dratetro.dms.broker.rmi.brokerRMI;
import com.dratetro.dms.stubs.WorkgroupResolutionList;
import com.dratetro.dms.stubs.WorkgroupSignIn;
import com.dratetro.security.Security;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.util.logging.Logger;

/**
 * The broker program: holds the one Broker and starts it, serving it over RMI as DMSBroker.
 * Settings come from system properties (see Broker and the README).
 */
public class GlobalBrokerCore
{
	private static final Logger s_logger = Logger.getLogger(GlobalBrokerCore.class.getName());

	/**
	 * Number of successive registry ports tried, as BrokerProxy probes them.
	 */
	private static final int kNumPorts = 3;

	private static Broker s_broker = null;

	/**
	 * The registry created by main and the object bound in it (tests unexport both).
	 */
	static Registry s_registry = null;
	static brokerRMI s_server = null;

	public static Broker getBroker()
	{
		return s_broker;
	}

	/**
	 * Registry.REGISTRY_PORT is the standard RMI port 1099, the first one main tries.
	 */
	public static int getInitialRMIPort()
	{
		return Registry.REGISTRY_PORT;
	}

	public static void main(String[] args) throws Exception
	{
		Security.getInstance();
		s_broker = new Broker();
		s_broker.initThreads();

		String wgServer = System.getProperty("com.dratetro.dms.broker.WorkgroupServerName");
		// Only a non-empty property installs WorkgroupSignIn and WorkgroupResolutionList;
		// otherwise setConnection and setRetriever are never called.
		if (wgServer != null && wgServer.length() > 0) {
			s_broker.setConnection(new WorkgroupSignIn());
			s_broker.setRetriever(new WorkgroupResolutionList());
		}

		// The registry goes on the first free port of the initial one and the next two.
		int port = getInitialRMIPort();
		Registry registry = null;
		// i counts attempts: if 1099 is taken, getNextRMIPort gives the next port to try. An
		// ExportException on attempt three (i equals kNumPorts) is rethrown and main fails.
		for (int i = 1; registry == null; i++) {
			try {
				registry = LocateRegistry.createRegistry(port);
			} catch (ExportException e) {
				if (i == kNumPorts)
					throw e;
				s_logger.info("RMI port " + port + " is taken: " + e.getMessage());
				port = brokerRMI.getNextRMIPort(port);
			}
		}
		s_registry = registry;
		s_server = new brokerRMI(s_broker);
		registry.rebind("DMSBroker", s_server);
		s_logger.info("DMSBroker bound in the RMI registry on port " + port);

		// Run after the bind, so purging starts only once the broker is being served.
		AutoPurgeScheduler.getInstance().onConfigurationReady();
		AutoPurgeIntervalScheduler.getInstance().onConfigurationReady();
	}
}
