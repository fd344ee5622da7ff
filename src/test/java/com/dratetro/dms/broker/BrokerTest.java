/*
 * Starts one broker for the whole class before any test, with its machine-name directory and
 * connection-cleanup interval set through system properties. Startup signs in the Administrator
 * with the default Password, registers kService and adds a local user alice. All tests then share
 * that broker, connection and data. Each test drives the broker through its public methods with
 * ConnectionIDs that Connect fills in, and asserts on the DMSResult codes. Properties set anywhere
 * in the class are listed in kProps, so cleanUp can clear them, and files written to the temporary
 * directory go with it.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.stubs.WorkgroupSignIn;
import com.dratetro.dms.upgrade.ServiceUpgraderBroker;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.security.Security;
import com.dratetro.utils.AvMail;
import com.dratetro.utils.IniFile;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An in-process broker on HSQLDB in a temporary directory.
 */
public class BrokerTest
{
	static final String kService = "com.dratetro.dms.transcodeservice";
	/**
	 * Every system property the class or its tests set. cleanUp clears each one, so later test
	 * classes in the same JVM start without them.
	 */
	static final String[] kProps = { "com.dratetro.dms.broker.db.MachineName", "com.dratetro.dms.broker.ConnectionCleanupInterval",
			"com.dratetro.dms.broker.WorkgroupServerName", "com.dratetro.dms.stubs.WorkgroupUsers", "com.dratetro.dms.broker.smtp.server",
			"com.dratetro.dms.broker.from.address", "com.dratetro.dms.broker.email.to.address", "mail.smtp.port",
			"com.dratetro.dms.broker.MessengerCommand" };
	/**
	 * The broker's own connection ID. Tests use it where a privileged call or an unrestricted user
	 * lookup is needed.
	 */
	static final ConnectionID kInternal = BrokerInternalConnectionID.BROKER_INTERNAL_ID;
	static File s_dir;
	static Broker s_broker;
	/**
	 * The Administrator's connection, filled during startup and shared by every test that needs
	 * administrator rights.
	 */
	static ConnectionID s_admin;

