/*
 * Exercises the broker's service handling in the same process. One shared broker, started once
 * with the administrator and the plain user eve connected, serves most tests. The start test
 * instead builds fresh brokers on HSQLDB that read SDF files from the ./sdf folder. The
 * machine-name property is pointed at directories under a temporary directory that cleanUp
 * deletes. The tests all share the one broker's state, so each uses its own service name and does
 * not depend on the order they run in.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.SimpleInteger;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.security.Security;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The start (Broker() on HSQLDB), connections, services and their parameters on in-process brokers.
 */
public class ServicesTest
{
	/**
	 * System property names the broker reads. The machine name is set to paths under s_dir, and
	 * the clean-start flag is switched on only inside the start test; cleanUp clears both.
	 */
	static final String kMachine = "com.dratetro.dms.broker.db.MachineName";
	static final String kClean = "com.dratetro.dms.broker.db.CleanStart";
	/**
	 * Calls made with this ID need no Connect: every helper and the start test use it on brokers
	 * nobody has logged into.
	 */
	static final ConnectionID kInternal = BrokerInternalConnectionID.BROKER_INTERNAL_ID;
	static File s_dir;
	static Broker s_broker;
	/**
	 * Administrator connection on the shared broker, used wherever a call needs full rights.
	 */
	static ConnectionID s_admin;
	/**
	 * Connection of the plain user eve, used to show that calls needing administrator rights are
	 * refused.
	 */
	static ConnectionID s_user;

	/** ./sdf of the working directory, where the start looks for SDFs; what it writes goes afterwards. */
	static class SdfFolder extends ExternalResource
	{
		final File iDir = new File("sdf");
		final List<File> iFiles = new ArrayList<File>();
		/**
		 * True only if before() created the folder, so after() never removes a sdf folder that was
		 * already there.
		 */
		boolean iMade;

		@Override
		protected void before() throws Exception
		{
			iMade = iDir.mkdir();
		}

		/**
		 * Overwrites any earlier file of that name. A name written twice is recorded twice, and
		 * the second delete just returns false.
		 */
		void write(String file, String text) throws Exception
		{
			File f = new File(iDir, file);
			Files.writeString(f.toPath(), text);
			iFiles.add(f);
		}

		@Override
		protected void after()
		{
			// Only files written through write are removed. If anything else is in the folder, its
			// delete fails and the folder stays.
			for (File f : iFiles)
				f.delete();
			if (iMade)
				iDir.delete();
		}
	}

	@ClassRule
	public static final SdfFolder s_sdf = new SdfFolder();

	/** The program's start, Broker(), on an HSQLDB store. */
	static class StartedOnHSQL extends Broker
	{
		/**
		 * Whatever flag the no-argument constructor passes in, true is handed on.
		 */
		@Override
		protected void BuildStore(boolean useHSQL) throws BrokerStoreException
		{
			super.BuildStore(true);
		}
	}

	/**
	 * The lists text goes in verbatim after the service element. The start test shows the BASE in
	 * guiURL being replaced by an http address ending in :8080/services/<name>.
	 */
	static String sdf(String name, String version, String lists)
	{
		return "<dms:service-definition>\n<dms:service name=\"" + name + "\" uiName=\"UI\" version=\"" + version
				+ "\" guiURL=\"BASE/index.html\"/>\n" + lists + "</dms:service-definition>\n";
	}

	/**
	 * Each parameter's value is its name in lower case, so params(s, "A", "B") prints as [A=a,
	 * B=b].
	 */
	static ServiceParameterList params(String service, String... names)
	{
		ServiceParameterList list = new ServiceParameterList();
		list.setServiceName(service);
		for (String n : names)
			list.addElement(new Parameter(n, n.toLowerCase(), ParameterType.kString));
		return list;
	}

	/**
	 * Only the version is set; AddService gets the service name separately.
	 */
	static ServiceInfo service(String version)
	{
		ServiceInfo info = new ServiceInfo();
		info.setVersion(version);
		return info;
	}

