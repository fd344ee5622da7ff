/*
 * Base class for tests that reach a broker over RMI through BrokerProxy. Before its subclasses
 * run, GlobalBrokerCore.main starts the broker with the clean-start property set. Afterwards the
 * class unexports the server and registry and clears every property set through setProperty.
 * Proxies made by proxy() during a test are unexported when that test ends, so exported objects do
 * not build up from test to test. The static helpers build connection and service infos, and
 * ServicesTest uses admin and provider directly on its in-process broker.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.ServiceInfo;

import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The broker started by GlobalBrokerCore.main (PostgreSQL, clean start, licence module present), for tests
 * that use it through BrokerProxy over RMI.
 */
public abstract class StartedBroker
{
	static final String kService = "com.dratetro.dms.transcodeservice";
	static final String kPurge = "com.dratetro.dms.broker.jobs.autopurge.";
	/**
	 * Every name set through setProperty, so that stopBroker clears exactly those and nothing
	 * else.
	 */
	static final List<String> s_props = new ArrayList<String>();
	final List<BrokerProxy> iProxies = new ArrayList<BrokerProxy>();

	static void setProperty(String name, String value)
	{
		s_props.add(name);
		System.setProperty(name, value);
	}

	@BeforeClass
	public static void startBroker() throws Exception
	{
		setProperty("com.dratetro.dms.broker.db.CleanStart", "Y");
		GlobalBrokerCore.main(new String[0]);
	}

	@AfterClass
	public static void stopBroker() throws Exception
	{
		// With force set to true, each object is unexported even if calls on it are still in
		// progress.
		UnicastRemoteObject.unexportObject(GlobalBrokerCore.s_server, true);
		UnicastRemoteObject.unexportObject(GlobalBrokerCore.s_registry, true);
		for (String p : s_props)
			System.clearProperty(p);
	}

	@After
	public void unexportProxies() throws Exception
	{
		for (BrokerProxy p : iProxies)
			UnicastRemoteObject.unexportObject(p, true);
	}

	BrokerProxy proxy() throws Exception
	{
		BrokerProxy p = new BrokerProxy("http://localhost");
		iProxies.add(p);
		return p;
	}

	static ConnectionInfo admin(String password)
	{
		ConnectionInfo info = new ConnectionInfo();
		info.setUserName("Administrator");
		// With null the password is an empty Password; ServicesTest shows Administrator can log in
		// with that.
		info.setPassword(password == null ? new Password() : new Password(password));
		return info;
	}

	ConnectionID connectAdmin(BrokerProxy p) throws Exception
	{
		ConnectionID cid = new ConnectionID();
		assertEquals(DMSResult.errNone, p.Connect(cid, admin(null)));
		return cid;
	}

	static ConnectionInfo provider(String service, String name)
	{
		ConnectionInfo info = new ConnectionInfo();
		// Type 0 is used for every provider connection in these tests.
		info.setType(0);
		info.setService(service);
		info.setProvider(name);
		return info;
	}

	static ServiceInfo service(String name)
	{
		ServiceInfo service = new ServiceInfo();
		service.setName(name);
		service.setUIName(name);
		service.setVersion("1.0");
		return service;
	}

	static JobID submit(BrokerProxy p, ConnectionID cid)
	{
		// The result is ignored, so a later submit in the same class finds the service already
		// added and still submits.
		p.AddService(cid, kService, service(kService));
		JobID jobID = new JobID("none");
		assertEquals(DMSResult.errNone, p.SubmitJob(cid, kService, new JobInfo(), new JobParameterList(), jobID));
		return jobID;
	}

	static boolean exists(BrokerProxy p, ConnectionID cid, JobID jobID)
	{
		// Any result other than errNone, such as a job already purged, counts as absent.
		return p.GetJobInfo(cid, jobID, new JobInfo()).equals(DMSResult.errNone);
	}
}