	@BeforeClass
	public static void startBroker() throws Exception
	{
		s_dir = Files.createTempDirectory("brokertest").toFile();
		// Both properties are set before the Broker is created.
		System.setProperty(kProps[0], s_dir.getPath());
		System.setProperty(kProps[1], "200");
		// the licence module refuses: every job submitted here is stored in error state 4
		Security.getInstance();
		// Constructed first, then initThreads is called as a separate step before any connection
		// is made.
		s_broker = new Broker(true);
		s_broker.initThreads();
		// new Password() holds the Administrator account's default password, so this sign-in needs
		// no setup.
		s_admin = connectUser("Administrator", new Password(), DMSResult.errNone);
		assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, kService, service("1.0")));
		Password pw = new Password("alicepw");
		// AddUser is given the encrypted form. Later tests connect as alice with a plain
		// Password("alicepw") and expect success.
		pw.encryptPassword();
		assertEquals(DMSResult.errNone, s_broker.AddUser(s_admin, "alice", pw, new UserInfo()));
	}

	@AfterClass
	public static void cleanUp()
	{
		for (String p : kProps)
			System.clearProperty(p);
		// Deletes the files directly inside s_dir, then the directory, which File.delete removes
		// only when it is empty.
		for (File f : s_dir.listFiles())
			f.delete();
		s_dir.delete();
	}

	static ServiceInfo service(String version)
	{
		ServiceInfo info = new ServiceInfo();
		info.setUIName("Test service");
		info.setVersion(version);
		return info;
	}

	/**
	 * The tests use type 1 for user name and password sign-ins and type 3 for token sign-ins.
	 */
	static ConnectionInfo userInfo(int type, String user, Password password)
	{
		ConnectionInfo info = new ConnectionInfo();
		info.setType(type);
		info.setUserName(user);
		info.setPassword(password);
		return info;
	}

	static ConnectionID connectUser(String user, Password password, DMSResult expected)
	{
		ConnectionID id = new ConnectionID();
		// The expected result is asserted here, so callers state only the outcome they expect. The
		// ID is returned even when the sign-in is refused.
		assertEquals(expected, s_broker.Connect(id, userInfo(1, user, password)));
		return id;
	}

	static ConnectionID connectProvider(String provider)
	{
		ConnectionID id = new ConnectionID();
		// The provider's ConnectionInfo comes from StartedBroker.provider for kService.
		assertEquals(DMSResult.errNone, s_broker.Connect(id, StartedBroker.provider(kService, provider)));
		return id;
	}

	static JobID submitJob(ConnectionID id, JobInfo info)
	{
		JobID jobID = new JobID();
		// Submits with an empty parameter list. As the startup comment says, every such job is
		// stored in an error state.
		assertEquals(DMSResult.errNone, s_broker.SubmitJob(id, kService, info, new JobParameterList(), jobID));
		return jobID;
	}

	@Test
	public void privilegesFollowTheConnectionType()
	{
		ConnectionID alice = connectUser("alice", new Password("alicepw"), DMSResult.errNone);
		ConnectionID provider = connectProvider("privprovider");
		ConnectionID unknown = new ConnectionID();
		Vector<JobID> jobs = new Vector<JobID>();
		UserInfo info = new UserInfo();

		// administrators only
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.AddService(alice, "com.dratetro.dms.x", service("1")));
		// A provider connection fails the administrator check just as a user does.
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.AddService(provider, "com.dratetro.dms.x", service("1")));
		// The broker's internal ID passes the administrator check that alice and the provider
		// fail.
		assertEquals(DMSResult.errNone, s_broker.AddService(kInternal, "com.dratetro.dms.x", service("1")));
		// users only, providers only
		assertNotEquals(DMSResult.errInsufficientPrivileges, s_broker.ListResults(alice, jobs));
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.ListResults(provider, jobs));
		// assertNotEquals is used because the call may return another code; only the privilege
		// check is under test.
		assertNotEquals(DMSResult.errInsufficientPrivileges, s_broker.ListRequests(provider, jobs));
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.ListRequests(alice, jobs));
		// a user's own record, or an administrator
		assertEquals(DMSResult.errNone, s_broker.GetUserInfo(alice, "alice", info));
		assertEquals(DMSResult.errInsufficientPrivileges, s_broker.GetUserInfo(alice, "Administrator", info));
		assertEquals(DMSResult.errNone, s_broker.GetUserInfo(s_admin, "alice", info));
		// an unknown connection gets only what needs no privilege
		assertEquals(DMSResult.errBadConnectionID, s_broker.ListResults(unknown, jobs));
		// ListServices succeeds even for an ID the broker never issued.
		assertEquals(DMSResult.errNone, s_broker.ListServices(unknown, new Vector<String>()));
	}

	@Test
	public void localThenWorkgroupSignInCachesTheUser() throws Exception
	{
		File users = new File(s_dir, "users.properties");
		// Gives wguser the password wgpw and maps token tok123 to tokuser and token tok456 to
		// wguser, which are the mappings the assertions below expect.
		Files.writeString(users.toPath(), "user.wguser=wgpw\ntoken.tok123=tokuser\ntoken.tok456=wguser\n");
		System.setProperty("com.dratetro.dms.stubs.WorkgroupUsers", users.getPath());
		System.setProperty("com.dratetro.dms.broker.WorkgroupServerName", "localhost");

		// local user table
		connectUser("alice", new Password("wrong"), DMSResult.errBadUserOrPassword);
		// not local, no Workgroup sign-in set
		connectUser("wguser", new Password("wgpw"), DMSResult.errBadUserOrPassword);

		// Until a Workgroup sign-in object is set, a user missing from the local table is refused
		// even with the right password, as the connectUser call above shows.
		s_broker.setConnection(new WorkgroupSignIn());
		connectUser("wguser", new Password("bad"), DMSResult.errBadUserOrPassword);
		ConnectionID wg = connectUser("wguser", new Password("wgpw"), DMSResult.errNone);
		UserInfo cached = new UserInfo();
		// After the successful Workgroup sign-in, the broker holds a user record for wguser, and
		// that record is not marked as an administrator.
		assertEquals(DMSResult.errNone, s_broker.GetUserInfo(kInternal, "wguser", cached));
		assertFalse(cached.isAdmin());

		// token log-in: the connection takes the real user name
		ConnectionInfo token = userInfo(3, "tok123", null);
		// A type-3 sign-in passes the token as the user name with no password. Connect writes the
		// resolved user name back into the same ConnectionInfo.
		assertEquals(DMSResult.errNone, s_broker.Connect(new ConnectionID(), token));
		assertEquals("tokuser", token.getUserName());
		assertEquals(DMSResult.errNone, s_broker.GetUserInfo(kInternal, "tokuser", new UserInfo()));
		assertEquals(DMSResult.errBadUserOrPassword, s_broker.Connect(new ConnectionID(), userInfo(3, "nosuchtoken", null)));
		// a known user's token log-in keeps the password cached for them
		assertEquals(DMSResult.errNone, s_broker.Connect(new ConnectionID(), userInfo(3, "tok456", null)));

		// the cached user signs in locally once the Workgroup server is gone
		s_broker.Disconnect(wg);
		// With the server name cleared, the next sign-ins rely on the record cached for wguser.
		System.clearProperty("com.dratetro.dms.broker.WorkgroupServerName");
		connectUser("wguser", new Password("wgpw"), DMSResult.errNone);
		// A wrong password still fails against the cached record.
		connectUser("wguser", new Password("bad"), DMSResult.errBadUserOrPassword);
	}

	@Test
	public void serviceVersionsDecideTheUpgrade()
	{
		String name = "com.dratetro.dms.versioned";
		// The assertions below fix the ordering: 2.1 equals 2.1.0; 2.0.9 and a null version rank
		// lower; 2.x is refused; 2.10 ranks above 2.1, so it replaces the stored version.
		assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, name, service("2.1")));
		assertEquals(DMSResult.errSameVersionServiceExists, s_broker.AddService(s_admin, name, service("2.1.0")));
		assertEquals(DMSResult.errHigherVersionServiceExists, s_broker.AddService(s_admin, name, service("2.0.9")));
		assertEquals(DMSResult.errHigherVersionServiceExists, s_broker.AddService(s_admin, name, service(null)));
		assertEquals(DMSResult.errNonConformantVersionService, s_broker.AddService(s_admin, name, service("2.x")));
		assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, name, service("2.10")));
		ServiceInfo stored = new ServiceInfo();
		assertEquals(DMSResult.errNone, s_broker.GetServiceInfo(s_admin, name, stored));
		assertEquals("2.10", stored.getVersion());
	}

	static ServiceParameterList inputs(String service, String... names)
	{
		ServiceParameterList list = new ServiceParameterList();
		list.setServiceName(service);
		// Each input's default value is its name plus "default", so C gets "Cdefault".
		for (String n : names)
			list.addElement(new Parameter(n, n + "default", ParameterType.kString));
		return list;
	}

	static Parameter param(String name, String value, String subJob)
	{
		// Every parameter here has the string type, and the sub-job ID decides which job of a
		// batch it belongs to.
		Parameter p = new Parameter(name, value, ParameterType.kString);
		p.setProfileSubJobID(subJob);
		return p;
	}

	@Test
	public void upgradeBringsProfilesInLineWithTheNewInputs()
	{
		String name = "com.dratetro.dms.upgraded";
		assertEquals(DMSResult.errNone, s_broker.AddService(s_admin, name, service("1")));
		// Inputs A, B and mob, with no outputs list.
		assertEquals(DMSResult.errNone, s_broker.SetServiceParameterList(s_admin, name, inputs(name, "A", "B", "mob"), null));
		Profile profile = new Profile();
		ParameterList params = new ParameterList();
		// Sub-job 0 holds A, B and Priority, and sub-job 1 holds only A. Priority is not one of
		// the service's inputs.
		params.addElement(param("A", "a0", "0"));
		params.addElement(param("B", "b0", "0"));
		params.addElement(param("Priority", "50", "0"));
		params.addElement(param("A", "a1", "1"));
		profile.setParameters(params);
		assertEquals(DMSResult.errNone, s_broker.AddProfile(s_admin, name, "p1", profile));

		// The new inputs drop B and add C.
		assertEquals(DMSResult.errNone, s_broker.SetServiceParameterList(s_admin, name, inputs(name, "A", "C", "mob"), null));
		assertEquals(DMSResult.errNone, new ServiceUpgraderBroker(s_broker, s_broker, name).resolveProfiles());

		Profile upgraded = new Profile();
		assertEquals(DMSResult.errNone, s_broker.GetProfile(s_admin, name, "p1", upgraded));
		// Traced from the assertion: B is removed and Priority is kept. C is appended with its
		// default once per sub-job, after the existing parameters, and the second C at index 4
		// belongs to sub-job 1.
		assertEquals("[A=a0, Priority=50, A=a1, C=Cdefault, C=Cdefault]", upgraded.getParameters().toString());
		assertEquals("1", upgraded.getParameters().elementAt(4).getProfileSubJobID());
	}

	static JobID acceptedWithNotify(ConnectionID id, NotifyInfo notify)
	{
		JobInfo info = new JobInfo();
		info.setNotify(notify);
		JobID jobID = submitJob(id, info);
		// As the comment in jobStateNotifications says, accepting a refused job's results moves it
		// to state 1000 with its error.
		assertEquals(DMSResult.errNone, s_broker.AcceptResults(id, jobID, new JobInfo(), new JobParameterList()));
		return jobID;
	}

	@Test
	public void jobStateNotifications() throws Exception
	{
		int closedPort;
		// Port 0 picks a free port. Closing the socket leaves nothing listening there, so a send
		// to that port cannot connect.
		try (ServerSocket s = new ServerSocket(0))
		{
			closedPort = s.getLocalPort();
		}
		System.setProperty("mail.smtp.port", "" + closedPort);
		AvMail failing = new AvMail("localhost", null, null);
		// With a null user name AvMail sends without signing in, to localhost on the closed port,
		// so Send must fail and record an error.
		assertFalse(failing.Send("dms@localhost", "ops@localhost", "s", "m"));
		assertTrue(failing.getError().length() > 0);

		// Accepting a refused job's results moves it to 1000 with its error: a pop-up when the job asks for one
		// on errors. The messenger command here writes what it gets to a file named by the address.
		File script = new File(s_dir, "msg.sh");
		// The script writes all its arguments, one per line, into a file next to the script named
		// by its first argument.
		Files.writeString(script.toPath(), "printf '%s\\n' \"$@\" > \"$(dirname \"$0\")/$1\"\n");
		System.setProperty("com.dratetro.dms.broker.MessengerCommand", "sh " + script.getPath());
		ConnectionID alice = connectUser("alice", new Password("alicepw"), DMSResult.errNone);
		// The two jobs differ only in address and flags. The assertions below expect a file for
		// alice-pc and none for done-pc.
		acceptedWithNotify(alice, new NotifyInfo(2, "done-pc", false, true));
		JobID jobID = acceptedWithNotify(alice, new NotifyInfo(2, "alice-pc", true, false));
		File popup = new File(s_dir, "alice-pc");
		// Polls up to 100 times at 100 ms, about ten seconds, until the file exists and mentions
		// "licensed".
		for (int i = 0; i < 100 && !(popup.exists() && Files.readString(popup.toPath()).contains("licensed")); i++)
			Thread.sleep(100);
		String[] lines = Files.readString(popup.toPath()).split("\n");
		assertEquals("alice-pc", lines[0]);
		assertTrue(lines[1], lines[1].endsWith(" Notification -- Job Error: (ID)" + jobID));
		assertFalse(new File(s_dir, "done-pc").exists());

		// A broker-wide address gets every job error but a batch's, in place of the job's own notification.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		// GreenMail listens on a port chosen when it starts, which is then read back for
		// mail.smtp.port.
		smtp.start();
		try
		{
			// AvMail copies the system properties on every Send, so pointing the port at GreenMail
			// here takes effect for the next mail.
			System.setProperty("mail.smtp.port", "" + smtp.getSmtp().getPort());
			System.setProperty("com.dratetro.dms.broker.smtp.server", "localhost");
			System.setProperty("com.dratetro.dms.broker.from.address", "dms@localhost");
			System.setProperty("com.dratetro.dms.broker.email.to.address", "ops@localhost");
			s_broker.setupEmailNotification();

			JobID batchID = new JobID();
			JobStuffList jobs = new JobStuffList();
			jobs.add(new JobStuff(kService, new JobInfo(), 1, new JobParameterList()));
			// The batch is submitted and its results accepted, like the jobs above. The comment
			// before this block expects no mail for a batch's error.
			assertEquals(DMSResult.errNone, s_broker.SubmitBatch(alice, "batch", jobs, null, new Vector<JobID>(), batchID));
			assertEquals(DMSResult.errNone, s_broker.AcceptResults(alice, batchID, new JobInfo(), new JobParameterList()));
			jobID = acceptedWithNotify(alice, new NotifyInfo(2, "bob-pc", true, true));

			// Waits up to ten seconds for at least one mail. The later count of 1 shows that the
			// batch sent none.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Job Error: (ID)" + jobID, mail.getSubject());
			assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
			assertEquals("dms@localhost", mail.getFrom()[0].toString());
			assertEquals(1, smtp.getReceivedMessages().length);
			// The job asked for a pop-up on bob-pc, but the broker-wide mail takes its place, so
			// no file may appear.
			assertFalse(new File(s_dir, "bob-pc").exists());
		}
		finally
		{
			// Clearing the notifier stops later tests from sending mail to a stopped server;
			// stopping GreenMail in finally frees its port even when an assertion fails.
			s_broker.emailNotifier = null;
			smtp.stop();
		}
	}

	@Test
	public void staleConnectionsAreDropped() throws Exception
	{
		// A user connection whose ConnectionInfo the test keeps, so its heartbeat can be moved
		// back six minutes below.
		ConnectionInfo staleInfo = userInfo(1, "alice", new Password("alicepw"));
		ConnectionID stale = new ConnectionID();
		assertEquals(DMSResult.errNone, s_broker.Connect(stale, staleInfo));
		ConnectionID fresh = connectProvider("freshprovider");
		// the broker keeps the caller's ConnectionInfo, so its heartbeat can be moved back
		staleInfo.setLastHeartbeat(new Date(System.currentTimeMillis() - 6 * 60 * 1000));

		// Polls up to 50 times at 100 ms until the stale connection is no longer found (-1). The
		// provider connection's heartbeat is left alone, and it must still be found afterwards.
		for (int i = 0; i < 50 && s_broker.LookUpConnection(stale, null) != -1; i++)
			Thread.sleep(100);
		assertEquals(-1, s_broker.LookUpConnection(stale, null));
		assertEquals(1, s_broker.LookUpConnection(fresh, null));
		assertEquals(DMSResult.errBadConnectionID, s_broker.ListResults(stale, new Vector<JobID>()));
	}

	@Test
	public void brokerSettingsComeFromTheIniFile() throws Exception
	{
		HashMap<String, String> settings = new HashMap<String, String>();
		assertEquals(DMSResult.errNone, s_broker.GetBrokerSettings(settings));
		// Expects exactly 13 settings with no null values. Keys are looked up exactly as the
		// broker reports them.
		assertEquals(13, settings.size());
		assertFalse(settings.containsValue(null));
		assertEquals("N", settings.get("@6%yClean_Start"));
		assertEquals("5000", settings.get("@21%?Client_Notification_Timeout_Ms"));

		File ini = new File(s_dir, "test.ini");
		// Traced through IniFile: "[section]" and "; a=comment" are skipped by their first
		// character. "  key = a=b  " is trimmed and split at its first '='. The blank line and
		// "noequals" are skipped. "empty=" gives an empty value.
		Files.writeString(ini.toPath(), "[section]\n; a=comment\n  key = a=b  \n\nnoequals\nempty=\n");
		IniFile file = new IniFile(ini.getPath());
		assertEquals("a=b", file.GetValue("key"));
		assertEquals("", file.GetValue("empty"));
		// Confirms the comment line was skipped rather than read as the key "; a".
		assertNull(file.GetValue("; a"));
		assertNull(file.GetValue("noequals"));
	}
}