	@BeforeClass
	public static void startBroker() throws Exception
	{
		s_dir = Files.createTempDirectory("servicestest").toFile();
		// Default machine name for the shared broker. The start test switches it to a subdirectory
		// and sets it back at its end.
		System.setProperty(kMachine, s_dir.getPath());
		s_broker = new Broker(true);
		s_broker.initThreads();
		Security.getInstance();
		s_admin = new ConnectionID();
		// admin(null) logs in as Administrator with an empty Password, and the test expects that
		// to succeed.
		assertEquals(DMSResult.errNone, s_broker.Connect(s_admin, StartedBroker.admin(null)));
		// AddUser is given the encrypted password while the login below sends the plain one, and
		// that login must succeed. AddUser's own result is not checked.
		Password pw = new Password("evepw");
		pw.encryptPassword();
		s_broker.AddUser(s_admin, "eve", pw, new UserInfo());
		ConnectionInfo eve = new ConnectionInfo();
		eve.setUserName("eve");
		eve.setPassword(new Password("evepw"));
		s_user = new ConnectionID();
		assertEquals(DMSResult.errNone, s_broker.Connect(s_user, eve));
	}

	@AfterClass
	public static void cleanUp() throws Exception
	{
		System.clearProperty(kMachine);
		System.clearProperty(kClean);
		// Reverse order visits children before their parents, since a directory can only be
		// deleted once it is empty.
		try (Stream<Path> files = Files.walk(s_dir.toPath()))
		{
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/**
	 * Returns the call's result so the caller can also assert it, for example
	 * errNoServiceParameters together with "[]".
	 */
	static DMSResult inputs(Broker b, String service, String expected)
	{
		ServiceParameterList list = new ServiceParameterList();
		DMSResult r = b.GetRawServiceInputParameterList(kInternal, service, list);
		assertEquals(expected, list.toString());
		return r;
	}

	@Test
	public void startRegistersSdfsUpgradesAndResets() throws Exception
	{
		String name = "com.dratetro.dms.sdfstart";
		// A separate machine name gives this test its own store, apart from the shared broker's.
		System.setProperty(kMachine, new File(s_dir, "start").getPath());
		// The upper-case .SDF extension is still picked up. bad.sdf has no service element, and
		// the start must succeed regardless.
		s_sdf.write("start.SDF", sdf(name, "1.0", "<inputs>\n<parameter name=\"A\" value=\"a\"/>\n<parameter name=\"B\"/>\n</inputs>\n"));
		s_sdf.write("bad.sdf", "<dms:service-definition/>");
		Broker b = new StartedOnHSQL();
		ServiceInfo info = new ServiceInfo();
		assertEquals(DMSResult.errNone, b.GetServiceInfo(kInternal, name, info));
		assertTrue(info.getGUIURL(), info.getGUIURL().matches("http://.+:8080/services/" + name + "/index.html"));
		// A parameter given without a value reads back as null.
		inputs(b, name, "[A=a, B=null]");
		Profile profile = new Profile();
		// The profile is stored with a connected provider, so the restart below can show that this
		// is reset.
		profile.iConnectedProviderNames = "prov";
		profile.iCompatibleConnectedProviders = new SimpleInteger(1);
		assertEquals(DMSResult.errNone, b.AddProfile(kInternal, name, "p", profile));
		// bob exists only to show the store is kept across the next restart.
		assertEquals(DMSResult.errNone, b.AddUser(kInternal, "bob", new Password("pw"), new UserInfo()));

		// A newer SDF upgrades the service and its profiles; the store is kept, no provider counts as connected.
		s_sdf.write("start.SDF", sdf(name, "1.1", "<inputs>\n<parameter name=\"A\" value=\"a\"/>\n<parameter name=\"C\" value=\"c\"/>\n</inputs>\n"));
		// Same machine name, so this broker opens the store written by the one before.
		b = new StartedOnHSQL();
		assertEquals(DMSResult.errNone, b.GetProfile(kInternal, name, "p", profile = new Profile()));
		// A is kept, B is dropped, C is added with its SDF value, and Priority=50 shows up between
		// them.
		assertEquals("[A=a, Priority=50, C=c]", profile.getParameters().toString());
		assertEquals("", profile.iConnectedProviderNames);
		assertEquals("0", profile.iCompatibleConnectedProviders.toString());
		assertEquals(DMSResult.errNone, b.GetUserInfo(kInternal, "bob", new UserInfo()));

		// A clean start empties the store before the SDFs are read again.
		System.setProperty(kClean, "Y");
		b = new StartedOnHSQL();
		// Cleared straight after construction so no later broker starts clean.
		System.clearProperty(kClean);
		assertEquals(DMSResult.errUnknownUser, b.GetUserInfo(kInternal, "bob", new UserInfo()));
		assertEquals(DMSResult.errNoKnownProfiles, b.ListProfiles(kInternal, name, new Vector<String>()));
		assertEquals(DMSResult.errNone, b.GetServiceInfo(kInternal, name, info));
		// After emptying the store, the service comes back from the SDF file, so its version is
		// the file's 1.1.
		assertEquals("1.1", info.getVersion());
		System.setProperty(kMachine, s_dir.getPath());
	}

	@Test
	public void connections()
	{
		// A call on a connection whose last heartbeat is over 5 minutes old drops it.
		ConnectionInfo stale = StartedBroker.admin(null);
		ConnectionID sid = new ConnectionID();
		assertEquals(DMSResult.errNone, s_broker.Connect(sid, stale));
		// Changing the ConnectionInfo passed to Connect ages the live connection, so the test
		// relies on the broker keeping that very object. 301000 ms is five minutes and one second,
		// just over the limit.
		stale.setLastHeartbeat(new Date(System.currentTimeMillis() - 301000));
		assertEquals(DMSResult.errConnectionTimedOut, s_broker.GetUserInfo(sid, "eve", new UserInfo()));
		// The timed-out connection has been removed, so its ID is unknown from now on.
		assertEquals(DMSResult.errBadConnectionID, s_broker.Heartbeat(sid));

		String service = "com.dratetro.dms.archive";
		ConnectionID first = new ConnectionID();
		// A provider with no service is refused outright. A service with no licence gives
		// errProviderDongleNotFound, and neither failed attempt leaves first usable.
		assertEquals(DMSResult.errBadConnectionInfo, s_broker.Connect(first, StartedBroker.provider(null, "P1")));
		assertEquals(DMSResult.errProviderDongleNotFound, s_broker.Connect(first, StartedBroker.provider("com.dratetro.dms.unlicensed", "P1")));
		assertEquals(DMSResult.errBadConnectionID, s_broker.Heartbeat(first));

		// The same provider connecting again replaces its earlier connection.
		assertEquals(DMSResult.errNone, s_broker.Connect(first, StartedBroker.provider(service, "P1")));
		ConnectionID second = new ConnectionID();
		// P1 and p1 count as the same provider: second replaces first, and the name stored is the
		// new spelling.
		assertEquals(DMSResult.errNone, s_broker.Connect(second, StartedBroker.provider(service, "p1")));
		assertEquals(DMSResult.errBadConnectionID, s_broker.Heartbeat(first));
		ConnectionInfo info = new ConnectionInfo();
		assertEquals(DMSResult.errNone, s_broker.GetConnectionInfo(s_admin, second, info));
		assertEquals("p1", info.getProvider());
		Vector<String> services = new Vector<String>();
		assertEquals(DMSResult.errNone, s_broker.ListConnectedServices(s_admin, services));
		// Exactly one entry: the admin connections belong to no service.
		assertEquals("[" + service + "]", services.toString());
		assertEquals(DMSResult.errNone, s_broker.Disconnect(second));
		s_broker.ListConnectedServices(s_admin, services = new Vector<String>());
		assertTrue(services.isEmpty());
	}

	@Test
	public void servicesFromSdfStrings()
	{
		String name = "com.dratetro.dms.sdfstring";
		String v1 = sdf(name, "1", "<inputs><parameter name=\"A\"/><parameter name=\"B\"/></inputs><outputs><parameter name=\"R\"/></outputs>");
		// Unclosed XML, the wrong root element, and a service element without a name are all
		// errBadSDF. The unprefixed root itself is accepted, as the noui case below shows.
		assertEquals(DMSResult.errBadSDF, s_broker.AddServiceFromXMLString(s_admin, "<dms:service-definition>"));
		assertEquals(DMSResult.errBadSDF, s_broker.AddServiceFromXMLString(s_admin, "<profiles/>"));
		assertEquals(DMSResult.errBadSDF, s_broker.AddServiceFromXMLString(s_admin, "<service-definition><service/></service-definition>"));
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.AddServiceFromXMLString(s_user, v1));
		assertEquals(DMSResult.errNone, s_broker.AddServiceFromXMLString(s_admin, v1));
		assertEquals(DMSResult.errSameVersionServiceExists, s_broker.AddServiceFromXMLString(s_admin, v1));
		// a service without a UI name is added too
		assertEquals(DMSResult.errNone, s_broker.AddServiceFromXMLString(s_admin,
				"<service-definition><service name=\"com.dratetro.dms.noui\"/></service-definition>"));

		// An upgrade replaces both parameter lists; an older SDF changes nothing.
		assertEquals(DMSResult.errNone, s_broker.AddServiceFromXMLString(s_admin, sdf(name, "2", "<inputs><parameter name=\"C\"/></inputs>")));
		// Version 2 has no outputs, so the output list from version 1 is gone as well.
		inputs(s_broker, name, "[C=null]");
		assertEquals(DMSResult.errNoServiceParameters, s_broker.GetServiceOutputParameterList(s_admin, name, new ServiceParameterList()));
		assertEquals(DMSResult.errHigherVersionServiceExists, s_broker.AddServiceFromXMLString(s_admin, v1));
		inputs(s_broker, name, "[C=null]");

		ServiceInfo info = new ServiceInfo();
		// Only the UI name is set, yet the listing still shows version 2, so unset fields do not
		// wipe stored ones.
		info.setUIName("Renamed");
		assertEquals(DMSResult.errNone, s_broker.SetServiceInfo(s_admin, name, info));
		ServiceInfo described = new ServiceInfo();
		described.setUIDescription("keeps the UI name");
		assertEquals(DMSResult.errNone, s_broker.SetServiceInfo(s_admin, name, described));
		assertEquals(DMSResult.errUnknownService, s_broker.SetServiceInfo(s_admin, "com.dratetro.dms.none", info));
		Vector<ServiceInfo> infos = new Vector<ServiceInfo>();
		assertEquals(DMSResult.errNone, s_broker.ListServicesInfo(s_admin, infos));
		boolean found = false;
		// The services of other tests are in the same list, so the loop searches all of them.
		for (ServiceInfo i : infos)
			found |= i.getName().equals(name) && i.getUIName().equals("Renamed") && i.getVersion().equals("2");
		assertTrue(found);
		// The broker's own batch service is never listed.
		assertEquals(DMSResult.errNone, s_broker.GetServiceInfo(s_admin, "com.dratetro.dms.Batch", info));
		Vector<String> names = new Vector<String>();
		s_broker.ListServices(s_admin, names);
		assertFalse(names.contains("com.dratetro.dms.Batch"));
	}

	@Test
	public void deleteIsRefusedWhileSomethingDependsOnTheService()
	{
		String name = "com.dratetro.dms.restore";
		assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, name, service("1")));
		assertEquals(DMSResult.errNone, s_broker.SetServiceParameterList(s_admin, name, params(name, "A"), null));
		ConnectionID pid = new ConnectionID();
		// A provider that has connected once stays known after it disconnects, and it blocks
		// deletion until DeleteProvider removes it.
		assertEquals(DMSResult.errNone, s_broker.Connect(pid, StartedBroker.provider(name, "R1")));
		s_broker.Disconnect(pid);
		assertEquals(DMSResult.errDependentProviders, s_broker.DeleteService(s_admin, name));
		assertEquals(DMSResult.errNone, s_broker.DeleteProvider(s_admin, name, "R1"));
		assertEquals(DMSResult.errNone, s_broker.AddProfile(s_admin, name, "p", new Profile()));
		assertEquals(DMSResult.errDependentProfiles, s_broker.DeleteService(s_admin, name));
		assertEquals(DMSResult.errNone, s_broker.DeleteProfile(s_admin, name, "p"));

		// Only a job still to run (state 0 to 2) holds the service: the refused job (4) does not, once queued it does.
		JobID jobID = new JobID();
		assertEquals(DMSResult.errNone, s_broker.SubmitJob(s_admin, name, new JobInfo(), new JobParameterList(), jobID));
		// Restarting puts the job back in the queue, so it holds the service again.
		assertEquals(DMSResult.errNone, s_broker.RestartJob(s_admin, jobID));
		assertEquals(DMSResult.errDependentJobs, s_broker.DeleteService(s_admin, name));
		assertEquals(DMSResult.errNone, s_broker.CancelJob(s_admin, jobID));
		// Even with nothing left depending on the service, eve is still refused.
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.DeleteService(s_user, name));
		assertEquals(DMSResult.errNone, s_broker.DeleteService(s_admin, name));
		assertEquals(DMSResult.errUnknownService, s_broker.DeleteService(s_admin, name));

		// The parameter lists went with it.
		assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, name, service("1")));
		// Re-adding the name starts with no parameter lists at all.
		assertEquals(DMSResult.errNoServiceParameters, inputs(s_broker, name, "[]"));
	}

	@Test
	public void parameterLists()
	{
		String name = "com.dratetro.dms.params";
		ServiceParameterList list = new ServiceParameterList();
		// Both reading and setting lists on an unknown service give errUnknownService.
		assertEquals(DMSResult.errUnknownService, s_broker.GetServiceInputParameterList(s_admin, name, list));
		assertEquals(DMSResult.errUnknownService, s_broker.SetServiceParameterList(s_admin, name, params(name, "A"), null));
		assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, name, service("1")));
		assertEquals(DMSResult.errNoServiceParameters, inputs(s_broker, name, "[]"));
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.SetServiceParameterList(s_user, name, params(name, "A"), null));

		// The input list alone, then both, then the input list again: each replaces what it names.
		assertEquals(DMSResult.errNone, s_broker.SetServiceParameterList(s_admin, name, params(name, "A", "B"), null));
		// A null output list leaves the outputs untouched, and here none exist yet.
		assertEquals(DMSResult.errNoServiceParameters, s_broker.GetServiceOutputParameterList(s_admin, name, list));
		assertEquals(DMSResult.errNone, s_broker.SetServiceParameterList(s_admin, name, params(name, "C"), params(name, "R")));
		// D replaces C. R survives because the output argument is null.
		assertEquals(DMSResult.errNone, s_broker.SetServiceParameterList(s_admin, name, params(name, "D"), null));
		assertEquals(DMSResult.errNone, inputs(s_broker, name, "[D=d]"));
		// The raw, normal and offline input lists all agree for this service.
		assertEquals(DMSResult.errNone, s_broker.GetServiceInputParameterList(s_admin, name, list = new ServiceParameterList()));
		assertEquals("[D=d]", list.toString());
		assertEquals(DMSResult.errNone, s_broker.GetOfflineServiceInputParameterList(s_admin, name, list = new ServiceParameterList()));
		assertEquals("[D=d]", list.toString());
		assertEquals(DMSResult.errNone, s_broker.GetServiceOutputParameterList(s_admin, name, list = new ServiceParameterList()));
		assertEquals("[R=r]", list.toString());
	}
}
